/*
 * Shows the level-selection screen: a ViewPager of five pages, each a 4x4 grid of sixteen levels,
 * with a row of page dots and a caption for the page shown. onCreate copies the bundled database
 * file into place when it is missing, then reads every level's data from DbTool into flat arrays
 * indexed page*16+slot. It also restores the last page and the background from shared preferences.
 * MyPagerAdapter builds each page's grid from those arrays and starts Main for a playable level,
 * while onResume reloads the arrays and forces every page to rebuild. The page shown is saved in
 * onDestroy, and all sounds go through one MediaPlayer that playSounds replaces on each call.
 */
package com.galmera.crazybirds;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Levels extends Activity {

	protected static final String TAG = "WeAndroids";
	/**
	 * Keys into the setting_infos preferences; Current_Level_Page and Background_Number are read
	 * in onCreate, and Level_Update records that the levels table insert has already run.
	 */
	protected static final String Current_Level_Page = "current_level_page"; 
	protected static final String Background_Number = "backgroundnumber"; 
	protected static final String Level_Update = "levelupdate"; 
	protected static final String Ad_Block = "adblock"; 
	protected static final String Magics_Number = "magicsnumber"; 
	
	private Button backbtn,helpbtn;
	
	/**
	 * Holds the inflated page views; only the first levels_page_number entries are ever filled.
	 */
	private View[] layoutgroup = null;
	private TextView levelinfotv;
	/**
	 * Eight page dots; only the first levels_page_number are made visible, and the dot of the page
	 * shown gets dot1 while the rest get dot0.
	 */
	private ImageView[] levelpageiv = null;
	
	private ViewPager myViewPager; // ViewPager
	private MyPagerAdapter myAdapter; // 适配器
	private List<View> mListViews; // Tab页面列表
	private LayoutInflater mInflater;
	
	/**
	 * Level data from the database. All arrays except levels_target_stars hold
	 * levels_page_number*16 (80) entries indexed page*16+slot, so page 2 slot 5 is entry 37;
	 * levels_target_stars holds one value per page. In levels_status, 0 is locked, 1 and 2 are
	 * both playable, and only 2 draws the stars earned.
	 */
	private int[] levels_target_stars,levels_status,levels_stars_number,levels_target_lines,levels_next_sq_number,levels_sq_line_number;

	/**
	 * Index of the page shown; restored from preferences, updated on every page change and written
	 * back in onDestroy.
	 */
	private int current_level_page = 0;
	/**
	 * Number of pages; it sizes the level arrays and the page list, and it must stay within the
	 * eight dots and the six star images that are indexed by page.
	 */
	private int levels_page_number = 5;
	private int[] background_images = new int[]{ R.drawable.bg1,R.drawable.bg2};	

	/**
	 * One filled-star image per page, picked by page index; the _32 set is the small icon beside
	 * each page's star total.
	 */
	private int[] levels_star_image = new int[]{R.drawable.star_gold48,R.drawable.star_green48,R.drawable.star_orange48,R.drawable.star_purple48,R.drawable.star_red48,R.drawable.star_black48};	
	private int[] levels_star_image_32 = new int[]{R.drawable.star_gold_32,R.drawable.star_green_32,R.drawable.star_orange_32,R.drawable.star_purple_32,R.drawable.star_red_32,R.drawable.star_black_32};	
	
	/**
	 * The single player used for all sounds; playSounds replaces it on each call and onDestroy
	 * releases it.
	 */
	private MediaPlayer mMediaPlayer;
    private SharedPreferences settings_info;
	private static String Setting_Info = "setting_infos";
   
	private int background_number = 0;
	private int screenHeight = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.levels);
                
        settings_info = getSharedPreferences(Setting_Info, MODE_PRIVATE);
        // The stored value indexes background_images, so only 0 and 1 are in range.
        background_number = settings_info.getInt(Background_Number, 0);
        current_level_page = settings_info.getInt(Current_Level_Page, 0);
                
		LinearLayout mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
		mainlayout.setBackgroundResource(background_images[background_number]);
        
		levelpageiv = new ImageView[8];
		levelinfotv =(TextView) findViewById(R.id.levelinfotv);
		
		levels_target_stars = new int[levels_page_number];
		levels_status = new int[levels_page_number*16];
		levels_stars_number = new int[levels_page_number*16];
		levels_target_lines = new int[levels_page_number*16];
		levels_next_sq_number = new int[levels_page_number*16];
		levels_sq_line_number = new int[levels_page_number*16];

        levelpageiv[0] = (ImageView)findViewById(R.id.levelpageiv1);
        levelpageiv[1] = (ImageView)findViewById(R.id.levelpageiv2);
        levelpageiv[2] = (ImageView)findViewById(R.id.levelpageiv3);
        levelpageiv[3] = (ImageView)findViewById(R.id.levelpageiv4);
        levelpageiv[4] = (ImageView)findViewById(R.id.levelpageiv5);
        levelpageiv[5] = (ImageView)findViewById(R.id.levelpageiv6);
        levelpageiv[6] = (ImageView)findViewById(R.id.levelpageiv7);
        levelpageiv[7] = (ImageView)findViewById(R.id.levelpageiv8);

        backbtn =(Button) findViewById(R.id.backbtn);
        helpbtn =(Button) findViewById(R.id.helpbtn);
        
        mMediaPlayer = new MediaPlayer();
        // Only pages that exist get a visible dot; the remaining three keep the visibility set in
        // the layout.
        for(int i=0;i<levels_page_number;i++)
        	levelpageiv[i].setVisibility(View.VISIBLE);
        
 		// 建立数据库
        final String databasepath = getFilesDir().getPath().replace("files", "databases")+"/";
        String databasefilename = databasepath+"fddb";
        File dir = new File(databasepath);
		// The bundled file is copied only when none exists yet, so a file already in place is
		// never overwritten by a later start.
		if(new File(databasefilename).exists()==false){
			InputStream is = null;
			FileOutputStream fos = null;
			try{
				// mkdir creates only the last folder, so its parent must already exist.
				if (!dir.exists()) 
					dir.mkdir();
				
				is = getResources().openRawResource(R.raw.fddb);
				fos = new FileOutputStream(databasefilename);
				byte[] buffer = new byte[8192];
				int count=0;		
				// read returns -1 at the end of the stream, which ends the loop; each pass moves
				// at most 8192 bytes.
				while((count = is.read(buffer))>0){
					fos.write(buffer,0,count);
				}
				fos.close();
				is.close();
			}catch(Exception e){
				// A partly written copy is removed, so the next start copies the database again.
				try{
					if(fos!=null) fos.close();
					if(is!=null) is.close();
				}catch(Exception e2){}
				new File(databasefilename).delete();
				Toast.makeText(Levels.this, "Database error!", Toast.LENGTH_SHORT).show();
			    this.finish();
			    return;
			}			 
		}
		
	   	DbTool db = new DbTool(Levels.this);
	   	
		// The levels table insert runs only while the Level_Update flag is 0; storing 1 right
		// after it keeps the insert from running again on later starts.
		if(settings_info.getInt(Level_Update, 0)==0)
		{
	   		db.InsertLevelsTable(6);		
	   		settings_info.edit().putInt(Level_Update, 1).commit();
		}
		
		Cursor myCursor;
		int k = 0;
		// Rows are copied in cursor order into consecutive entries, so row k fills entry k of
		// every array: column 6 goes to levels_status, 5 to levels_stars_number, 4 to
		// levels_target_lines, 3 to levels_sq_line_number and 2 to levels_next_sq_number.
		myCursor = db.queryLevelsTable(0,0);
		if (myCursor.moveToFirst()) 
		{
			do 
			{
				levels_status[k] =  myCursor.getInt(6);
				levels_stars_number[k] =  myCursor.getInt(5);
				levels_target_lines[k] =  myCursor.getInt(4);
				levels_sq_line_number[k] =  myCursor.getInt(3);
				levels_next_sq_number[k] =  myCursor.getInt(2);
				k++;							
			}while (myCursor.moveToNext());		
		}
		
		myCursor.close();
		db.close();
		
		k = 0;
		for(int i=0;i<levels_status.length;i++)
		{
			if(levels_status[i]>0)
				k++;
		}
		
		// A new DbTool is opened because the previous one was closed; column 1 of each row fills
		// levels_target_stars in order, one value per page.
		db = new DbTool(Levels.this);
		myCursor = db.queryLevelsTargetStarsTable(0);
		k = 0;
		if (myCursor.moveToFirst()) 
		{
			do 
			{
				levels_target_stars[k] =  myCursor.getInt(1);
				k++;							
			}while (myCursor.moveToNext());		
		}
		
		myCursor.close();
		db.close();
		  
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    screenHeight = dm.heightPixels;
	    
        myAdapter = new MyPagerAdapter();
        
		myViewPager = (ViewPager) this.findViewById(R.id.viewpagerLayout);
		ViewGroup.LayoutParams myViewPager_layout_para = myViewPager.getLayoutParams();
		// The pager height is the screen height minus 140 pixels for each whole 480 pixels of
		// height. With integer division, an 800-pixel screen loses 140 (660 left), a 960-pixel
		// screen loses 280 (680 left), and a screen under 480 pixels loses nothing.
		myViewPager_layout_para.height = screenHeight - ((screenHeight/480)*140);
		myViewPager.setLayoutParams(myViewPager_layout_para);

        myViewPager.setAdapter(myAdapter);
        
	    // Each page view is inflated once and kept in mListViews, so the adapter reuses the same
	    // view every time that page is rebuilt.
	    mListViews = new ArrayList<View>();		
	    mInflater = getLayoutInflater();

	    layoutgroup = new View[500];
      	for(int i=0;i<levels_page_number;i++)
	    {
	    	layoutgroup[i] = mInflater.inflate(R.layout.levelslist, null);
	    	mListViews.add(layoutgroup[i]);
	    }
      	
		myViewPager.setCurrentItem(current_level_page);

		// All eight dots are reset before the dot of the restored page is marked.
		for(int i=0;i<levelpageiv.length;i++)
		{
			levelpageiv[i].setImageResource(R.drawable.dot0);
		}	 
		levelpageiv[current_level_page].setImageResource(R.drawable.dot1);

		// The caption is taken from the first level of the page, entry page*16; for page 2 that is
		// entry 32.
		levelinfotv.setText("Level "+levels_next_sq_number[current_level_page*16]+" x " + levels_sq_line_number[current_level_page*16]);
		
		// One listener serves both buttons and tells them apart by identity; the click sound plays
		// first in either case.
		View.OnClickListener vclick = new View.OnClickListener() {
			public void onClick(View v) {	
		    
		    playSounds(R.raw.sound02);
			    
    		if(v.equals(backbtn)){
			    	finish();
			}
    		if(v.equals(helpbtn)){
    			
		    	Intent intent = new Intent();
		    	intent.setClass(Levels.this, Help.class);
				Bundle parabundle = new Bundle();	
				// Help receives the page as a 1-based number, so page 0 is sent as 1.
				parabundle.putInt("main_level", current_level_page+1);
				parabundle.putInt("from", 0);
				intent.putExtras(parabundle);
				Levels.this.startActivity(intent);	
    		}
			}
		};		
		backbtn.setOnClickListener(vclick);
		helpbtn.setOnClickListener(vclick);
				
		
		   myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		        // Keeps the dots, current_level_page and the caption in step with the page now
		        // shown, using the same entry page*16 that onCreate uses.
		        public void onPageSelected(int position) {
		        	// 页卡切换后
		        	Log.d("k", "onPageSelected - " + position);
		        	playSounds(R.raw.sound20);
		        	
		        	for(int i=0;i<levelpageiv.length;i++)
		        	{
		        		levelpageiv[i].setImageResource(R.drawable.dot0);
		        	}	 
		    		levelpageiv[position].setImageResource(R.drawable.dot1);
		    		current_level_page = position;
		    		levelinfotv.setText("Level "+levels_next_sq_number[current_level_page*16]+" x " + levels_sq_line_number[current_level_page*16]);
		        }

		        @Override
		        public void onPageScrolled(int position, float positionOffset,
		                int positionOffsetPixels) {
		            // page滚动时调用
		            Log.d("k", "onPageScrolled - " + position);
		            
		        }

		        @Override
		        public void onPageScrollStateChanged(int state) {
		            // 页卡状态改变时调用
		            Log.d("k", "onPageScrollStateChanged - " + state);
		        }

		    });
    	
    	// The page-turn sound also plays once when the screen opens.
    	playSounds(R.raw.sound20);
	}

    /**
     * Hands the prebuilt views in mListViews to the pager and fills each page's grid from the
     * level arrays at the moment that page is instantiated.
     */
    private class MyPagerAdapter extends PagerAdapter {
        
        @Override
        public int getCount() {
             Log.d("k", "getCount");
       	
        	// The page count is the number of inflated views, which equals levels_page_number.
        	return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
              Log.d("k", "isViewFromObject");

            return view == object;
        }
        
		/**
		 * Returning POSITION_NONE marks every page as stale, so notifyDataSetChanged in onResume
		 * makes the pager destroy and re-instantiate them, and the grids are redrawn from the
		 * reloaded arrays.
		 */
		public int getItemPosition(Object object) {
			  return POSITION_NONE;
		}
        

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
              Log.d("k", "restoreState");

        }

        @Override
        public Parcelable saveState() {
              Log.d("k", "saveState");

            // With no saved state, the pager keeps nothing about its pages across a restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {
              Log.d("k", "startUpdate");
        }

        /**
         * Adds this page's stored view at child index 0, then sets its star total, lock art,
         * labels, stars and click handlers. Because the same view comes back each time, every one
         * of these is set again rather than carried over from an earlier call.
         */
        @Override
        public Object instantiateItem(View container, final int position) {
            Log.d("k", "instantiateItem");

            ((ViewPager) container).addView(mListViews.get(position), 0);
                      
         	TextView levelstarstv = (TextView) mListViews.get(position).findViewById(R.id.levelstarstv);
        	TextView levelstarsicontv = (TextView) mListViews.get(position).findViewById(R.id.levelstarsicontv);
           	// Sum of the stars earned on the sixteen levels of this page; for page 1 it adds
           	// entries 16 through 31.
           	int levelstarssum = 0; 
        	for(int i =0;i<16;i++)
        		levelstarssum = levelstarssum + levels_stars_number[position*16+i];
        	levelstarstv.setText(""+levelstarssum);
        	// The icon beside the total uses the small star image of this page's index.
        	levelstarsicontv.setBackgroundResource(levels_star_image_32[position]);
        	
        	// 装载各个关卡背景的Layout
        	final LinearLayout bglayouts[] = new LinearLayout[]
        	{	
        			(LinearLayout) mListViews.get(position).findViewById(R.id.bglayout11),
        	    	(LinearLayout) mListViews.get(position).findViewById(R.id.bglayout12),
        	    	(LinearLayout) mListViews.get(position).findViewById(R.id.bglayout13),
        	    	(LinearLayout) mListViews.get(position).findViewById(R.id.bglayout14),
        	    	
        	    	(LinearLayout) mListViews.get(position).findViewById(R.id.bglayout21),
        	    	(LinearLayout) mListViews.get(position).findViewById(R.id.bglayout22),
        	    	(LinearLayout) mListViews.get(position).findViewById(R.id.bglayout23),
        	    	(LinearLayout) mListViews.get(position).findViewById(R.id.bglayout24),
        	    	
        	    	(LinearLayout) mListViews.get(position).findViewById(R.id.bglayout31),
        	    	(LinearLayout) mListViews.get(position).findViewById(R.id.bglayout32),
        	    	(LinearLayout) mListViews.get(position).findViewById(R.id.bglayout33),
        	    	(LinearLayout) mListViews.get(position).findViewById(R.id.bglayout34),

        	    	(LinearLayout) mListViews.get(position).findViewById(R.id.bglayout41),
        	    	(LinearLayout) mListViews.get(position).findViewById(R.id.bglayout42),
        	    	(LinearLayout) mListViews.get(position).findViewById(R.id.bglayout43),
        	    	(LinearLayout) mListViews.get(position).findViewById(R.id.bglayout44),

        	    };
        	    
        	// 装载各个关卡相应Id的TextView组件
        	final TextView levelidtvs[] = new TextView[]
           	{	
        			(TextView) mListViews.get(position).findViewById(R.id.levelidtv11),
           	    	(TextView) mListViews.get(position).findViewById(R.id.levelidtv12),
           	    	(TextView) mListViews.get(position).findViewById(R.id.levelidtv13),
           	    	(TextView) mListViews.get(position).findViewById(R.id.levelidtv14),

           	    	(TextView) mListViews.get(position).findViewById(R.id.levelidtv21),
           	    	(TextView) mListViews.get(position).findViewById(R.id.levelidtv22),
           	    	(TextView) mListViews.get(position).findViewById(R.id.levelidtv23),
           	    	(TextView) mListViews.get(position).findViewById(R.id.levelidtv24),
           	    	
           	    	(TextView) mListViews.get(position).findViewById(R.id.levelidtv31),
           	    	(TextView) mListViews.get(position).findViewById(R.id.levelidtv32),
           	    	(TextView) mListViews.get(position).findViewById(R.id.levelidtv33),
           	    	(TextView) mListViews.get(position).findViewById(R.id.levelidtv34),
           	    	
           	    	(TextView) mListViews.get(position).findViewById(R.id.levelidtv41),
           	    	(TextView) mListViews.get(position).findViewById(R.id.levelidtv42),
           	    	(TextView) mListViews.get(position).findViewById(R.id.levelidtv43),
           	    	(TextView) mListViews.get(position).findViewById(R.id.levelidtv44),

           	    }; 
        	
        	// 装载各个关卡相应线条数的TextView组件
        	final TextView levellinestvs[] = new TextView[]
        	{	
        			(TextView) mListViews.get(position).findViewById(R.id.levellinestv11),
            	    (TextView) mListViews.get(position).findViewById(R.id.levellinestv12),
            	    (TextView) mListViews.get(position).findViewById(R.id.levellinestv13),
            	    (TextView) mListViews.get(position).findViewById(R.id.levellinestv14),
           	    	
            	    (TextView) mListViews.get(position).findViewById(R.id.levellinestv21),
            	    (TextView) mListViews.get(position).findViewById(R.id.levellinestv22),
            	    (TextView) mListViews.get(position).findViewById(R.id.levellinestv23),
            	    (TextView) mListViews.get(position).findViewById(R.id.levellinestv24),
           	    	
            	    (TextView) mListViews.get(position).findViewById(R.id.levellinestv31),
            	    (TextView) mListViews.get(position).findViewById(R.id.levellinestv32),
            	    (TextView) mListViews.get(position).findViewById(R.id.levellinestv33),
            	    (TextView) mListViews.get(position).findViewById(R.id.levellinestv34),
            	    	
            	    (TextView) mListViews.get(position).findViewById(R.id.levellinestv41),
            	    (TextView) mListViews.get(position).findViewById(R.id.levellinestv42),
            	    (TextView) mListViews.get(position).findViewById(R.id.levellinestv43),
            	    (TextView) mListViews.get(position).findViewById(R.id.levellinestv44),

        	};
        	
        	// Slot i of the grid, counted row by row, is level position*16+i. Status 0 gets the
        	// lock art and hides the line count, while any other status gets the unlocked art and
        	// shows it.
        	for(int i=0;i<bglayouts.length;i++)
        	{
        		if(levels_status[position*16+i]==0)
        		{
        			bglayouts[i].setBackgroundResource(R.drawable.levellock);
        			levellinestvs[i].setVisibility(View.INVISIBLE);
        		}	
        		else
        		{
        			bglayouts[i].setBackgroundResource(R.drawable.levelunlock);
        			levellinestvs[i].setVisibility(View.VISIBLE);
        		}
        	}
        	
        	// 获取每个关卡的5个TextView组件用于显示五角星
        	final TextView levelstartvs[][] = new TextView[][]
    	    {	
        			{ 
        		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv11),
        		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv12),
        		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv13),
        		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv14),
        		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv15),
        			},
        			{ 
        		   		(TextView) mListViews.get(position).findViewById(R.id.levelstartv21),
          		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv22),
          		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv23),
          		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv24),
          		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv25),
       			},
        			{ 
       		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv31),
       		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv32),
       		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv33),
       		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv34),
       		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv35),
      			},
        			{ 
       		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv41),
       		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv42),
       		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv43),
       		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv44),
       		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv45),
      			},
        			{ 
       		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv51),
       		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv52),
       		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv53),
       		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv54),
       		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv55),
      			},       			
        			{
      		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv61),
      		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv62),
      		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv63),
      		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv64),
      		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv65),
         			},
        			{ 
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv71),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv72),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv73),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv74),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv75),
        			},
        			{ 
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv81),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv82),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv83),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv84),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv85),
        			},
        			{ 
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv91),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv92),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv93),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv94),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv95),
        			},
        			{ 
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv101),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv102),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv103),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv104),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv105),
        			},
        			{ 
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv111),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv112),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv113),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv114),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv115),
        			},
        			{ 
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv121),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv122),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv123),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv124),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv125),
        			},
        			{ 
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv131),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv132),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv133),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv134),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv135),
        			},
         			{ 
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv141),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv142),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv143),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv144),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv145),
        			},
         			{ 
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv151),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv152),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv153),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv154),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv155),
        			},
         			{ 
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv161),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv162),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv163),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv164),
         		    	(TextView) mListViews.get(position).findViewById(R.id.levelstartv165),
        			},
        			
        	};
        	
			// Each level has five star views. A locked level shows none, status 1 shows five empty
			// stars, and status 2 then paints the first levels_stars_number of them with the
			// page's star image, so 3 stars earned fills views 1 to 3.
			for(int j=0;j<levelstartvs.length;j++)
    		{
    			if(levels_status[position*16+j]==0)
    			{
    				for(int k=0;k<levelstartvs[j].length;k++)
    					levelstartvs[j][k].setBackgroundResource(R.drawable.blank);
       			}

    			if(levels_status[position*16+j]==1||levels_status[position*16+j]==2)
    			{
        			for(int k=0;k<levelstartvs[j].length;k++)
        				levelstartvs[j][k].setBackgroundResource(R.drawable.star_blank_1);
			
        			if(levels_status[position*16+j]==2)
        			{
        				for(int k=0;k<levels_stars_number[position*16+j];k++)
        				{
        					levelstartvs[j][k].setBackgroundResource(levels_star_image[position]);
        				}
        			}
    			}
    		
    		}
			
			// Level numbers restart at 1 on each page, and locked levels show no number.
			for(int i=0;i<levelidtvs.length;i++)
			{
				if (levels_status[position*16+i]==0)
				{
					levelidtvs[i].setText("");
				}	
				else
				{
					levelidtvs[i].setText(""+(i+1));
				}
			}
			
			// The target line count is shown only for levels that are not locked.
			for(int i=0;i<levellinestvs.length;i++)
			{
				if (levels_status[position*16+i]==0)
				{
					levellinestvs[i].setText("");
				}	
				else
				{
					levellinestvs[i].setText(""+levels_target_lines[position*16+i]);
				}
			}
			
			for(int i =0;i<levelidtvs.length;i++)
			{	
				// A final copy lets the click listeners below read the slot.
				final int ii = i;
				// Tapping the number starts Main for a level with status 1 or 2, and plays a
				// different sound for a locked level. The status is read when the tap happens, so
				// data reloaded in onResume takes effect.
				levelidtvs[i].setOnClickListener(new View.OnClickListener() { 
	            @Override 
	            public void onClick(View v) {
				if(levels_status[position*16+ii]==1||levels_status[position*16+ii]==2)
				{
					bglayouts[ii].setBackgroundResource(R.drawable.levelunlock_p);
					playSounds(R.raw.sound02);
					
			    	Intent intent = new Intent();
			        intent.setClass(Levels.this, Main.class);
					Bundle parabundle = new Bundle();		
					// main_level is page+2 and main_sublevel is slot+1, so page 1 slot 3 starts
					// level 3, sublevel 4. The two board values come from the page's first entry
					// (page*16), while the line target and earlier stars come from the level's own
					// entry, 19 in that case.
					parabundle.putInt("main_level", position+2);
					parabundle.putInt("main_sublevel", ii+1);
					parabundle.putInt("next_sq_number", levels_next_sq_number[position*16]);
					parabundle.putInt("sq_line_limit_number", levels_sq_line_number[position*16]);
					parabundle.putInt("sq_line_number_to_next_level", levels_target_lines[position*16+ii]);
					parabundle.putInt("previous_stars_number", levels_stars_number[position*16+ii]);
					intent.putExtras(parabundle);
					Levels.this.startActivity(intent);
			    			
				}
				else
				{
					playSounds(R.raw.sound11);
				}
	            } 
	 			}); 							

				// The line-count label performs the same launch as the number label, except that
				// the sound plays before the pressed background is set.
				levellinestvs[i].setOnClickListener(new View.OnClickListener() {
		            @Override 
		            public void onClick(View v) {
					if(levels_status[position*16+ii]==1||levels_status[position*16+ii]==2)
					{
				        playSounds(R.raw.sound02);
				        bglayouts[ii].setBackgroundResource(R.drawable.levelunlock_p);

				    	Intent intent = new Intent();
				        intent.setClass(Levels.this, Main.class);
						Bundle parabundle = new Bundle();		
						parabundle.putInt("main_level", position+2);
						parabundle.putInt("main_sublevel", ii+1);
						parabundle.putInt("next_sq_number", levels_next_sq_number[position*16]);
						parabundle.putInt("sq_line_limit_number", levels_sq_line_number[position*16]);
						parabundle.putInt("sq_line_number_to_next_level", levels_target_lines[position*16+ii]);
						parabundle.putInt("previous_stars_number", levels_stars_number[position*16+ii]);
						intent.putExtras(parabundle);
						Levels.this.startActivity(intent);						    			
					}
					else
					{
						playSounds(R.raw.sound11);
					}
		            } 
		 			}); 		

			}					

  	       	// The returned object is the view itself, which is exactly what isViewFromObject
  	       	// compares against.
  	       	return mListViews.get(position);
       }

        @Override
        public void destroyItem(View container, int position, Object object) {
            Log.d("k", "destroyItem");

            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
              Log.d("k", "finishUpdate");
        }
}

    @Override
	protected void onResume(){
    	super.onResume();  

    	// 重新读取关卡数据并刷新页面
    	DbTool db = new DbTool(Levels.this);
    	Cursor myCursor = db.queryLevelsTable(0,0);
    	int k = 0;
    	if (myCursor.moveToFirst()) 
    	{
    		do 
    		{
    			levels_status[k] =  myCursor.getInt(6);
    			levels_stars_number[k] =  myCursor.getInt(5);
    			levels_target_lines[k] =  myCursor.getInt(4);
    			levels_sq_line_number[k] =  myCursor.getInt(3);
    			levels_next_sq_number[k] =  myCursor.getInt(2);
    			k++;							
    		}while (myCursor.moveToNext());		
    	}
    	myCursor.close();
    	db.close();
    	myAdapter.notifyDataSetChanged();
   }
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
     	boolean handled = true;
    	AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE); 

    	if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
    		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI); 
    	}
    	else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
    		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI); 
    	}
    	else if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		playSounds(R.raw.sound02);
    		handled = super.onKeyDown(keyCode, event);
    	}
    	else
    	{
    		handled = super.onKeyDown(keyCode, event);
    	}
      	return handled;
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
     	// Saves the page shown so the next onCreate opens on it; commit writes the preference
     	// before returning.
     	this.settings_info.edit().putInt(Current_Level_Page, current_level_page).commit();
     	if(mMediaPlayer != null) mMediaPlayer.release();

   	}

    /**
     * Stops and frees the previous player before creating a new one, so only one sound plays at a
     * time and each new sound cuts off the one before it.
     */
    private void playSounds(int id){
    	if(mMediaPlayer != null){
			if (mMediaPlayer.isPlaying())
				mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
    	}

	    // MediaPlayer.create returns an already prepared player, so start can follow at once.
	    mMediaPlayer = MediaPlayer.create(this, id);
	    mMediaPlayer.start();
   }
  
}
