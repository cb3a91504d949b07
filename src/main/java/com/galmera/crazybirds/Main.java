/*
 * Runs one level of a 7x7 bird-matching game inside an Activity. The player drags a bird along a
 * path of empty cells, and any horizontal, vertical or diagonal run of equal birds at least
 * sq_line_limit_number long is erased; a move that erases nothing drops the previewed birds onto
 * random empty cells. InitSQGrid reads the level parameters from the launching Intent's extras.
 * Magic counts, skin choice, ad and rating flags, play counts and help flags persist in
 * SharedPreferences. Timed effects run as Runnables posted on Handlers, and the shared
 * forbidden_time flag blocks clicks and touches while a magic or an end-of-level menu is pending.
 * Reaching the line target saves results through DbTool, and the next level starts when this
 * Activity finishes and relaunches itself with that level's extras.
 */
package com.galmera.crazybirds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * The Activity is also the touch listener for all 49 cells, so onTouch receives every drag on the
 * board.
 */
public class Main extends Activity implements View.OnTouchListener{
	
	/**
	 * Created in onCreate only when adblock is 0, and onDestroy tests adblock the same way before
	 * destroying it.
	 */
	private AdView adView;
	
	/**
	 * Holds magic counts, skin choice, ad and rating flags, per-level play counts, help-shown
	 * flags and promoted-app flags; every write here uses commit().
	 */
	private SharedPreferences settings_info;
	private static String Setting_Info="setting_infos";
	/**
	 * Loaded from Premium_Diamonds in onCreate; when it is 1, ShowBillingMenu hides the premium
	 * buy button and shows the skin switch button.
	 */
	private int premium_diamonds_gain = 0; 
	protected static final String Premium_Diamonds = "premiumdiamonds";
	
	/**
	 * Selected bird skin: 0 takes the sq_pattern_images_1 arrays and 1 the _2 arrays. The skin
	 * button toggles it, and onResume reloads it.
	 */
	private int diamonds_no = 0;
	protected static final String DiamondsNo = "diamondsno"; 
	
	/**
	 * Shown after a cleared level only when ads are on and the player has rated; its close handler
	 * starts the next level.
	 */
	private InterstitialAd interstitialAd; 
	/**
	 * Set when the skin toggles, so that onResume also re-picks the preview birds in the new skin.
	 */
	private boolean diamonds_changed=false;
	
	private Button sunbtn;
	private Button pausebtn;
	private Button magicbtn1;
	private Button magicbtn2;
	private Button magicbtn3;
	private TextView levelinfotv;
	private TextView magicnumbertv;
	private TextView linenumbertv;
	private TextView[] startvs;
	
	/**
	 * Posted 1 s after each erase to update the line counter and blank the erased cells, whose
	 * views keep the bird image until then.
	 */
	private Runnable showerase_runnable;
	private Handler showerase_handler;
	
	private Runnable pigsound_runnable;
	private Handler pigsound_handler;
	
	/**
	 * Per-hat state: 0 means not lit, 1 means lit by the sun timer and usable, and 2 means used
	 * this level, with the button showing the blank hat. InitSQGrid resets all three to 0.
	 */
	private int magicbtn1_effect=0;
	private int magicbtn2_effect=0;
	private int magicbtn3_effect=0;
	
	private Handler showsun_handler;
	private Runnable showsun_runnable;
	
	/**
	 * Cell height, and the base cell width, computed as screenWidth / 7 in onCreate.
	 */
	private int each_sq_width;
	/**
	 * Column widths: the first (screenWidth % 7) columns get one extra pixel, so the seven columns
	 * add up exactly to screenWidth.
	 */
	private int[] each_sq_widths;
	private int screenWidth;
	private ImageView[] sq_tvs; //cells of the 7x7 grid
	private ImageView[] next_sq_tvs; //previews of the patterns that appear next
	
	int[][] sq_locations = new int[49][2];//screen location of each grid cell
	/**
	 * Index of the bird picked up on ACTION_DOWN, or -1 while nothing is held.
	 */
	private int sq_selected_number_b=-1;
	/**
	 * Cell under the finger during ACTION_MOVE, and the drop target at ACTION_UP; it stays -1
	 * until the finger enters a cell.
	 */
	private int sq_selected_number_e=-1;
	/**
	 * Last cell the drag passed over, so highlights and sounds change only when the finger enters
	 * a different cell.
	 */
	private int sq_selected_number_e_pre=-1;
	
	/**
	 * Active skin: the bird image for each pattern index 0-4 and its pressed image, copied from
	 * the _1 or _2 arrays according to diamonds_no.
	 */
	private int[] sq_pattern_images;
	private int[] sq_pattern_images_press;
	private int[] sq_pattern_images_1 = new int[]{
     R.drawable.bird1,
     R.drawable.bird2,
     R.drawable.bird3,
     R.drawable.bird4,
     R.drawable.bird5
	}; 
	private int[] sq_pattern_images_1_press = new int[]{
     R.drawable.bird1_p,
     R.drawable.bird2_p,
     R.drawable.bird3_p,
     R.drawable.bird4_p,
     R.drawable.bird5_p
	};
	private int[] sq_pattern_images_2 = new int[]{
     R.drawable.bird1,
     R.drawable.bird2,
     R.drawable.bird3,
     R.drawable.bird4,
     R.drawable.bird5
	}; 
	private int[] sq_pattern_images_2_press = new int[]{
     R.drawable.bird1_p,
     R.drawable.bird2_p,
     R.drawable.bird3_p,
     R.drawable.bird4_p,
     R.drawable.bird5_p
	};
	
	
	/**
	 * Appearance animations by slot. The i-th new bird or preview uses index i, so at most six
	 * birds can appear per turn.
	 */
	private int[] sq_pattern_appear_animation=new int[]{
		R.anim.gradually81,
		R.anim.gradually82,
		R.anim.gradually83,
		R.anim.gradually84,
		R.anim.gradually85,
		R.anim.gradually86 
	};
	/**
	 * Spawn sound for each main level. RandomFillSQ indexes it with main_level - 1, so main_level
	 * must be 1 to 6.
	 */
	private int[] sq_pattern_appear_sounds=new int[]{
		R.raw.sound43,
		R.raw.sound43,
		R.raw.sound43_3,
		R.raw.sound43_4,
		R.raw.sound43_5,
		R.raw.sound43_5 
	};
	
	
	/**
	 * State of each cell, indexed row*7 + column: "0" is empty, "1" holds a bird, and "2" is empty
	 * and reachable from the held bird during a drag.
	 */
	private String[] sq_tvs_text;
	/**
	 * Drawable id shown in each cell, with sq_blank for an empty cell. Runs are found by comparing
	 * these ids, so two cells match only when they hold the same image.
	 */
	private int[] sq_grid_images;
	/**
	 * Birds shown in the preview row. RandomFillSQ places exactly these, so RandomPickSQPatterns
	 * must have filled the array first.
	 */
	private int[] next_sq_patterns;
	private int next_sq_number=3;  //how many patterns appear each turn
	/**
	 * Minimum run length that EraseSQPatterns erases; InitSQGrid overwrites it from the intent
	 * extras.
	 */
	private int sq_line_limit_number=4;
	/**
	 * Number of erased lines needed to clear the level, also taken from the extras.
	 */
	private int sq_line_number_to_next_level=0;
	/**
	 * Index into sq_pattern_images_press of the held bird, so the drag target can show that bird's
	 * pressed image.
	 */
	private int selected_sq_pattern_number=0;  //0 1 2 3 4
	
	/**
	 * Shared player for one-shot sounds. playSounds releases it and creates a new one for each
	 * sound, so a new sound cuts off the previous one.
	 */
	private MediaPlayer mMediaPlayer;
	
	/**
	 * Short effects stored under keys 1-8 in soundPoolMap and played through playSound.
	 */
	private SoundPool soundPool;
	private HashMap<Integer,Integer> soundPoolMap;
	
	/**
	 * Length of the run found by the last direction tested in EraseSQPatterns.
	 */
	private int sg_line_pattern_number=0;
	/**
	 * Cell indices of that run; seven slots cover the longest possible run on a 7x7 grid.
	 */
	int[] sg_line_grids;
	/**
	 * Copied from the repeatable argument of EraseSQPatterns; showerase_runnable refills the board
	 * only when it is true.
	 */
	private boolean sq_repeatable_fill=false;
	private Handler showmenu_handler;
	private Runnable showmenu_runnable;
	
	/**
	 * Stars earned in this level, from 0 to 5, compared with previous_stars_number when the level
	 * is cleared.
	 */
	private int stars_number=0;
	private int previous_stars_number=0;
	/**
	 * Lines erased in this level, compared with sq_line_number_to_next_level after each drop and
	 * each placed bird.
	 */
	private int sq_erased_line_number=0;
	/**
	 * Consecutive-erase streak: each erase adds one, a move that erases nothing resets it to 0,
	 * and reaching 2 earns a star and resets it.
	 */
	private int sq_erased_line_continued_number=0;
	/**
	 * Phase 0-3 of the sun blinking cycle.
	 */
	private int sun_show_number=0;
	/**
	 * Star image for each main level, indexed by main_level - 1.
	 */
	private int[] levels_star_image=new int[]{
			R.drawable.star_gold48, R.drawable.star_green48, R.drawable.star_orange48,
			R.drawable.star_purple48, R.drawable.star_red48, R.drawable.star_black48
	};
	
	/**
	 * Titles for ShowPlayMenu options 1 (pause), 2 (board full) and 3 (target reached).
	 */
	private String[] menu_options=new String[]{"Level Paused !","Level Failed !","Level Cleared !"};
	
	private int main_level=0;
	private int main_sublevel=0;
	/**
	 * True while a menu or a magic animation is pending; onTouch and every button click return at
	 * once while it is set.
	 */
	private boolean forbidden_time=false;
	/**
	 * Lets onResume start the sun and app-check loops only on the first resume.
	 */
	private boolean activity_start_first_time=true;
	/**
	 * Menu option that showmenu_runnable passes to ShowPlayMenu.
	 */
	private int show_menu_option=0;
	
	private Handler showmagic_handler;
	private Runnable showmagic_runnable;
	/**
	 * Cells emptied by the last magic; the two magic runnables first animate them and then blank
	 * them.
	 */
	ArrayList<Integer> showmagic_patterns;
	/**
	 * Magics used in this level; MagicDeal refuses a fourth.
	 */
	private int magic_usage_times_number=0;
	/**
	 * Magics owned, persisted under Magics_Number; the count starts at 10 when nothing is stored
	 * yet.
	 */
	private int total_magics_number=0;
	protected static final String Magics_Number = "magicsnumber"; 
	/**
	 * False until the sun timer has run six times; the hats refuse to work before that.
	 */
	private boolean magic_effect_time=false;
	/**
	 * Counts sun timer runs toward enabling magics.
	 */
	private int magic_effect_time_counter=0;
	private Handler showmagic_rotate_handler;
	private Runnable showmagic_rotate_runnable;
	/**
	 * Step count of the rotating star animation; it runs 15 steps and then resets.
	 */
	private int showmagic_rotate_number=0;
	private int[] sq_magic_pattern_animation=new int[]{
       R.drawable.magic_star,
       R.drawable.magic_star_01,
       R.drawable.magic_star_02,
       R.drawable.magic_star_03,
       R.drawable.magic_star_04,
       R.drawable.magic_star_05,
       R.drawable.magic_star_06,
       R.drawable.magic_star_07,
       R.drawable.magic_star_08,
       R.drawable.magic_star_09,
       R.drawable.magic_star_10,
       R.drawable.magic_star_11
	};
	
	/**
	 * Parameters of the following level, read through DbTool when this level is cleared and passed
	 * as extras when the Activity relaunches.
	 */
	private int next_main_level=0;
	private int next_sub_level=0;
	private int next_next_sq_number=0;
	private int next_sq_line_limit_number=0;
	private int next_sq_line_number_to_next_level=0;
	private int next_previous_stars_number=0;
	
	 protected static final String TAG = "GameMain";
	 protected static final int RC_REQUEST = 10001;
	 protected static final String InApp_50_Magics = "n_100_magics";
	 protected static final String InApp_100_Magics = "n_200_magics";
	 protected static final String InApp_200_Magics = "n_300_magics";
	 protected static final String InApp_Premium_Diamonds = "premium_diamonds";
	 protected static final String InApp_Remove_AD = "remove_ad";
	 
	 /**
	  * Background index 0 or 1 from preferences; it selects both the background image and the
	  * colour of the line counter.
	  */
	 private int background_number=0;
	 private int[] background_images=new int[]{ R.drawable.bg1,
			 R.drawable.bg2 };
	 private int[] lines_number_color=new int[]{ 
			 Color.WHITE, Color.RED };
	 
	 /**
	  * Star allowance per main level: in ShowPlayMenu, stars above this number, less earlier
	  * clears, become bonus magics.
	  */
	 private int[] magic_stars_start_number = new int[]{3,2,1,1,1,0};
	 protected static final String User_Rate = "userrate";
	 /**
	  * Times this level has been cleared, stored under Level_Play_Times + main_level +
	  * main_sublevel.
	  */
	 private int level_play_times=0;

	 protected static final String Level_Play_Times = "levelplaytimes"; 
	 protected static final String Background_Number = "backgroundnumber";
	 
	 protected static final String Level_Help_Show = "levelhelpshow";
	 
	 /**
	  * Parallel arrays of promoted apps, where label, package and icon share an index. Each
	  * package name is also a preference key, set to 1 once the package is found installed.
	  */
	 private String[] MenuAppsName=new String[]{
			 "Digital Clock Widget - 50 free magics",
			 " Bubble Shooter - 50 free magics"
	 };
	 private String[] MenuAppsPackage=new String[]{
		"com.galmera.digitalclockwidget", "com.galmera.bubbleshooter"
	 };
	 
	 private int[] MenuAppsImages=new int[]{
		     R.drawable.menuapp01, R.drawable.menuapp02
	 };
	 protected static final String Ad_Block = "adblock";
	 /**
	  * 1 hides the ad views and shows the bottom layout; 0 shows the banner and allows the
	  * interstitial.
	  */
	 private int adblock;
	 private boolean inappbillingenabled;
	 private boolean exit_menu=false;
	 
	 /**
	  * Set to 1 once the player answers the rating dialog; after that, cleared levels show the
	  * interstitial instead of the dialog.
	  */
	 private int userrate=0;
	 /**
	  * Set when the rating dialog sent the player to the store, so that the next onResume starts
	  * the next level.
	  */
	 private boolean userrate_playstore=false;
	 private Handler showmenuapp_handler;
	 private Runnable showmenuapp_runnable;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		// Persisted player state is loaded before the views are set up, because the skin and the
		// background depend on it.
		settings_info = getSharedPreferences(Setting_Info, MODE_PRIVATE);
	    adblock = settings_info.getInt(Ad_Block, 0);
		premium_diamonds_gain = settings_info.getInt(Premium_Diamonds, 0);
		userrate = settings_info.getInt(User_Rate, 0);
		diamonds_no = settings_info.getInt(DiamondsNo, 0);
		total_magics_number = settings_info.getInt(Magics_Number, 10);
		
		background_number = settings_info.getInt(Background_Number, 0);
		sq_pattern_images = new int[5];
		sq_pattern_images_press = new int[5];
		
		// A diamonds_no of 0 takes the first image set and 1 takes the second.
		for(int i=0;i<5;i++){
			if(diamonds_no==0){
				sq_pattern_images[i]= sq_pattern_images_1[i];
				sq_pattern_images_press[i] = sq_pattern_images_1_press[i];
			}
			if(diamonds_no==1){
				sq_pattern_images[i]= sq_pattern_images_2[i];
				sq_pattern_images_press[i] = sq_pattern_images_2_press[i];
			}		
		}
		
		RelativeLayout mainlayout = (RelativeLayout) findViewById(R.id.mainlayout);
		// background_number indexes both background_images and lines_number_color, so it must be 0
		// or 1.
		mainlayout.setBackgroundResource( background_images[background_number] );
			
		sunbtn = (Button)findViewById(R.id.sunbtn) ;
		pausebtn = (Button)findViewById(R.id.pausebtn) ;
		magicbtn1 = (Button)findViewById(R.id.magicbtn1) ;
		magicbtn2 = (Button)findViewById(R.id.magicbtn2) ;
		magicbtn3 = (Button)findViewById(R.id.magicbtn3) ;
		levelinfotv = (TextView)findViewById(R.id.levelinfotv) ;
		magicnumbertv = (TextView)findViewById(R.id.magicnumbertv) ;
			
		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		screenWidth = dm.widthPixels;
		
		activity_start_first_time=true;

		// Board arrays: 49 cells in row-major order, five star views and six preview slots.
		sq_tvs = new ImageView[49];
		startvs = new TextView[5];
		sq_tvs_text = new String[49];
		next_sq_tvs = new ImageView[6];
		sq_grid_images = new int[49];
		sq_locations = new int[49][2];

		// An id sq_tvRC maps to row R and column C at index (R-1)*7 + (C-1); for example, sq_tv35
		// is index 18.
		sq_tvs[0] = (ImageView)findViewById(R.id.sq_tv11);
		sq_tvs[1] = (ImageView)findViewById(R.id.sq_tv12);
		sq_tvs[2] = (ImageView)findViewById(R.id.sq_tv13);
		sq_tvs[3] = (ImageView)findViewById(R.id.sq_tv14);
		sq_tvs[4] = (ImageView)findViewById(R.id.sq_tv15);
		sq_tvs[5] = (ImageView)findViewById(R.id.sq_tv16);
		sq_tvs[6] = (ImageView)findViewById(R.id.sq_tv17);
		sq_tvs[7] = (ImageView)findViewById(R.id.sq_tv21);
		sq_tvs[8] = (ImageView)findViewById(R.id.sq_tv22);
		sq_tvs[9] = (ImageView)findViewById(R.id.sq_tv23);
		sq_tvs[10] = (ImageView)findViewById(R.id.sq_tv24);
		sq_tvs[11] = (ImageView)findViewById(R.id.sq_tv25);
		sq_tvs[12] = (ImageView)findViewById(R.id.sq_tv26);
		sq_tvs[13] = (ImageView)findViewById(R.id.sq_tv27);
		sq_tvs[14] = (ImageView)findViewById(R.id.sq_tv31);
		sq_tvs[15] = (ImageView)findViewById(R.id.sq_tv32);
		sq_tvs[16] = (ImageView)findViewById(R.id.sq_tv33);
		sq_tvs[17] = (ImageView)findViewById(R.id.sq_tv34);
		sq_tvs[18] = (ImageView)findViewById(R.id.sq_tv35);
		sq_tvs[19] = (ImageView)findViewById(R.id.sq_tv36);
		sq_tvs[20] = (ImageView)findViewById(R.id.sq_tv37);
		sq_tvs[21] = (ImageView)findViewById(R.id.sq_tv41);
		sq_tvs[22] = (ImageView)findViewById(R.id.sq_tv42);
		sq_tvs[23] = (ImageView)findViewById(R.id.sq_tv43);
		sq_tvs[24] = (ImageView)findViewById(R.id.sq_tv44);
		sq_tvs[25] = (ImageView)findViewById(R.id.sq_tv45);
		sq_tvs[26] = (ImageView)findViewById(R.id.sq_tv46);
		sq_tvs[27] = (ImageView)findViewById(R.id.sq_tv47);
		sq_tvs[28] = (ImageView)findViewById(R.id.sq_tv51);
		sq_tvs[29] = (ImageView)findViewById(R.id.sq_tv52);
		sq_tvs[30] = (ImageView)findViewById(R.id.sq_tv53);
		sq_tvs[31] = (ImageView)findViewById(R.id.sq_tv54);
		sq_tvs[32] = (ImageView)findViewById(R.id.sq_tv55);
		sq_tvs[33] = (ImageView)findViewById(R.id.sq_tv56);
		sq_tvs[34] = (ImageView)findViewById(R.id.sq_tv57);
		sq_tvs[35] = (ImageView)findViewById(R.id.sq_tv61);
		sq_tvs[36] = (ImageView)findViewById(R.id.sq_tv62);
		sq_tvs[37] = (ImageView)findViewById(R.id.sq_tv63);
		sq_tvs[38] = (ImageView)findViewById(R.id.sq_tv64);
		sq_tvs[39] = (ImageView)findViewById(R.id.sq_tv65);
		sq_tvs[40] = (ImageView)findViewById(R.id.sq_tv66);
		sq_tvs[41] = (ImageView)findViewById(R.id.sq_tv67);
		sq_tvs[42] = (ImageView)findViewById(R.id.sq_tv71);
		sq_tvs[43] = (ImageView)findViewById(R.id.sq_tv72);
		sq_tvs[44] = (ImageView)findViewById(R.id.sq_tv73);
		sq_tvs[45] = (ImageView)findViewById(R.id.sq_tv74);
		sq_tvs[46] = (ImageView)findViewById(R.id.sq_tv75);
		sq_tvs[47] = (ImageView)findViewById(R.id.sq_tv76);
		sq_tvs[48] = (ImageView)findViewById(R.id.sq_tv77);
		
		startvs[0] = (TextView)findViewById(R.id.startv1);
		startvs[1] = (TextView)findViewById(R.id.startv2);
		startvs[2] = (TextView)findViewById(R.id.startv3);
		startvs[3] = (TextView)findViewById(R.id.startv4);
		startvs[4] = (TextView)findViewById(R.id.startv5);
		
		next_sq_tvs[0] = (ImageView)findViewById(R.id.nextsqtv1);
		next_sq_tvs[1] = (ImageView)findViewById(R.id.nextsqtv2);
		next_sq_tvs[2] = (ImageView)findViewById(R.id.nextsqtv3);
		next_sq_tvs[3] = (ImageView)findViewById(R.id.nextsqtv4);
		next_sq_tvs[4] = (ImageView)findViewById(R.id.nextsqtv5);
		next_sq_tvs[5] = (ImageView)findViewById(R.id.nextsqtv6);
		
		linenumbertv = (TextView)findViewById(R.id.linenumbertv) ;
		linenumbertv.setTextColor(lines_number_color[background_number]);
		LinearLayout spacelayout1;
		// On 480-pixel-wide screens with ads shown, the board width drops to 413 (480 - 81 + 14),
		// and on those screens spacelayout1 is hidden whether or not ads show.
		if(screenWidth==480)	{	
			            if(adblock==0){
			                screenWidth=screenWidth-81+14;
			            }
			spacelayout1 =(LinearLayout)findViewById(R.id.spacelayout1);
			spacelayout1.setVisibility(View.GONE);
		}
						
		// 1078 divides evenly into seven columns of 154, although the navigation-bar step below
		// may still subtract from it.
		if(screenWidth==1080) screenWidth=1078;
		
        // On API 14 and later without a hardware menu key, 80 pixels are removed for the on-screen
        // navigation bar, or 120 on the one model matched through Build.MODEL.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					        		
	        boolean hasPermanentMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();	      
	       	         	        	        	        	        	        
	    if(hasPermanentMenuKey==false){
	        if(Build.MODEL.toUpperCase().equals("NEXUS 4")){
		        screenWidth=screenWidth-120;
	        }else{
       	        screenWidth=screenWidth-80;
	        }
        }
         	        	        	        	       	        	
        }        
		
		
		// 768 becomes 700, which gives exactly 100 pixels per column.
		if(screenWidth==768) screenWidth=700;
		
		// Worked example: a width of 998 gives 142 per column with a remainder of 4, so columns
		// 0-3 are 143 wide and columns 4-6 are 142; every row uses the height 142.
		each_sq_width = screenWidth / 7;	
		int diff_width = screenWidth -  each_sq_width*7;			
				
		each_sq_widths = new int[7];
		for(int i=0;i<7;i++){			
			each_sq_widths[i] = each_sq_width;
			if(diff_width>i) each_sq_widths[i]=each_sq_widths[i]+1;	
		}		 
		// Each cell gets its column's width (i % 7), the common height, and this Activity as its
		// touch listener.
		for(int i=0;i<sq_tvs.length;i++){
			ViewGroup.LayoutParams sq_layout_para = sq_tvs[i].getLayoutParams();
			 sq_layout_para.height = each_sq_width;
			 sq_layout_para.width = each_sq_widths[i%7];
			 sq_tvs[i].setLayoutParams(sq_layout_para);
			 sq_tvs[i].setOnTouchListener(this);
		}

		// Initial player; the first playSounds call releases it.
		mMediaPlayer = new MediaPlayer();
		
		// Up to four effects can play at once, on the music stream.
		soundPool = new SoundPool(4,AudioManager.STREAM_MUSIC,100);
        soundPoolMap = new HashMap<Integer,Integer>();

        // playSound looks samples up by keys 1-8; the values stored are the sample ids that
        // SoundPool.load returns.
        soundPoolMap.put(1, soundPool.load(this, R.raw.sound13, 1));
        soundPoolMap.put(2, soundPool.load(this, R.raw.sound24, 1));
        soundPoolMap.put(3, soundPool.load(this, R.raw.sound09, 1));
        soundPoolMap.put(4, soundPool.load(this, R.raw.sound26, 1));
        soundPoolMap.put(5, soundPool.load(this, R.raw.sound28, 1));
        soundPoolMap.put(6, soundPool.load(this, R.raw.sound01, 1));
        soundPoolMap.put(7, soundPool.load(this, R.raw.sound10, 1));
        soundPoolMap.put(8, soundPool.load(this, R.raw.sound12, 1));
		
		// Sets the level up from the intent extras, places the first birds and shows the target
		// dialog; it needs the view lookups and the sound setup above to be done.
		InitSQGrid(true);
	    
		// The interstitial is requested whether or not ads are blocked; only showing it depends on
		// adblock, in ShowPlayMenu.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");  
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();  
	    interstitialAd.loadAd(adRequestBuilder.build());
	    
	    // adblock 1 hides the banner container; otherwise a banner is created, added to that
	    // container and loaded.
	    if(adblock==1){
 		   LinearLayout layout = (LinearLayout) findViewById(R.id.admainLayout);
 		   layout.setVisibility(LinearLayout.GONE);
 	    }else{
 		   adView = new AdView(this);           
 		   adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
 		   adView.setAdSize(AdSize.BANNER);
 		   LinearLayout layout = (LinearLayout) findViewById(R.id.admainLayout);

 		   layout.addView(adView);
 		   adView.loadAd(adRequestBuilder.build());
 	    }
		
		// One click handler serves the sun, pause and three hat buttons, and it ignores every
		// click while forbidden_time is set.
		View.OnClickListener vclick = new View.OnClickListener(){
            				
			@Override
			public void onClick(View v) {
				
				if(forbidden_time==true) return;
								
                switch(v.getId()) {
                case R.id.pausebtn: 
                	 playSounds( R.raw.sound02 );
                	 ShowPlayMenu(1);
                	 break;
                case R.id.sunbtn:
                	 playSounds( R.raw.sound02 );
                     ShowBillingMenu();
                     break;
                // Hat 1 is checked in order: magics enabled by the sun timer, at least one magic
                // owned, hat not yet used, and finally MagicDeal.
                case R.id.magicbtn1:
               	 playSounds( R.raw.sound02 );
               	 if(magic_effect_time==false){
               		 playSounds( R.raw.sound11 );
               		 Toast.makeText(Main.this, "Magics will be effective in 5 seconds!", Toast.LENGTH_LONG).show();
               		 return;
               	 }
               	
               	if(total_magics_number==0){
               		playSounds( R.raw.sound11 );
               		Toast.makeText(Main.this, "You do not have enough magics!", Toast.LENGTH_LONG).show();
               	    ShowBillingMenu();
               		return;
               	}
           		if(magicbtn1_effect==2){
           			playSounds( R.raw.sound11 );
           			Toast.makeText(Main.this, "You have used this magic.", Toast.LENGTH_SHORT).show();
           			// When all three hats are used, the magic menu is offered instead.
           			if(magicbtn1_effect==2 && magicbtn2_effect==2 && magicbtn3_effect==2){
           			   ShowMagicMenu();
           			}
               		return;	
               	}
           		
           		boolean succeeded = MagicDeal();
           		if(succeeded==true){
           		   magicbtn1_effect = 1;
           		}
                   	
                   	 
                   	 break; 
                // Hats 2 and 3 also refuse while their state is 0, which is the case when the sun
                // timer did not light them because too few magics were owned.
                case R.id.magicbtn2:
               	 playSounds( R.raw.sound02 );
               	 if(magic_effect_time==false){
               		 playSounds( R.raw.sound11 );
               		 Toast.makeText(Main.this, "Magics are not allowed at this moment!", Toast.LENGTH_SHORT).show();
               	     ShowMagicMenu();
               		 return;
               	 }
               	 
               	if(total_magics_number==0){
               		playSounds( R.raw.sound11 );
               		Toast.makeText(Main.this, "You do not have enough magics.", Toast.LENGTH_SHORT).show();
               	    ShowMagicMenu();
               		return;	
               	}
               	
               	if(magicbtn2_effect==0){
               		playSounds( R.raw.sound11 );
               		Toast.makeText(Main.this, "This magic is not effective.", Toast.LENGTH_SHORT).show();
               		return;	
               	}
           		
           		if(magicbtn2_effect==2){
           			playSounds( R.raw.sound11 );
           			Toast.makeText(Main.this, "You have used this magic.", Toast.LENGTH_SHORT).show();
           			if(magicbtn1_effect==2 && magicbtn2_effect==2 && magicbtn3_effect==2){
                   		ShowMagicMenu();
           			}
               		return;	
               	}
           		
           		// After a successful magic, the hat is marked used and shows the blank image.
           		boolean magic_confirm = MagicDeal();
           		if(magic_confirm==true){
           		   magicbtn2_effect = 2;
              	   magicbtn2.setBackgroundResource( R.drawable.magic_hat_blank);	
           		}
           		         	 
                   	 break;
                case R.id.magicbtn3:
                   	 playSounds( R.raw.sound02 );
                   	 if(magic_effect_time==false){
                   		 playSounds( R.raw.sound11 );
                   		 Toast.makeText(Main.this, "Magics are not allowed at this moment!", Toast.LENGTH_SHORT).show();
                   	     ShowMagicMenu();
                   		 return;
                   	 }
                   	 
                   	if(total_magics_number==0){
                   		playSounds( R.raw.sound11 );
                   		Toast.makeText(Main.this, "You do not have enough magics.", Toast.LENGTH_SHORT).show();
                   		ShowMagicMenu();
                   		return;	
                   	}
                   	
                   	if(magicbtn3_effect==0){
                   		playSounds( R.raw.sound11 );
                   		Toast.makeText(Main.this, "This magic is not effective.", Toast.LENGTH_SHORT).show();
                   		return;	
                   	}
               		
               		if(magicbtn3_effect==2){
               			playSounds( R.raw.sound11 );
               			Toast.makeText(Main.this, "You have used this magic.", Toast.LENGTH_SHORT).show();
               			if(magicbtn1_effect==2 && magicbtn2_effect==2 && magicbtn3_effect==2){
                       		ShowMagicMenu();
               			}
                   		return;	
                   	}
               		
               		boolean magic_confirm2 = MagicDeal();
               		if(magic_confirm2==true){
                   		magicbtn3_effect = 2;
                   		magicbtn3.setBackgroundResource( R.drawable.magic_hat_blank );
               		}
                	 
                   break;
                 }
             }};
             
         sunbtn.setOnClickListener(vclick);  
         pausebtn.setOnClickListener(vclick);
         magicbtn1.setOnClickListener(vclick); 
         magicbtn2.setOnClickListener(vclick); 
         magicbtn3.setOnClickListener(vclick); 
         
        // Closing the interstitial advances the game: the Activity finishes and relaunches itself
        // with the next-level extras.
        interstitialAd.setAdListener( new AdListener(){ 
         @Override
         public void onAdLoaded() {
                 Log.d("log", "interstitialAd Loaded");
         }

         @Override
         public void onAdClosed() {
            finish();
            Intent intent1 = new Intent( Main.this, Main.class);
            Bundle parabundle = new Bundle();
            parabundle.putInt("main_level", next_main_level);
            parabundle.putInt("main_sublevel", next_sub_level);
            parabundle.putInt("next_sq_number", next_next_sq_number);
            parabundle.putInt("sq_line_limit_number", next_sq_line_limit_number);
            parabundle.putInt("sq_line_number_to_next_level", next_sq_line_number_to_next_level);
            parabundle.putInt("previous_stars_number", next_previous_stars_number);
            intent1.putExtras(parabundle);
            startActivity(intent1);
         }
  });
  
			
        showerase_handler=new Handler();
		
		showerase_runnable=new Runnable(){
	    public void run() {	    	
	        // The counter shows lines erased over the target, for example 12/30.
	        linenumbertv.setText( sq_erased_line_number +"/"+ sq_line_number_to_next_level );
            playSound( 7, 0 );	        
            for(int i=0;i<sq_tvs.length;i++){
         	 //reset
        	  if(sq_tvs_text[i].equals("0")){
        		 sq_tvs[i].setBackgroundResource(R.drawable.sq_blank);  
        		   }          
        	   if(sq_tvs_text[i].equals("2")){
           		       if(i!=sq_selected_number_e)
      		             sq_tvs[i].setBackgroundResource(R.drawable.sq_blank); 
                 }
            };
            
        // The board is refilled here only when the EraseSQPatterns call that posted this runnable
        // was passed true.
        if(sq_repeatable_fill==true){
		  RandomFillSQ(next_sq_number);
		  RandomPickSQPatterns(next_sq_number);
        }
	    }			
		};		
		
		pigsound_handler=new Handler();
		
		pigsound_runnable=new Runnable(){
		   public void run() {	    	
		        // Second pig sound, posted 350 ms after the first by the sun timer.
		        playSound( 6, 0 );
		   }			
		};		
		
		showsun_handler=new Handler();
						
		showsun_runnable=new Runnable(){
		    public void run() {	    	
		    	// Each run moves sun_show_number through 1, 2, 3 and 0. Phases 1-3 re-post after
		    	// 200 ms; phase 0 re-posts after 10 s and pulses hat 1 with two pig sounds. The
		    	// first run comes 3 s after the first onResume, so runs fall at about 3.0, 3.2,
		    	// 3.4, 3.6, 13.6 and 13.8 s.
		    	magic_effect_time_counter=magic_effect_time_counter+1;
            	sun_show_number = sun_show_number + 1;
        	    sun_show_number = sun_show_number %4;
        	    if(sun_show_number==1 || sun_show_number == 3){
        		   sunbtn.setBackgroundResource(R.drawable.sun_red);
        	    }
        	   if(sun_show_number==0 || sun_show_number==2){
        		  sunbtn.setBackgroundResource(R.drawable.sun_select); 
        	    }
           if(sun_show_number==0){
              showsun_handler.postDelayed(this, 10000);
			  Animation animation = AnimationUtils.loadAnimation(Main.this, R.anim.gradually14);
		      magicbtn1.clearAnimation();
              magicbtn1.startAnimation(animation);       
              playSound(6, 0);              
              pigsound_handler.postDelayed(pigsound_runnable, 350); 
              
        	}else{
        		showsun_handler.postDelayed(this, 200);
        	}          
          
            // On the sixth run (counter 6, about 13.8 s in), magics are enabled once, and hats
            // light up according to the magics owned: 3 or more light all three, 2 light two, and
            // 1 lights hat 1. The counter restarts, so after InitSQGrid clears magic_effect_time,
            // six more runs enable it again.
            if(magic_effect_time_counter>5){
            	magic_effect_time_counter=0;
            	if(magic_effect_time==false){
            		magic_effect_time=true;
            		                    playSound(5, 0);
            		       
        		   // The three tests are cumulative rather than exclusive; the lower ones repeat
        		   // work already done for higher counts.
        		   if(total_magics_number>=3) {
        			   magicbtn3.setBackgroundResource( R.drawable.magic_select);
            		   magicbtn2.setBackgroundResource( R.drawable.magic_select);
            		   magicbtn1.setBackgroundResource( R.drawable.magic_select);
            		   
            		      magicbtn1_effect = 1;
       	                  magicbtn2_effect = 1;
       	                  magicbtn3_effect = 1;
            	    }  
        		   
        		   if(total_magics_number>=2) {
        			   magicbtn2.setBackgroundResource( R.drawable.magic_select);
            		   magicbtn1.setBackgroundResource( R.drawable.magic_select);	

            		   magicbtn1_effect = 1;
       	               magicbtn2_effect = 1;
            	    } 
        		  if(total_magics_number>=1) {
           		   magicbtn1.setBackgroundResource( R.drawable.magic_select);

           		   magicbtn1_effect = 1;
            	    }  
            	}
            }
		    }			
		};		
		
		showmenu_handler=new Handler();
		
		showmenu_runnable=new Runnable(){
	    public void run() {	    	
            // Input is unblocked before the menu opens; the menu dialog itself cannot be
            // cancelled.
            forbidden_time=false;
	        // For a cleared level, DbTool stores the stars only when they beat
	        // previous_stars_number, writes status 2 for this level, reads the next level's row
	        // and writes status 1 for it. Cursor columns 0-5 hold level, sublevel, birds per turn,
	        // line length, target lines and stored stars, matching the extras that InitSQGrid
	        // reads.
	        if(show_menu_option==3){
	        	DbTool db = new DbTool(Main.this);
	        	if(stars_number>previous_stars_number){
	        	  db.UpdateLevelsTableStars(main_level, main_sublevel, stars_number);
	        	}
	        	db.UpdateLevelsTableStatus(main_level, main_sublevel, 2);
	        	
	        	Cursor myCursor = db.queryNextLevelsTable(main_level, main_sublevel);
	            // Without a next row, the next_* fields keep their earlier values, which are 0 in
	            // a fresh Activity.
	            if (myCursor.moveToFirst()) {
		        	next_main_level=myCursor.getInt(0);
	                next_sub_level=myCursor.getInt(1);
		        	next_next_sq_number=myCursor.getInt(2);
		        	next_sq_line_limit_number=myCursor.getInt(3);
		        	next_sq_line_number_to_next_level=myCursor.getInt(4);
		        	next_previous_stars_number=myCursor.getInt(5);
		        	
		        	db.UpdateLevelsTableStatus(next_main_level, next_sub_level, 1);
	            }
	            myCursor.close();
	            db.close();
	        }
	        
	        ShowPlayMenu(show_menu_option);
	      }			
		};
		
		
		showmenuapp_handler=new Handler();
		
		showmenuapp_runnable=new Runnable(){

		    public void run() {	    	

		    	// Polls once a second: each promoted package not yet recorded is checked with
		    	// isRunApp and recorded as 1 when found. appinstalls counts only packages recorded
		    	// before this pass, so polling stops on the pass after the last one is found.
		    	int appinstalls=0;
		    	for(int i=0;i<MenuAppsPackage.length;i++){
		    		int tempstatus = settings_info.getInt(MenuAppsPackage[i], 0);
		    		if(tempstatus!=0){
		    			appinstalls=appinstalls+1;
		    			continue;
		    		}
		    		
		            boolean isrun=isRunApp(MenuAppsPackage[i]);
		            if(isrun==true){
		        	   settings_info.edit().putInt(MenuAppsPackage[i], 1).commit();
		    		}
		    	}
		    	if(appinstalls < MenuAppsPackage.length){
		    		showmenuapp_handler.postDelayed(showmenuapp_runnable, 1000);
		    	}	    	
		      }			
			};
			
	   showmagic_handler=new Handler();
			
	   showmagic_runnable=new Runnable(){
	       public void run() {	    
		     // Runs 1800 ms after a magic to blank the emptied cells, stop their animation and
		     // lift the input block that MagicDeal set.
		     for(int i=0;i<showmagic_patterns.size();i++){
		    	//reset
		    	sq_tvs[ showmagic_patterns.get(i) ].setBackgroundResource(R.drawable.sq_blank);
		    	sq_tvs[ showmagic_patterns.get(i) ].setImageResource(R.drawable.sq_blank);
		    	sq_tvs[ showmagic_patterns.get(i) ].clearAnimation();
	         };
	         
	         forbidden_time=false;
           }			
   	   };
   	   
   	   
    showmagic_rotate_handler=new Handler();
		
	    showmagic_rotate_runnable=new Runnable(){
	      public void run() {	 
	    	// Advances the 12-frame star animation every 50 ms for 15 steps, about 750 ms in all.
	    	// The frame is count % 12, so frames 1-11 are shown first, then 0, 1, 2 and 3.
	    	showmagic_rotate_number=showmagic_rotate_number+1;  
	    	int temp_i=showmagic_rotate_number%12;
		    for(int i=0;i<showmagic_patterns.size();i++){
		    	sq_tvs[ showmagic_patterns.get(i) ].setImageResource( sq_magic_pattern_animation[temp_i] );
	         };
	         
	         if(showmagic_rotate_number<15){
	            	     showmagic_rotate_handler.postDelayed(this, 50);
	         }else{
	        	 showmagic_rotate_number=0;
	        	 // At the end the cells are blanked only if input is no longer blocked; otherwise
	        	 // showmagic_runnable blanks them later.
	        	 if(forbidden_time==false){
	        		 for(int i=0;i<showmagic_patterns.size();i++){
	     		      //reset
	     		    	sq_tvs[ showmagic_patterns.get(i) ].setBackgroundResource(R.drawable.sq_blank);
	     		    	sq_tvs[ showmagic_patterns.get(i) ].setImageResource(R.drawable.sq_blank);
	     		    	sq_tvs[ showmagic_patterns.get(i) ].clearAnimation();
	     	         };
	        	 }
	         }
	       }			
	   };		

	}
	
	/**
	 * Stops and releases the previous player before creating one for this resource, so only the
	 * latest of these sounds is heard.
	 */
	private void playSounds(int sid) {
      if(mMediaPlayer!=null){
          if (mMediaPlayer.isPlaying()) {
              mMediaPlayer.stop(); 
          }
          mMediaPlayer.release(); 
          mMediaPlayer = null;  
      }

    mMediaPlayer = MediaPlayer.create(this, sid);

   mMediaPlayer.start();

	}
	
	/**
	 * Plays a pooled sample by key at the music stream's current volume ratio; for example, volume
	 * 9 of 15 plays at 0.6. A loop of 0 plays the sample once.
	 */
	private void playSound(int sound, int loop) { 
        AudioManager mgr = (AudioManager)getSystemService(AUDIO_SERVICE); 
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = streamVolumeCurrent / streamVolumeMax;
        soundPool.play(soundPoolMap.get(sound), volume, volume, 1, loop, 1f);
	}
	
	
	/**
	 * Volume keys adjust the music stream, which the SoundPool plays on, and the keys are
	 * consumed. Back opens the pause menu and leaves the game open under it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean handled = true;
  		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
  		// Capture volume button presses
  		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
  			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
  					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
  		} 
  		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
  			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
  					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
  		} 
		else if (keyCode == KeyEvent.KEYCODE_BACK) {  
		  playSounds( R.raw.sound02 );
		  ShowPlayMenu(1);
        } 
        else {
        	// Other keys get the default handling; the volume and back keys return true so the
        	// system does not handle them.
        	handled = super.onKeyDown(keyCode, event);
        }         		
 	    return handled;
 	}
	
	
	/**
	 * Drag-and-drop of a bird: DOWN picks up an occupied cell and marks where it can go, MOVE
	 * tracks the cell under the finger, and UP drops the bird on a reachable empty cell. Every
	 * event is consumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if(forbidden_time==true) return true;
		
				
		if(event.getAction() == MotionEvent.ACTION_UP){ 
			Log.d(TAG, "Up"); 
			boolean line_erased=false;
			
		  // A drop needs both a bird that was picked up and a cell entered during the drag.
		  if(sq_selected_number_b>=0 && sq_selected_number_e>=0){ 			  				
							
			// The target counts as reachable only when the flood fill at DOWN marked it "2"; the
			// bird's image moves there and the source cell becomes empty.
			if(sq_tvs_text[sq_selected_number_e].equals("2")){
			   
				sq_grid_images[sq_selected_number_e]=sq_grid_images[sq_selected_number_b];
				sq_grid_images[sq_selected_number_b]=R.drawable.sq_blank;
				
				sq_tvs[sq_selected_number_e].setBackgroundResource(sq_grid_images[sq_selected_number_e]);
				sq_tvs_text[sq_selected_number_e]="1";
				
				sq_tvs[sq_selected_number_b].setBackgroundResource(sq_grid_images[sq_selected_number_b]);
				sq_tvs_text[sq_selected_number_b]="0";
				
				playSounds( R.raw.sound05 );
				
				// Clears the drag marks: "2" cells return to "0", and empty cells lose the blocked
				// background that DOWN gave them.
				for(int i=0;i<sq_tvs.length;i++){
					if(sq_tvs_text[i].equals("0")){
					   sq_tvs[i].setBackgroundResource(R.drawable.sq_blank);
					}
					
					if(sq_tvs_text[i].equals("2")){
						sq_tvs_text[i]="0";
				    }
					
			    }
				sq_tvs[sq_selected_number_b].clearAnimation();
				
				// Only the landing cell is tested for runs. If a run is erased, no new birds come,
				// unless the board is then completely empty, in which case it is refilled at once.
				boolean allclear =  EraseSQPatterns(sq_selected_number_e, sq_line_limit_number, false);
				
				if(allclear==true){
				   boolean all_erased=true;
				   for(int k=0;k<sq_tvs_text.length;k++){
					   if(sq_tvs_text[k].equals("0")==false){
					      all_erased=false;
					      break;
					   }
				   }
				   
				   if(all_erased==true){
					   sq_erased_line_continued_number=0;
					   RandomFillSQ(next_sq_number);
					   RandomPickSQPatterns(next_sq_number);
				   } 
				}else{
				   // A move that erases nothing breaks the consecutive-erase streak, drops the
				   // previewed birds and then picks the next preview.
				   sq_erased_line_continued_number=0;
				   RandomFillSQ(next_sq_number);
				   RandomPickSQPatterns(next_sq_number);
				}
				
				// Reaching the level target shows the cleared menu (option 3) after one second.
				// forbidden_time blocks input until that menu opens; it is already set when the
				// birds that landed reached the target, and RandomFillSQ posted the menu.
				if(sq_erased_line_number >= sq_line_number_to_next_level && forbidden_time==false){
					 show_menu_option=3;
					 forbidden_time=true;
	  	         	 showmenu_handler.postDelayed(showmenu_runnable, 1000); 
					
				}
			}else{
				// Dropped on a cell that cannot be reached: the move is cancelled and the board
				// marks are cleared.
				playSounds( R.raw.sound08 );
				sq_tvs[sq_selected_number_b].clearAnimation();
				//reset
				for(int i=0;i<sq_tvs.length;i++){
					if(sq_tvs_text[i].equals("2")){
					  sq_tvs_text[i]="0";
				    }
				    if(sq_tvs_text[i].equals("0")){
				      sq_tvs[i].setBackgroundResource(R.drawable.sq_blank);
				    }
			    }
						
			}
		  } else{
			// Released without a held bird or without entering any cell: the pickup animation
			// stops and the marks are cleared.
			if(sq_selected_number_b>=0) sq_tvs[sq_selected_number_b].clearAnimation(); 
			if(line_erased==false){ 
			  //reset
			  for(int i=0;i<sq_tvs.length;i++){
		        if(sq_tvs_text[i].equals("2")){
		           sq_tvs_text[i]="0";
		        }
		        if(sq_tvs_text[i].equals("0")){
		           sq_tvs[i].setBackgroundResource(R.drawable.sq_blank);
		        }
		 	  }
			}
		  }
		  
		  // The selection is reset so that a MOVE with no new DOWN is ignored.
		  sq_selected_number_b=-1;
		  sq_selected_number_e=-1;
	   }
		
		if(event.getAction() == MotionEvent.ACTION_DOWN){ 
			Log.d(TAG, "Down"); 
			for(int i=0;i<sq_tvs.length;i++){
				// Cell screen positions are refreshed into sq_locations on each DOWN, and MOVE
				// uses them for hit testing.
				sq_tvs[i].getLocationOnScreen(sq_locations[i]);
	
			    if(v.equals(sq_tvs[i])==true){
			    	// Only a cell with a bird can be picked up; the flood fill then marks every
			    	// empty cell connected to it through empty neighbours.
			    	if(sq_tvs_text[i].equals("1")){
						
			    	Log.d(TAG, "onTouch" + i);
					sq_selected_number_b=i;
					sq_selected_number_e_pre=i;
					
					CheckAroundSQAvailable(sq_selected_number_b);
					
					// Empty cells the bird cannot reach get the blocked background.
					for(int j=0;j<sq_tvs.length;j++){
						if(sq_tvs_text[j].equals("0"))
							sq_tvs[j].setBackgroundResource(R.drawable.sq_block);
					}
					
					// Finds the held bird's pattern index so the drag can show its pressed image.
					for(int j=0;j<sq_pattern_images.length;j++){
						if(sq_grid_images[i]==sq_pattern_images[j]){
			               selected_sq_pattern_number=j;
			            }
					}
					Animation animation = AnimationUtils.loadAnimation(Main.this, R.anim.gradually12);
					sq_tvs[i].clearAnimation();
					sq_tvs[i].startAnimation(animation);
					
					playSounds( R.raw.sound05 );
			    	}
				 }
			}
		}
		
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			if(sq_selected_number_b<0) return true;
			
			Log.d(TAG, "Move" + event.getRawX() + " " + event.getRawY());
			// Raw coordinates are screen-based, which matches getLocationOnScreen. A point on a
			// shared edge matches both cells, and the higher index wins because the loop
			// continues.
			int moveX=(int) event.getRawX();
			int moveY=(int) event.getRawY();
			for(int i=0;i<sq_tvs.length;i++){
				if(moveX>=sq_locations[i][0] 
				   && moveX<=(sq_locations[i][0]+sq_tvs[i].getWidth()) 
				   && moveY>=sq_locations[i][1]
				   && moveY<=(sq_locations[i][1]+sq_tvs[i].getHeight())){
					sq_selected_number_e=i;
					
					// On entering a new cell, the previous cell loses its pressed image if it was
					// reachable and the new cell gets it if reachable; the sound tells a reachable
					// cell from an unreachable one.
					if(sq_selected_number_e_pre!=sq_selected_number_e){
					   if(sq_tvs_text[sq_selected_number_e_pre].equals("2")){
						  sq_tvs[sq_selected_number_e_pre].setBackgroundResource(R.drawable.sq_blank); 
					   }
					    	
					   sq_selected_number_e_pre=sq_selected_number_e;
					   if(sq_tvs_text[sq_selected_number_e_pre].equals("2")){
					       sq_tvs[sq_selected_number_e_pre].setBackgroundResource(sq_pattern_images_press[selected_sq_pattern_number]);
					   }
					   
					   if(sq_tvs_text[sq_selected_number_e].equals("2")){
					      playSounds( R.raw.sound05 );
					   }else{
					      playSounds( R.raw.sound08 );
					   }
					}
					
					Log.d(TAG, "Move To " + i);
			    }
			}
			return true;
		}
		
		return true;
	}
	
	protected void onResume(){
		super.onResume();
		// The sun and app-check loops start only on the first resume; repeated posting would run
		// duplicate loops.
		if(activity_start_first_time==true){
			activity_start_first_time=false;
			showsun_handler.postDelayed(showsun_runnable, 3000); 
			showmenuapp_handler.postDelayed(showmenuapp_runnable, 1000); 
		}
				
		// With ads blocked, the bottom layout takes the banner's place, and spacelayout2 also
		// shows on screens wider than 480.
		if(adblock==1){
		  LinearLayout layout = (LinearLayout) findViewById(R.id.admainLayout);
		  layout.setVisibility(LinearLayout.GONE);
		  
		  LinearLayout bottomlayout = (LinearLayout)findViewById(R.id.bottomLayout);
		  bottomlayout.setVisibility(LinearLayout.VISIBLE);
		  
		  if(screenWidth>480){
		      LinearLayout spacelayout2 =(LinearLayout)findViewById(R.id.spacelayout2);
		      spacelayout2.setVisibility(LinearLayout.VISIBLE);
		  }
		}
		
        // The skin may have changed while the Activity was paused, or through the skin button,
        // which calls onResume directly.
        diamonds_no = settings_info.getInt(DiamondsNo, 0);
        
        // remember which pattern each occupied cell shows, then redraw it with the selected skin
        int[] sq_grid_images_number = new int[49];
        for(int i=0;i<49;i++){
        	sq_grid_images_number[i]=-1;
        	for(int j=0;j<5;j++){
        		// Cells are matched against the old skin arrays before those arrays are
        		// overwritten below; -1 marks a cell with no bird.
        		if(sq_grid_images[i]==sq_pattern_images[j] && sq_tvs_text[i].equals("1") ){
        			sq_grid_images_number[i]=j;     			
        		}
        	}
        }
	        
        for(int i=0;i<5;i++){
			if(diamonds_no==0){
				sq_pattern_images[i]= sq_pattern_images_1[i];
				sq_pattern_images_press[i] = sq_pattern_images_1_press[i];
			}
			if(diamonds_no==1){
				sq_pattern_images[i]= sq_pattern_images_2[i];
				sq_pattern_images_press[i] = sq_pattern_images_2_press[i];
			}		
		}
        
        for(int i=0;i<49;i++){
        	if(sq_grid_images_number[i]>-1){
        	     // Each bird keeps its pattern index and takes that index's image in the new skin.
        	     sq_grid_images[i]=sq_pattern_images[sq_grid_images_number[i]];     		
        	     sq_tvs[i].setBackgroundResource(sq_grid_images[i]);
        	}
        }
			
		// The previews still hold the old skin's images, so they are picked again, which also
		// makes them new random birds.
		if(diamonds_changed==true){
			diamonds_changed=false;
			RandomPickSQPatterns(next_sq_number);
		}
		
		// Returning from the store after rating moves straight to the next level with the stored
		// next-level extras.
		if(userrate_playstore==true){
			finish();
        	Intent intent1 = new Intent( Main.this, Main.class);
        	Bundle parabundle = new Bundle();
        	parabundle.putInt("main_level", next_main_level);
        	parabundle.putInt("main_sublevel", next_sub_level);
        	parabundle.putInt("next_sq_number", next_next_sq_number);
        	parabundle.putInt("sq_line_limit_number", next_sq_line_limit_number);
        	parabundle.putInt("sq_line_number_to_next_level", next_sq_line_number_to_next_level);
        	parabundle.putInt("previous_stars_number", next_previous_stars_number);
        	intent1.putExtras(parabundle);
        	startActivity(intent1);
		}
		
	}

	// marks every empty cell reachable from sq_number as a possible target ("2")
	private void CheckAroundSQAvailable(int sq_number) {
		int left_sq_number = sq_number - 1;
		int right_sq_number = sq_number + 1;
		int top_sq_number = sq_number - 7;
		int bottom_sq_number = sq_number + 7;
		
		// The edge checks prevent row wrap-around: column 0 has no left neighbour and column 6 has
		// no right one. Recursion enters only cells still marked "0", so each cell is marked once
		// and the depth is at most 48.
		if(sq_number%7==0) left_sq_number=-1;
		if(sq_number%7==6) right_sq_number=-1;
		if(top_sq_number < 0) top_sq_number=-1;
		if(bottom_sq_number > 48) bottom_sq_number = -1;
		
		if(left_sq_number>=0 && sq_tvs_text[left_sq_number].equals("0")){
		   sq_tvs_text[left_sq_number]="2";
		   CheckAroundSQAvailable(left_sq_number);
		}
		if(right_sq_number>=0 && sq_tvs_text[right_sq_number].equals("0")){
		   sq_tvs_text[right_sq_number]="2";
		   CheckAroundSQAvailable(right_sq_number);
		}
		if(top_sq_number>=0 && sq_tvs_text[top_sq_number].equals("0")){
		   sq_tvs_text[top_sq_number]="2";
		   CheckAroundSQAvailable(top_sq_number);
		}
		if(bottom_sq_number>=0 && sq_tvs_text[bottom_sq_number].equals("0")){
		   sq_tvs_text[bottom_sq_number]="2";
		   CheckAroundSQAvailable(bottom_sq_number);
		}

		
	}

	
	/**
	 * Places sq_number birds from next_sq_patterns on random empty cells, capped at the number of
	 * empty cells, and tests each bird for runs as it lands. It stops early and posts the cleared
	 * menu if the line target is reached.
	 */
	void RandomFillSQ(int sq_number){	
		ArrayList<Integer> all_available_sq_numbers = new ArrayList<Integer>();
		for(int i=0;i<sq_tvs.length;i++){
			if(sq_tvs_text[i].equals("0"))
				all_available_sq_numbers.add(i);
		}
		
		int fill_number = sq_number;
		if(sq_number > all_available_sq_numbers.size()) fill_number =  all_available_sq_numbers.size();
		
		// main_level - 1 selects one of the six spawn sounds.
		playSounds( sq_pattern_appear_sounds[main_level - 1] );
		
		for(int i=0;i<fill_number;i++){
			// Each bird uses a new Random seeded from the clock plus i*1000.
			Random temp_random = new Random(i * 1000 + System.currentTimeMillis() );
			int temp_no = temp_random.nextInt(all_available_sq_numbers.size());
			
			sq_tvs[all_available_sq_numbers.get(temp_no)].setBackgroundResource(next_sq_patterns[i]);
			sq_tvs_text[all_available_sq_numbers.get(temp_no)]="1";			
			sq_grid_images[all_available_sq_numbers.get(temp_no)]=next_sq_patterns[i];
			
			Animation animation = AnimationUtils.loadAnimation(Main.this, sq_pattern_appear_animation[i]);
			sq_tvs[all_available_sq_numbers.get(temp_no)].startAnimation(animation);
			
			// A bird that lands can complete a line by itself.
			EraseSQPatterns(all_available_sq_numbers.get(temp_no), sq_line_limit_number, false);
			// Removing the used index keeps two birds off the same cell.
			all_available_sq_numbers.remove(temp_no);
			
			// Setting forbidden_time here also stops onTouch from posting the menu a second time.
			if(sq_erased_line_number >= sq_line_number_to_next_level){
				 show_menu_option=3;
				 forbidden_time=true;
  	         	 showmenu_handler.postDelayed(showmenu_runnable, 1000); 
				break;
			}
		}
	}
	
	void RandomPickSQPatterns(final int sq_number){   

	// Chooses sq_number random birds from the active skin for the next turn and shows them in the
	// preview slots; sq_number must not exceed the six slots.
	next_sq_patterns=new int[sq_number];	
	for(int i=0;i<sq_number;i++){
		Random temp_random = new Random(i * 1000 + System.currentTimeMillis() );
		int temp_no = temp_random.nextInt(sq_pattern_images.length);
		          	 
		next_sq_patterns[i] = sq_pattern_images[temp_no];
		next_sq_tvs[i].setImageResource(sq_pattern_images[temp_no]);	
		Animation animation = AnimationUtils.loadAnimation(Main.this, sq_pattern_appear_animation[i]);
		next_sq_tvs[i].setAnimation(animation);
	}	
}	
	
	private boolean EraseSQPatterns(int sq_number, int sq_line_number, boolean repeatable) {
		// Column of the start cell, which the diagonal loops use to reject cells that wrapped to
		// another row.
		int temp_sg_line_x = sq_number%7;
		boolean erased=false;			
		
		// Runs are tested in a fixed order (horizontal, vertical, rising diagonal, falling
		// diagonal), and only the first one at least sq_line_number long is erased, so one call
		// erases at most one line.
		sg_line_pattern_number=1;
		sg_line_grids = new int[7];
		sg_line_grids[sg_line_pattern_number-1] = sq_number;
		
		sq_repeatable_fill=repeatable;
		
		// horizontal line
		for(int i=0;i < sq_number%7;i++){
			// Walks left while each cell equals its right neighbour, taking at most col steps so
			// the walk stays in the row. Example: a bird at 16 (row 2, column 2) with equal birds
			// at 15, 17 and 18 gives a run of 4.
			if(sq_grid_images[sq_number - i -1] == sq_grid_images[sq_number -i]){
				sg_line_pattern_number = sg_line_pattern_number +  1;
				sg_line_grids[sg_line_pattern_number - 1] = sq_number - i -1;
			}else{
				break;
			}
		}
		
		// Then walks right, taking at most 6 - col steps.
		for(int i=0;i< 6 - sq_number%7;i++){
			if(sq_grid_images[sq_number + i +1] == sq_grid_images[sq_number + i]){
				sg_line_pattern_number = sg_line_pattern_number +  1;
				sg_line_grids[sg_line_pattern_number - 1] = sq_number + i +1;
			}else{
				break;
			}
		}
		
		// Erasing sets the cells to "0" and their image ids to sq_blank at once, but the views
		// keep the bird until the fade and showerase_runnable 1 s later.
		if(sg_line_pattern_number >= sq_line_number){
			
			for(int i=0;i<sg_line_pattern_number;i++){
				sq_tvs_text[sg_line_grids[i]]="0";
				
				Animation animation = AnimationUtils.loadAnimation(Main.this, R.anim.gradually15);
				sq_tvs[sg_line_grids[i]].startAnimation(animation);
	        	sq_grid_images[sg_line_grids[i]]=R.drawable.sq_blank;

			}	
			sq_erased_line_number=sq_erased_line_number+1;
			
			erased=true;	
			
			showerase_handler.postDelayed(showerase_runnable, 1000); 	
			
			playSound( 3, 0 );
			
			// Star rule: a run longer than the minimum, or a second erase in a row, earns a star,
			// up to 5. With a minimum of 3, a run of 3 after a move that erased nothing gives a
			// streak of 1 and no star; another erase on the next move gives a streak of 2, earns a
			// star and resets the streak.
			sq_erased_line_continued_number=sq_erased_line_continued_number+1;
			
			if(sg_line_pattern_number>sq_line_number || sq_erased_line_continued_number>1){
				
				if(sq_erased_line_continued_number>1){
				    sq_erased_line_continued_number=0;
				}
				
				if(stars_number < 5){
					stars_number=stars_number+1;
					Animation animation1 = AnimationUtils.loadAnimation(Main.this, R.anim.gradually13);
					startvs[stars_number-1].setBackgroundResource(levels_star_image[main_level-1]);
					startvs[stars_number-1].startAnimation(animation1);
					
					playSound( 4, 0 );
				}
			}
			
		}else{
		
		// vertical line
		sg_line_pattern_number=1;
		sg_line_grids = new int[7];
		sg_line_grids[sg_line_pattern_number-1] = sq_number;
		
		// Walks up one row per step, comparing each cell with the one below it; steps that go
		// above row 0 are skipped.
		for(int i=1;i<7;i++){
			if((sq_number - i*7)<0) continue;
			if(sq_grid_images[sq_number - i*7] == sq_grid_images[sq_number - i*7 + 7] ){
				sg_line_pattern_number=sg_line_pattern_number+1;
				sg_line_grids[sg_line_pattern_number-1] =  sq_number - i*7;
				continue;
			}else{
				break;
			}
		}
		
		// Then walks down, skipping indices past 48.
		for(int i=1;i<7;i++){
			if((sq_number + i*7)>48) continue;
			if(sq_grid_images[sq_number + i*7] == sq_grid_images[sq_number + i*7 - 7] ){
				sg_line_pattern_number=sg_line_pattern_number+1;
				sg_line_grids[sg_line_pattern_number-1] =  sq_number + i*7;
				continue;
			}else{
				break;
			}
		}
		
	    if(sg_line_pattern_number >= sq_line_number){
		
		  for(int i=0;i<sg_line_pattern_number;i++){
			sq_tvs_text[sg_line_grids[i]]="0";
			
			Animation animation = AnimationUtils.loadAnimation(Main.this, R.anim.gradually15);
			sq_tvs[sg_line_grids[i]].startAnimation(animation);
	        sq_grid_images[sg_line_grids[i]]=R.drawable.sq_blank;	
		  }		
		  sq_erased_line_number=sq_erased_line_number+1;
		
		  showerase_handler.postDelayed(showerase_runnable, 1000); 
		  
		  playSound( 3, 0 );
		  
		  sq_erased_line_continued_number=sq_erased_line_continued_number+1;
			
		  // Uses the same star rule as the horizontal case.
		  if(sg_line_pattern_number>sq_line_number || sq_erased_line_continued_number>1){
			
			if(sq_erased_line_continued_number>1){
			    sq_erased_line_continued_number=0;
			}
			
			if(stars_number < 5){
				stars_number=stars_number+1;
				Animation animation1 = AnimationUtils.loadAnimation(Main.this, R.anim.gradually13);
				startvs[stars_number-1].setBackgroundResource(levels_star_image[main_level-1]);
				startvs[stars_number-1].startAnimation(animation1);
				
				playSound( 4, 0 );
			}
		   }
		
		  erased=true;    			  
	    }else{	
		
		// diagonal from lower left to upper right
		int maxnum=0;
		sg_line_pattern_number=1;
		sg_line_grids = new int[7];
		sg_line_grids[sg_line_pattern_number-1] = sq_number;
		
		// Rising diagonal: up-right cells are sq - 6i, for at most 6 - col steps. A step whose
		// column is not right of the start, or whose index is negative, is skipped. Each cell is
		// compared with the start cell. Example: start 30 (row 4, column 2) checks 24, 18, 12 and
		// 6.
		maxnum=7-sq_number%7;
		for(int i=1;i<maxnum;i++){
			if((sq_number-i*7+i)%7 > temp_sg_line_x && (sq_number-i*7+i)>=0){
				 if(sq_grid_images[sq_number-i*7+i] == sq_grid_images[i*7+(sq_number-i*7+i)-i]){
				
					sg_line_pattern_number=sg_line_pattern_number+1;
					sg_line_grids[sg_line_pattern_number-1] =  sq_number - i*7 + i;
				}else{
					break;
				}
			}
		}
		
		// Down-left cells are sq + 6i, for up to col steps, kept only when their column is left of
		// the start and the index is below 49.
		maxnum=sq_number%7;
		for(int i=1;i<maxnum+1;i++){
		   if( (sq_number +i*7-i)%7 < temp_sg_line_x  &&  (sq_number +i*7-i)<49 ){
		       if(sq_grid_images[sq_number +i*7-i] == sq_grid_images[(sq_number +i*7-i)-i*7+i]){
				
					sg_line_pattern_number=sg_line_pattern_number+1;
					sg_line_grids[sg_line_pattern_number-1] = sq_number +i*7-i;
				}else{
					break;
				}
		   	}
		}
		
		
		if(sg_line_pattern_number >= sq_line_number){
			
			  for(int i=0;i<sg_line_pattern_number;i++){
				sq_tvs_text[sg_line_grids[i]]="0";
				
				Animation animation = AnimationUtils.loadAnimation(Main.this, R.anim.gradually15);
				sq_tvs[sg_line_grids[i]].startAnimation(animation);
		        sq_grid_images[sg_line_grids[i]]=R.drawable.sq_blank;	
		      }		
			  sq_erased_line_number=sq_erased_line_number+1;
			
			  showerase_handler.postDelayed(showerase_runnable, 1000); 	
			  
			  playSound( 3, 0 );
			  
			  sq_erased_line_continued_number=sq_erased_line_continued_number+1;
				
			  if(sg_line_pattern_number>sq_line_number || sq_erased_line_continued_number>1){
					
					if(sq_erased_line_continued_number>1){
					    sq_erased_line_continued_number=0;
					}
					
					if(stars_number < 5){
						stars_number=stars_number+1;
						Animation animation1 = AnimationUtils.loadAnimation(Main.this, R.anim.gradually13);
						startvs[stars_number-1].setBackgroundResource(levels_star_image[main_level-1]);
						startvs[stars_number-1].startAnimation(animation1);
						
						playSound( 4, 0 );
				   }
				}
			  erased=true;    			  
		}else{
		
		// diagonal from upper left to lower right
		sg_line_pattern_number=1;
		sg_line_grids = new int[7];
		sg_line_grids[sg_line_pattern_number-1] = sq_number;
		
		// Falling diagonal: up-left cells are sq - 8i and down-right cells sq + 8i. Example: start
		// 24 (row 3, column 3) checks 16, 8 and 0, then 32, 40 and 48; 56 is rejected.
		maxnum=sq_number%7;
		for(int i=1;i<maxnum+1;i++){
			if((sq_number-i*7-i)%7 < temp_sg_line_x && (sq_number-i*7-i)>=0){
				 if(sq_grid_images[sq_number-i*7-i] == sq_grid_images[i*7+(sq_number-i*7-i)+i]){
				
					sg_line_pattern_number=sg_line_pattern_number+1;
					sg_line_grids[sg_line_pattern_number-1] =  sq_number - i*7 -i;
				}else{
					break;
				}
			}
		}
		
		maxnum=7-sq_number%7;
		for(int i=1;i<maxnum+1;i++){
		   if( (sq_number +i*7+i)%7 > temp_sg_line_x  &&  (sq_number +i*7+i)<49 ){
		       if(sq_grid_images[sq_number +i*7+i] == sq_grid_images[(sq_number +i*7+i)-i*7-i]){
				
					sg_line_pattern_number=sg_line_pattern_number+1;
					sg_line_grids[sg_line_pattern_number-1] = sq_number +i*7+i;
				}else{
					break;
				}
		   	}
		}
		
		if(sg_line_pattern_number >= sq_line_number){
			
			for(int i=0;i<sg_line_pattern_number;i++){
				sq_tvs_text[sg_line_grids[i]]="0";
				
				Animation animation = AnimationUtils.loadAnimation(Main.this, R.anim.gradually15);
				sq_tvs[sg_line_grids[i]].startAnimation(animation);
		        sq_grid_images[sg_line_grids[i]]=R.drawable.sq_blank;	
			}		
			sq_erased_line_number=sq_erased_line_number+1;
			
			showerase_handler.postDelayed(showerase_runnable, 1000); 	
			
			playSound( 3, 0 );
			
			sq_erased_line_continued_number=sq_erased_line_continued_number+1;
				
			if(sg_line_pattern_number>sq_line_number || sq_erased_line_continued_number>1){
					
					if(sq_erased_line_continued_number>1){
					    sq_erased_line_continued_number=0;
					}
					
					if(stars_number < 5){
						stars_number=stars_number+1;
						Animation animation1 = AnimationUtils.loadAnimation(Main.this, R.anim.gradually13);
						startvs[stars_number-1].setBackgroundResource(levels_star_image[main_level-1]);
						startvs[stars_number-1].startAnimation(animation1);
						
						playSound( 4, 0 );
				   }
				}
			erased=true;    			  

		}else{
		  // No direction produced a line, so the board is checked for being full.
		  CheckSQFull();
		  erased=false;
		}				
	  }				 
    }
  }
		return erased;
  }
	
	
	/**
	 * Adds up the cell states. Once the marks are cleared, as onTouch does before testing runs,
	 * the sum reaches 49 only when every cell holds "1"; a full board then shows the failed menu
	 * (option 2) after 800 ms.
	 */
	private void CheckSQFull() {
		int fullscore=0;
		for(int i=0;i<sq_tvs.length;i++){
			fullscore += Integer.parseInt(sq_tvs_text[i]); 
		}
		if(fullscore == sq_tvs.length){
			 Log.d(TAG, "Full");
	         show_menu_option=2;
	
	         showmenu_handler.postDelayed(showmenu_runnable, 800); 
		}
		
		Log.d(TAG, "Not Full");
	}




	/**
	 * Stops the two self-reposting loops and frees the media players; adView exists only when
	 * adblock was 0.
	 */
	public void onDestroy(){
		super.onDestroy();
		showsun_handler.removeCallbacks(showsun_runnable);
		showmenuapp_handler.removeCallbacks(showmenuapp_runnable);

       if(adblock==0){
		   adView.destroy();
        }
       if(mMediaPlayer!=null){
           mMediaPlayer.release();
           mMediaPlayer = null;
       }
       soundPool.release();
	}

	
	/**
	 * Removes up to next_sq_number random birds, but only when more birds than that are on the
	 * board and fewer than three magics were used in this level. Example: with 3 birds per turn,
	 * 10 birds on the board lose 3, while 3 or fewer on the board make the magic fail.
	 */
	private boolean MagicDeal() {
		ArrayList<Integer> temp_patterns = new ArrayList<Integer>();
		showmagic_patterns = new ArrayList<Integer>();
		
		for(int i=0;i<sq_tvs.length;i++){
			if(sq_tvs_text[i].equals("1")){
				temp_patterns.add(i);
			}
		}
		
		int max_magic_pattern = temp_patterns.size();
		
		boolean success=false;
		
		if( magic_usage_times_number == 3 ){
			playSounds( R.raw.sound11 );
			return success;
		}
		
		if( max_magic_pattern <= next_sq_number){
			playSounds( R.raw.sound11 );
			return success;		
		}
		
		if(max_magic_pattern > next_sq_number){
		   max_magic_pattern = next_sq_number;
	    }
		
		for(int i=0;i<max_magic_pattern;i++){
			Random temp_random = new Random(i * 1000 + System.currentTimeMillis() );
			// A chosen index is removed from temp_patterns below, so the same bird is never picked
			// twice.
			int temp_no = temp_random.nextInt(temp_patterns.size());
			
			int temp_i = temp_patterns.get(temp_no);
			showmagic_patterns.add(temp_i);
			sq_tvs[ temp_i ].setImageResource( R.drawable.magic_star );
			
		    Animation animation = AnimationUtils.loadAnimation(Main.this, R.anim.gradually_magic);
			sq_tvs[temp_i].setAnimation(animation);
			
			sq_tvs_text[temp_i]="0";
			sq_grid_images[temp_i]=R.drawable.sq_blank;
			
			temp_patterns.remove(temp_no);
		}
		
		// On success, one magic is spent and saved, input is blocked, and the star animation (50
		// ms) and the cleanup (1800 ms) are posted.
		if(max_magic_pattern > 0){	
	       success = true;
		   magic_usage_times_number=magic_usage_times_number+1;
		   total_magics_number=total_magics_number-1;
		   magicnumbertv.setText(total_magics_number+"");
		
		   forbidden_time=true;
		   playSounds( R.raw.sound51 );
		   showmagic_rotate_handler.postDelayed(showmagic_rotate_runnable, 50); 
		   showmagic_handler.postDelayed(showmagic_runnable, 1800); 
		   
		   settings_info.edit().putInt(Magics_Number, total_magics_number).commit();
		
		   // With no magics left, hat 1 shows the blank image.
		   if(total_magics_number==0){
			  magicbtn1.setBackgroundResource(R.drawable.magic_hat_blank); 
		   }
		}
		
		return success;
	}
	
	private void ShowMagicMenu() {
		// The dialog shows the magics owned; its first button opens the billing menu and the
		// second only closes it.
		final AlertDialog dlg= new AlertDialog.Builder(this).create();
    	dlg.show();
    	
    	Window window = dlg.getWindow();
    	window.setContentView(R.layout.magic_menu);
        TextView magicnumbertv = (TextView)window.findViewById(R.id.magicnumbertv);
    	magicnumbertv.setText(total_magics_number+"");
    	
    	Button playmenubtn1 = (Button)window.findViewById(R.id.playmenubtn1);
    	Button playmenubtn2 = (Button)window.findViewById(R.id.playmenubtn2);
    	
        playmenubtn1.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
		        playSounds( R.raw.sound02 );
				dlg.cancel();
				
				switch(v.getId()) {
                case R.id.playmenubtn1:
                	 ShowBillingMenu();
                	 break;                 
                 }		
			}				
    	});
        
        playmenubtn2.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				playSounds( R.raw.sound02 );
				dlg.cancel();
			}				
    	});
        
	}
	
	
	 private void ShowBillingMenu() {
	    	// The dialog shows the magic count and the store buttons; the skin switch button
	    	// appears only when premium_diamonds_gain is 1.
	    	final AlertDialog dlg= new AlertDialog.Builder(this).create();
	    	dlg.show();
	    	
	    	Window window = dlg.getWindow();
	    	window.setContentView(R.layout.billing_menu);
	        TextView magicnumbertv = (TextView)window.findViewById(R.id.magicnumbertv);
	    	magicnumbertv.setText(total_magics_number+"");
	    	
	    	Button magics50btn = (Button)window.findViewById(R.id.magics50btn);
	    	Button magics100btn = (Button)window.findViewById(R.id.magics100btn);
	    	Button magics200btn = (Button)window.findViewById(R.id.magics200btn);
	    	
	    	Button premiumdiamondsbtn = (Button)window.findViewById(R.id.premiumdiamondsbtn);
	        Button changediamondsbtn = (Button)window.findViewById(R.id.changediamondsbtn);
	        
	        Button removeadbtn = (Button)window.findViewById(R.id.removeadbtn);
	        
	        Button playbtn = (Button)window.findViewById(R.id.playbtn);
	        Button freemagicbtn = (Button)window.findViewById(R.id.freemagicbtn);
	        
	        
	        int app_install1 = settings_info.getInt( MenuAppsPackage[0], 0 );
	        int app_install2 = settings_info.getInt( MenuAppsPackage[1], 0 );
	        if( app_install1==1 && app_install2==1  ){
	  	       freemagicbtn.setVisibility(View.GONE);
	        }
	        freemagicbtn.setVisibility(View.GONE);
	        
	        
	        // With ads already blocked, the remove-ads button is hidden.
	        if(adblock==1){
	  	       removeadbtn.setVisibility(View.GONE);
	        }
	    	
	    	if(premium_diamonds_gain==1){
		        premiumdiamondsbtn.setVisibility(View.GONE);
	        
		    	changediamondsbtn.setVisibility(View.VISIBLE);
	    
	        
        // The switch button shows both skin icons, with their sides swapped according to the
        // current skin.
        if(diamonds_no==1){
	        Drawable hicon = getIconDrawable( R.drawable.diamond_pattern_1 );
	        Drawable hicon2 = getIconDrawable( R.drawable.diamond_pattern_2 );
	        
	        hicon.setBounds(0, 0, hicon.getMinimumWidth(), hicon.getMinimumHeight());
	        hicon2.setBounds(0, 0, hicon2.getMinimumWidth(), hicon2.getMinimumHeight());
	        changediamondsbtn.setCompoundDrawablesWithIntrinsicBounds(hicon, null, hicon2, null);	        
	        }else{
	        Drawable hicon = getIconDrawable( R.drawable.diamond_pattern_2 );
	        Drawable hicon2 = getIconDrawable( R.drawable.diamond_pattern_1 );
	        hicon.setBounds(0, 0, hicon.getMinimumWidth(), hicon.getMinimumHeight());
	        hicon2.setBounds(0, 0, hicon2.getMinimumWidth(), hicon2.getMinimumHeight());
	        changediamondsbtn.setCompoundDrawablesWithIntrinsicBounds(hicon, null, hicon2, null);	        
	        }
	    	
	    	}
	    	
	        freemagicbtn.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					dlg.cancel();
					
					String appStr = MenuAppsPackage[0];
					if( settings_info.getInt( MenuAppsPackage[0], 0 ) == 1  ){
						appStr=MenuAppsPackage[1];
					}
					
					String applink = "market://details?id="+appStr;
					Uri uri = Uri.parse(applink);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					try { startActivity(it); } catch (ActivityNotFoundException e) { }
				}				
	    	});
	        
	    	// Toggles the skin, saves it, flags the previews for re-picking and calls onResume
	    	// directly, which redraws the board in the new skin.
	    	changediamondsbtn.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					dlg.cancel();

			        if(diamonds_no==1){
			        	diamonds_no=0;
			        }else{
                        diamonds_no=1;
					}
			        diamonds_changed=true;
	                settings_info.edit().putInt(DiamondsNo, diamonds_no).commit();
	                
	                playSounds( R.raw.sound09 );
	                Main.this.onResume();
				}				
	    	});
	    	
	    	
	        playbtn.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					playSounds( R.raw.sound02 );
					dlg.cancel();
				}				
	    	});
	    	
	    	
	    	// Each purchase button plays the click sound and closes the dialog.
	    	magics50btn.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
			        playSounds( R.raw.sound02 );
					dlg.cancel();
				}				
	    	});
	        
	        magics100btn.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					playSounds( R.raw.sound02 );
					dlg.cancel();
				}				
	    	});
	        
	        magics200btn.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					playSounds( R.raw.sound02 );
					dlg.cancel();
				}				
	    	});
	        
	        removeadbtn.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					playSounds( R.raw.sound02 );
					dlg.cancel();
				}				
	    	});
	        
	        premiumdiamondsbtn.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					playSounds( R.raw.sound02 );
					dlg.cancel();
				}				
	    	});

	 }


	

	private void ShowTargetMenuLevel(int leveloption) {
		// Non-cancelable intro dialog for the level: the layout depends on the main level (1-6),
		// and it shows the line target and one star-magic panel chosen by how often the level was
		// cleared.
		final AlertDialog dlg= new AlertDialog.Builder(this).create();
		dlg.setCancelable(false);
    	dlg.show();
    	
    	Window window = dlg.getWindow();
    	int[] menu_layout=new int[]{
    	   R.layout.target_menu_1,
    	   R.layout.target_menu_2,
    	   R.layout.target_menu_3,
    	   R.layout.target_menu_4,
    	   R.layout.target_menu_5,
    	   R.layout.target_menu_6	
    	};
    	window.setContentView(menu_layout[leveloption-1]);
    	
    	TextView menutv = (TextView)window.findViewById(R.id.menutv);
    	TextView menulinestv = (TextView)window.findViewById(R.id.menulinestv);
    	
    	LinearLayout[] starmagiclayout=new LinearLayout[3];
    	// Level 1 has two panels and the other levels three; a play count beyond the panels shows
    	// none.
    	if(leveloption > 1){
    	      starmagiclayout[0] = (LinearLayout)window.findViewById(R.id.starmagiclayout1);
    	      starmagiclayout[1] = (LinearLayout)window.findViewById(R.id.starmagiclayout2);
    	      starmagiclayout[2] = (LinearLayout)window.findViewById(R.id.starmagiclayout3);
    	      
    	      if(level_play_times < 3){
    	          starmagiclayout[level_play_times].setVisibility(View.VISIBLE);
    	      }
    	}else{
      	      starmagiclayout[0] = (LinearLayout)window.findViewById(R.id.starmagiclayout1);
      	      starmagiclayout[1] = (LinearLayout)window.findViewById(R.id.starmagiclayout2);
      	      
      	      if(level_play_times < 2){
    	          starmagiclayout[level_play_times].setVisibility(View.VISIBLE);
    	      }
    	}
   	 
    	Typeface fonttype=Typeface.createFromAsset(getAssets(), "fonts/justusitalic.ttf");
    	menutv.setTypeface(fonttype);
    	menulinestv.setText(sq_line_number_to_next_level+"");
    	
    	Button playmenubtn3 = (Button)window.findViewById(R.id.playmenubtn3);
    	
    	playmenubtn3.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				playSounds( R.raw.sound02 );
				dlg.cancel();
			}				
    	});
    	
	}
	
    private void ShowPlayMenu(final int menu_option) {
    	// Non-cancelable menu for pause (1), board full (2) or level cleared (3). It shows lines
    	// done over the target and the stars earned, and its buttons quit, replay or continue.
    	final AlertDialog dlg= new AlertDialog.Builder(this).create();
    	dlg.setCancelable(false);
    	dlg.show();
    	
    	Window window = dlg.getWindow();
    	window.setContentView(R.layout.play_menu);
    	
    	TextView menutv = (TextView)window.findViewById(R.id.menutv);
    	TextView menulinestv = (TextView)window.findViewById(R.id.menulinestv);
    	
    	Typeface fonttype=Typeface.createFromAsset(getAssets(), "fonts/justusitalic.ttf");
    	menutv.setTypeface(fonttype);
    	// menu_option must be 1-3 to index menu_options.
    	menutv.setText(menu_options[menu_option-1]);
    	
    	menulinestv.setText(sq_erased_line_number +"/"+ sq_line_number_to_next_level );
    	
    	TextView startv1 = (TextView)window.findViewById(R.id.startv1);
    	TextView startv2 = (TextView)window.findViewById(R.id.startv2);
    	TextView startv3 = (TextView)window.findViewById(R.id.startv3);
    	TextView startv4 = (TextView)window.findViewById(R.id.startv4);
    	TextView startv5 = (TextView)window.findViewById(R.id.startv5);
    	
    	TextView[] moremagictv=new TextView[3];
    	moremagictv[0] = (TextView)window.findViewById(R.id.moremagic1tv);
    	moremagictv[1] = (TextView)window.findViewById(R.id.moremagic2tv);
    	moremagictv[2] = (TextView)window.findViewById(R.id.moremagic3tv);
    	
    	Button playmenubtn1 = (Button)window.findViewById(R.id.playmenubtn1);
    	Button playmenubtn2 = (Button)window.findViewById(R.id.playmenubtn2);
    	Button playmenubtn3 = (Button)window.findViewById(R.id.playmenubtn3);
    	
    	Button btnmenuapp = (Button)window.findViewById(R.id.btnmenuapp);
    	btnmenuapp.setTypeface(fonttype);
    	Random temp_random = new Random(System.currentTimeMillis());
        final int app_no = temp_random.nextInt(2);
    	int tempstatus2 = settings_info.getInt(MenuAppsPackage[app_no], 0);
        if(isRunApp(MenuAppsPackage[app_no])==true || tempstatus2==1 ){
        	btnmenuapp.setVisibility(View.GONE);
        }else{
        	btnmenuapp.setText(MenuAppsName[app_no]);	
			Drawable hicon = getIconDrawable(MenuAppsImages[app_no]);
			hicon.setBounds(0, 0, hicon.getMinimumWidth(), hicon.getMinimumHeight());
			btnmenuapp.setCompoundDrawablesWithIntrinsicBounds(hicon, null, null, null);	
        }
    	
        
        btnmenuapp.setVisibility(View.GONE);
        
    	// A failed level has no continue button.
    	if(menu_option==2){
    		playSounds( R.raw.sound44 );
    		playmenubtn3.setVisibility(View.GONE);
    	}
    	
    	if(menu_option==3){
    		
    		playSounds( R.raw.sound13 );
    		playmenubtn3.setBackgroundResource(R.drawable.next_play_select);
    		
    		// Level 6-16 has no next-level button.
    		if(main_level == 6 && main_sublevel == 16){
    			playmenubtn3.setVisibility(View.GONE); 
    		}
    		
    		// Each clear counts as a play and is saved for this level.
    		level_play_times = level_play_times + 1;
    		
    		settings_info.edit().putInt(Level_Play_Times + main_level + main_sublevel , level_play_times ).commit();
    		
    		// Bonus magics are the stars minus the level's allowance minus earlier clears, at most
    		// 3. Example: main level 2 (allowance 2) with 5 stars gives 3 on the first clear and 2
    		// on the second; a result of zero or less gives none.
    		int winmagicsnumber = stars_number - magic_stars_start_number[main_level-1] - ( level_play_times - 1 );
    		if(winmagicsnumber>3){
    			winmagicsnumber = 3;
    		}
    		
    		for( int i=0; i< winmagicsnumber; i++ ){
    		   moremagictv[i].setVisibility(View.VISIBLE);
    		   moremagictv[i].clearAnimation();
			   Animation animation = AnimationUtils.loadAnimation(Main.this, R.anim.gradually17);
			   moremagictv[i].startAnimation(animation);
    		}
    		
    		if(winmagicsnumber>0){
       		   total_magics_number = total_magics_number  + winmagicsnumber;
    		   magicnumbertv.setText(total_magics_number+"");
    		   settings_info.edit().putInt(Magics_Number, total_magics_number).commit();
    		}
    		
    		
    	}
    	
    	// This cascade of tests fills the first stars_number star views.
    	if(stars_number>4){
    		startv1.setBackgroundResource(levels_star_image[main_level-1]);
        	startv2.setBackgroundResource(levels_star_image[main_level-1]);
        	startv3.setBackgroundResource(levels_star_image[main_level-1]);
        	startv4.setBackgroundResource(levels_star_image[main_level-1]);
        	startv5.setBackgroundResource(levels_star_image[main_level-1]);	
    	}
    	if(stars_number>3){
    		startv1.setBackgroundResource(levels_star_image[main_level-1]);
        	startv2.setBackgroundResource(levels_star_image[main_level-1]);
        	startv3.setBackgroundResource(levels_star_image[main_level-1]);
        	startv4.setBackgroundResource(levels_star_image[main_level-1]);
    	}
    	if(stars_number>2){
    		startv1.setBackgroundResource(levels_star_image[main_level-1]);
        	startv2.setBackgroundResource(levels_star_image[main_level-1]);
        	startv3.setBackgroundResource(levels_star_image[main_level-1]);
    	}
    	if(stars_number>1){
    		startv1.setBackgroundResource(levels_star_image[main_level-1]);
        	startv2.setBackgroundResource(levels_star_image[main_level-1]);
    	}
    	if(stars_number>0){
    		startv1.setBackgroundResource(levels_star_image[main_level-1]);
    	}
    	
    	btnmenuapp.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				playSounds( R.raw.sound02 );
				
				boolean isrun=isRunApp(MenuAppsPackage[app_no]);
        	    int tempstatus = settings_info.getInt(MenuAppsPackage[app_no], 0);
        	    if(isrun==true || tempstatus==1 ){
        	    	
        	    }else{
        	    	Toast.makeText(getApplicationContext(), "Download it to get 50 free magics!", Toast.LENGTH_SHORT).show();
			        String applink = "market://details?id="+MenuAppsPackage[app_no];
			    	Uri uri = Uri.parse(applink);
			    	Intent it = new Intent(Intent.ACTION_VIEW, uri);
			    	try { startActivity(it); } catch (ActivityNotFoundException e) { }
        	    }
			}				
    	});
    	
    	
        // Quit closes the Activity.
        playmenubtn1.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				playSounds( R.raw.sound02 );
				dlg.cancel();
			    finish();
			}				
    	});
        
        playmenubtn2.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				playSounds( R.raw.sound02 );
				dlg.cancel();
				
				// Replay resets the board in place instead of relaunching the Activity.
				InitSQGrid(true);
			}				
    	});
        
        final int menu_option_select = menu_option;
        playmenubtn3.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// Only the cleared menu advances. With ads shown and an interstitial loaded, a
				// player who has rated sees the ad, whose close handler relaunches, and other
				// players get the rating dialog; otherwise the next level starts at once. In the
				// pause menu this button resumes play.
				if(menu_option_select==3){
					playSounds( R.raw.sound02 );
				dlg.cancel();
				
				boolean loaded = interstitialAd.isLoaded();
				
				if(adblock==0 & loaded==true){
					if(userrate==1){
			    	   interstitialAd.show();
					}else{
		    		       showRichRateDialog();
					}
				}else{
            	    finish();
            	    Intent intent1 = new Intent( Main.this, Main.class);
            	    Bundle parabundle = new Bundle();
            	    parabundle.putInt("main_level", next_main_level);
            	    parabundle.putInt("main_sublevel", next_sub_level);
            	    parabundle.putInt("next_sq_number", next_next_sq_number);
            	    parabundle.putInt("sq_line_limit_number", next_sq_line_limit_number);
            	    parabundle.putInt("sq_line_number_to_next_level", next_sq_line_number_to_next_level);
            	    parabundle.putInt("previous_stars_number", next_previous_stars_number);
            	    intent1.putExtras(parabundle);
            	    startActivity(intent1);		    	
				    }  
				
				}else{
					playSounds( R.raw.sound02 );
					dlg.cancel();
				}
			}				
    	});

    }
    


	private void InitSQGrid(boolean firsttime) {
		// Resets all per-level state, then loads the level from the intent extras, clears the
		// board, places the first birds and shows the target dialog, plus the help screen the
		// first time a main level is played.
		sq_selected_number_b=-1;
    	sq_selected_number_e=-1;
    	next_sq_number=3;
    	sq_line_limit_number=3;
    	sq_line_number_to_next_level= 30;
    	selected_sq_pattern_number=0;  //0 1 2 3 4
    	sg_line_pattern_number=0;
    	sq_erased_line_number=0;
    	stars_number=0;
    	previous_stars_number=0;
    	magic_usage_times_number=0;
    	magic_effect_time=false;
    	magic_effect_time_counter=0;
    	main_level=1;
    	main_sublevel=1;
    	magicbtn1_effect=0;
    	magicbtn2_effect=0;
    	magicbtn3_effect=0;
    	 
    	magicbtn1.setBackgroundResource(R.drawable.magic_hat_blank);
        magicbtn2.setBackgroundResource(R.drawable.magic_hat_blank); 
        magicbtn3.setBackgroundResource(R.drawable.magic_hat_blank); 
				
		    // The defaults above are overwritten here, so the Activity must be started with these
		    // extras; getInt returns 0 for a missing key.
		    Intent thisIntent = getIntent();
     	    Bundle extras = thisIntent.getExtras();
     	    main_level = extras.getInt("main_level");
     	    main_sublevel = extras.getInt("main_sublevel");
     	    next_sq_number=extras.getInt("next_sq_number");
    	    sq_line_limit_number=extras.getInt("sq_line_limit_number");
    	    sq_line_number_to_next_level= extras.getInt("sq_line_number_to_next_level");
    	    previous_stars_number=extras.getInt("previous_stars_number");
    	    
    	    // The preference key joins the prefix and both numbers; for example, level 2 sublevel
    	    // 5 reads Level_Play_Times + "25".
    	    level_play_times = settings_info.getInt(Level_Play_Times + main_level + main_sublevel ,0);
	        
	    // Shows, for example, "Level 3 x 4 - 2" for 3 birds per turn, runs of 4 and sublevel 2.
	    levelinfotv.setText("Level " + next_sq_number + " x " + sq_line_limit_number + " - "+ main_sublevel );
	    magicnumbertv.setText(total_magics_number+"");
	    linenumbertv.setText( sq_erased_line_number +"/"+ sq_line_number_to_next_level );
			
		for(int i=0;i<sq_tvs.length;i++){
 	        sq_tvs_text[i]="0";
 	        sq_grid_images[i]= R.drawable.sq_blank;
            sq_tvs[i].setBackgroundResource(sq_grid_images[i]);
        }

		for(int i=0;i<startvs.length;i++){
			startvs[i].setBackgroundResource(R.drawable.star_blank_1);
		}
		
		// Pick, fill, pick: the first pick supplies the birds that RandomFillSQ places, and the
		// second sets the preview for the player's first move.
		RandomPickSQPatterns(next_sq_number);
		RandomFillSQ(next_sq_number);	 
		RandomPickSQPatterns(next_sq_number);   	
    	
		// Help opens once per main level; the flag is written before Help starts.
		int level_help_show = settings_info.getInt(Level_Help_Show + (main_level - 1) ,0);
    	if(level_help_show==0){
    	    settings_info.edit().putInt(Level_Help_Show + (main_level - 1) ,1).commit();
    		
    		Intent intent = new Intent(this, Help.class );
    		Bundle parabundle = new Bundle();
    		parabundle.putInt("main_level", main_level - 1);
	        parabundle.putInt("from", 1);
            intent.putExtras(parabundle);
    		startActivity(intent);
        }
    	
    	
    	// The target dialog indexes its six layouts with main_level - 1.
    	ShowTargetMenuLevel(main_level);
    	
	}
	
	/**
	 * Loads a drawable from the app resources for use as a compound button icon.
	 */
	public Drawable getIconDrawable(int rid){

		Resources res = getResources();
		Drawable icondrawable =res.getDrawable(rid);
		
        return icondrawable;
		
	 }
	
	/**
	 * Returns true when the package is installed and has at least one activity answering
	 * ACTION_MAIN; an unknown package is caught and gives false.
	 */
	private boolean isRunApp(String packageName) {
	    boolean isRun = false;
	    try {
	        PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);
	        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
	        resolveIntent.setPackage(pi.packageName);
	        List<ResolveInfo> apps = getPackageManager()
	                .queryIntentActivities(resolveIntent, 0);
	        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
	        if (ri != null) {
	            isRun = true;
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return isRun;
	}
	
    private void showRateDialog() {


    	new AlertDialog.Builder(this)
    	   .setTitle("Please support")
    	    .setIcon(R.drawable.star_red48)
    	   .setMessage("Would you please support us and give this game a good rate? Thank you.")
    	   .setPositiveButton("No,thanks", new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int which) {
    		    	userrate=1;
    		    	settings_info.edit().putInt(User_Rate, userrate).commit();
    		    	
    		    	dialog.dismiss();
					
					finish();
            	    Intent intent1 = new Intent( Main.this, Main.class);
            	    Bundle parabundle = new Bundle();
            	    parabundle.putInt("main_level", next_main_level);
            	    parabundle.putInt("main_sublevel", next_sub_level);
            	    parabundle.putInt("next_sq_number", next_next_sq_number);
            	    parabundle.putInt("sq_line_limit_number", next_sq_line_limit_number);
            	    parabundle.putInt("sq_line_number_to_next_level", next_sq_line_number_to_next_level);
            	    parabundle.putInt("previous_stars_number", next_previous_stars_number);
            	    intent1.putExtras(parabundle);
            	    startActivity(intent1);	
    		    }
    		})
    		.setNegativeButton("Yes,I'd like to", new DialogInterface.OnClickListener() {
    		   public void onClick(DialogInterface dialog, int which) {
    			  	dialog.dismiss();
    			  	
    			    String applink2 = "market://details?id="+getApplicationContext().getPackageName();
    		    	 Uri uri2 = Uri.parse(applink2);
    		    	 Intent it = new Intent(Intent.ACTION_VIEW, uri2);
    		    	 try { startActivity(it); } catch (ActivityNotFoundException e) { }
    		    	 
    		    	 userrate=1;
    		    	 settings_info.edit().putInt(User_Rate, userrate).commit();
    		    	 userrate_playstore=true;
    		   }
    		})
    		.setCancelable(true)
        .show();
    	
    }
    
    private void showRichRateDialog() {
    	// Rating prompt after a cleared level. Either answer stores userrate 1, so later clears
    	// show the interstitial.
    	final AlertDialog dlg= new AlertDialog.Builder(this).create();
	    dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView( R.layout.rate_dialog_layout );		
		
		
		final TextView rateTitleText = (TextView)window.findViewById(R.id.rateTitleText);	
		final TextView rateDescrText = (TextView)window.findViewById(R.id.rateDescrText);
		TextView noBtn = (TextView)window.findViewById(R.id.noBtn);
		TextView yesBtn = (TextView)window.findViewById(R.id.yesBtn);

		// match the description width to the title once the layout is measured
		rateTitleText.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
				
		@Override
		public void onGlobalLayout() {
			// The listener removes itself at once, so the width is copied only on the first layout
			// pass.
			rateTitleText.getViewTreeObserver().removeGlobalOnLayoutListener( this );
			rateDescrText.setWidth( rateTitleText.getWidth() );
         }				
		});
			
		yesBtn.setOnClickListener(new View.OnClickListener() {
			
		@Override
		public void onClick( View v) {
			// Yes opens the store page and sets userrate_playstore, so onResume starts the next
			// level when the player returns.
			dlg.dismiss();

			String applink2 = "market://details?id="+getApplicationContext().getPackageName();
		    Uri uri2 = Uri.parse(applink2);
		    Intent it = new Intent(Intent.ACTION_VIEW, uri2);
		    try { startActivity(it); } catch (ActivityNotFoundException e) { }
		    	 
		    userrate=1;
		    settings_info.edit().putInt(User_Rate, userrate).commit();
		    userrate_playstore=true;

		}
		});
		
		noBtn.setOnClickListener(new View.OnClickListener() {
			
		@Override
		public void onClick( View v) {
			// No starts the next level at once with the stored extras.
			userrate=1;
    		settings_info.edit().putInt(User_Rate, userrate).commit();
			
			dlg.dismiss();
			finish();
            Intent intent1 = new Intent( Main.this, Main.class);
            Bundle parabundle = new Bundle();
            parabundle.putInt("main_level", next_main_level);
            parabundle.putInt("main_sublevel", next_sub_level);
            parabundle.putInt("next_sq_number", next_next_sq_number);
            parabundle.putInt("sq_line_limit_number", next_sq_line_limit_number);
            parabundle.putInt("sq_line_number_to_next_level", next_sq_line_number_to_next_level);
            parabundle.putInt("previous_stars_number", next_previous_stars_number);
            intent1.putExtras(parabundle);
            startActivity(intent1);	
		}
		});
		
  }
    
}
