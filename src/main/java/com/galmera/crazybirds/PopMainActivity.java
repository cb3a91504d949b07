/*
 * Shows a promotion screen with five buttons: the close button ends the activity, and each of the
 * other four opens the store page of a fixed package. The volume keys adjust the music stream and
 * are consumed, while Back and all other keys get the default handling.
 */
package com.galmera.crazybirds;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class PopMainActivity extends Activity 
{
	private static final String pop_package = "com.fourinone";
	
	private Button[] pop_button;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pop_main);
		
		// Index 0 must stay the close button, because the click listener compares against
		// pop_button[0].
		pop_button = new Button[5];
		pop_button[0] = (Button)findViewById(R.id.closeBtn);
		pop_button[1] = (Button)findViewById(R.id.iconBtn);
		pop_button[2] = (Button)findViewById(R.id.nameBtn);
		pop_button[3] = (Button)findViewById(R.id.imageBtn);
		pop_button[4] = (Button)findViewById(R.id.playBtn);
		
		// The close button dismisses; every other button opens the store page
		View.OnClickListener vclick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// View does not override equals, so this is an identity check against the close
				// button.
				if (v.equals(pop_button[0]))
				{
					finish();
				}
				else {
					String applink = "market://details?id="+pop_package;
					Uri uri = Uri.parse(applink);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					// When no app handles market: links, the click does nothing.
					try { startActivity(it); } catch (ActivityNotFoundException e) { }
				}
			}
		};
		
		for (int i=0;i<pop_button.length;i++) pop_button[i].setOnClickListener(vclick);	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
		    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
		    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = super.onKeyDown(keyCode, event);
		} 
		else handled = super.onKeyDown(keyCode, event);
		return handled;
	}

}
