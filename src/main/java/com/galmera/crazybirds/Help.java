/*
 * Shows the help page for one main level, chosen by the "main_level" extra, and fills its texts
 * and picture from small arrays indexed by that level. Opening the page stores a per-level flag in
 * the "setting_infos" preferences and applies the background saved there. Both buttons simply
 * close the screen.
 */
package com.galmera.crazybirds;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Help extends Activity {

	private ImageView helpiv;
	private TextView howtoplaytv;
	private TextView levelinfotv;
	private TextView helptexttv1;
	private TextView helptexttv2;
	private TextView helptexttv3;
	private TextView helptexttv4;	
	private Button forwardbtn;
	private Button backbtn;	
	private int screenWidth;	
	/**
	 * This array and the two level_ arrays below are indexed by levelid, so main_level must be 1
	 * to 5.
	 */
	private int[] HelpImages= new int[]{R.drawable.help02,R.drawable.help03,R.drawable.help04,R.drawable.help05,R.drawable.help06};
	private int levelid=0;
	
	private int[] level_next_sq_number = new int[]{3,4,5,6,6};
	private int[] level_sq_lines_number = new int[]{4,4,4,4,5};
    private int background_number = 0;
	/**
	 * The backgroundnumber value read from preferences must be 0 or 1 to index this array.
	 */
	private int[] background_images = new int[]{R.drawable.bg1,R.drawable.bg2};
 	private int[] magic_stars_start_number = new int[]{3,2,2,2,2,0};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	
		Intent thisIntent = getIntent();
		Bundle extras = thisIntent.getExtras();
		// main_level is 1-based and the arrays are 0-based, so main_level 1 gives index 0.
		levelid = extras.getInt("main_level")-1;
		// A "from" value of 1 swaps the top layout for the bottom one; any other value keeps the
		// layout as inflated.
		if(extras.getInt("from")==1){
			LinearLayout toplayout = (LinearLayout)findViewById(R.id.toplayout);	
			LinearLayout bottomlayout = (LinearLayout)findViewById(R.id.bottomlayout);				
			toplayout.setVisibility(View.GONE);		
			bottomlayout.setVisibility(View.VISIBLE);		
		}
		SharedPreferences settings_info = getSharedPreferences(Setting_Info, MODE_PRIVATE);
		background_number = settings_info.getInt(Background_Number, 0);				
		// Saves 1 under "levelhelpshow" plus the index, for example "levelhelpshow1" for
		// main_level 2, and commit writes it synchronously.
		settings_info.edit().putInt(Level_Help_Show+levelid, 1).commit();
		LinearLayout mainlayout = (LinearLayout)findViewById(R.id.mainlayout);
		mainlayout.setBackgroundResource(background_images[background_number]);
		
		helpiv = (ImageView)findViewById(R.id.helpiv);
		helptexttv1 = (TextView)findViewById(R.id.helptexttv1);
		helptexttv2 = (TextView)findViewById(R.id.helptexttv2);
		helptexttv3 = (TextView)findViewById(R.id.helptexttv3);
		helptexttv4 = (TextView)findViewById(R.id.helptexttv4);
		levelinfotv = (TextView)findViewById(R.id.levelinfotv);
		howtoplaytv = (TextView)findViewById(R.id.howtoplaytv);		
		backbtn = (Button)findViewById(R.id.backbtn);
		forwardbtn = (Button)findViewById(R.id.forwardbtn);
		
		String html = "<html><body><strong>Move to next level</strong> - Match the same color birds to meet target lines and get enough stars.</body></html>";
		helptexttv1.setText(Html.fromHtml(html));
		
		// For main_level 1 the texts read: match 4 or more, a star for 5 or more, a magic clears 3
		// birds, and the title becomes "Level 3 x 4".
		html = "<html><body><strong>Easy to play</strong> - Drag the birds to match "+level_sq_lines_number[levelid]+" or more of the same color vertically, horizontally and diagonally.</body></html>";
		helptexttv2.setText(Html.fromHtml(html));		
		
		html = "<html><body><strong>Get a star</strong> - Every 2 continuous matches or one match with "+(level_sq_lines_number[levelid]+1)+" or more same color birds.</body></html>";
		helptexttv3.setText(Html.fromHtml(html));			
		
		html = "<html><body><strong>Use a magic</strong> - A magic will clear "+level_next_sq_number[levelid]+" birds randomly. Win more magics if you get more stars.</body></html>";		
		helptexttv4.setText(Html.fromHtml(html));			
		
		levelinfotv.setText("Level "+level_next_sq_number[levelid]+" x "+level_sq_lines_number[levelid]+" - Help");		
		
		howtoplaytv.setText("How to play Level "+level_next_sq_number[levelid]+" x "+level_sq_lines_number[levelid]+" ?");
		
		
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);  		
		screenWidth = dm.widthPixels;
		
		// Only a width of exactly 480 px fixes the picture height at 290 px; other widths keep the
		// layout height.
		if(screenWidth==480){		
			ViewGroup.LayoutParams helpiv_layout_para = helpiv.getLayoutParams();
			helpiv_layout_para.height = 290;			
			helpiv.setLayoutParams(helpiv_layout_para);
		
		}
		helpiv.setImageResource(HelpImages[levelid]);
		//---------------------------------------------------end init
        View.OnClickListener vclick =
        	new View.OnClickListener(){
     		// Both buttons end the activity the same way.
     		public void onClick(View v) {	
     			if(v.equals(backbtn)){
     				finish();
     			}
     			if(v.equals(forwardbtn)){
     				finish();
     			}
     		}
     	};
     	
     	//end vclick	
     	backbtn.setOnClickListener(vclick);
     	forwardbtn.setOnClickListener(vclick);
		
	}	
    /**
     * Key prefix, completed by the level index in onCreate.
     */
    protected static final String Level_Help_Show = "levelhelpshow";
    protected static final String Background_Number = "backgroundnumber";

	private static String Setting_Info = "setting_infos";	
}
