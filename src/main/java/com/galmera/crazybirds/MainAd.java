/*
 * Shows one button that records a flag in the default shared preferences, opens a store page and
 * closes the screen.
 */
package com.galmera.crazybirds;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

public class MainAd extends Activity implements View.OnClickListener {
	private Button ad_button;
	private SharedPreferences sharedPrefs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_ad);
		
		ad_button = (Button)findViewById(R.id.ad_button);	
		ad_button.setOnClickListener(this);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public void onClick(View v) {
		if(v.equals(ad_button)){
			// The "sweetcandy3" flag is set to true before the store launch is attempted, and
			// commit writes it synchronously, so it stays set even if no app opens the link.
			sharedPrefs.edit().putBoolean("sweetcandy3", true).commit();
		    String applink2 = "market://details?id=com.galmera.bubbleshooter";
		    Uri uri2 = Uri.parse( applink2);
		    Intent it = new Intent(Intent.ACTION_VIEW, uri2);
		    try { startActivity(it); } catch (ActivityNotFoundException e) { }
		    // The screen closes whether or not an app handled the market link.
		    finish();
		}
		
	}

}
