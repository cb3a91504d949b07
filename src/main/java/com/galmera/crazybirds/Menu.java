/*
 * Runs the game's start menu: it wires the play, rate, share and publisher-page controls, prepares
 * audio, and closes itself on a failed database copy or a narrow screen. onCreate copies a bundled
 * database on first run and schedules a broadcast alarm for the next day. The stored "userrate"
 * value, read in onCreate and again in onResume, is shared by the Back key, the rating dialogs and
 * onDestroy. While it is 0, Back shows a rating dialog. Any choice in a dialog stores 1 and closes
 * the menu, after which onDestroy may open MainAd.
 */
package com.galmera.crazybirds;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Menu extends Activity {
	
	private Button menuplaybtn,menureviewbtn,menusharebtn;
	private SharedPreferences settings_info;
	private static final int DIALOG_YES_NO_MESSAGE = 1;
	private int userrate;
	/**
	 * Name of the private preferences file that holds the rating flag.
	 */
	private static String Setting_Info = "setting_infos";
	
	private String adappname = "",adpackname = "",adappdesc = "",adappicon = "",adappimage = "";
    private ImageView adappiocniv,appiocniv;
    protected static final String App_Post = "app_post";
    /**
     * Preference key for the rating flag: 0 until the user picks any rating option, 1 afterwards.
     */
    protected static final String User_Rate = "userrate";
    private MediaPlayer mMediaPlayer;
    private int[] gift_box_images = {R.drawable.giftbox1, R.drawable.giftbox2, R.drawable.giftbox3};
       
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        
        menuplaybtn = (Button)findViewById(R.id.menuplaybtn);
        menureviewbtn = (Button)findViewById(R.id.menureviewbtn);
        menusharebtn = (Button)findViewById(R.id.menusharebtn);
        adappiocniv = (ImageView)findViewById(R.id.adappiocniv);
        appiocniv = (ImageView)findViewById(R.id.appiocniv);
        mMediaPlayer = new MediaPlayer();
        
        settings_info = getSharedPreferences(Setting_Info, MODE_PRIVATE);
        userrate = settings_info.getInt(User_Rate, 0);
        Typeface fonttype = Typeface.createFromAsset(getAssets(), "fonts/justusitalic.ttf");
		menuplaybtn.setTypeface(fonttype);
		menureviewbtn.setTypeface(fonttype);
		menusharebtn.setTypeface(fonttype);
		// Up to 4 streams at once on the music stream. The sample slot under key
		// DIALOG_YES_NO_MESSAGE (1) is what playSound looks up; the same 1 is also passed as the
		// load priority.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer, Integer>();
    	soundPoolMap.put(DIALOG_YES_NO_MESSAGE, soundPool.load(this, R.raw.sound228, DIALOG_YES_NO_MESSAGE));
        
        // Copy the bundled database into the app's databases directory on first run
        String databasepath = getFilesDir().getPath().replace("files", "databases")+"/";
		String databasefilename = databasepath+"fddb";
		
		if (!(new File(databasefilename)).exists()) {
			InputStream iss = null;
			FileOutputStream fos = null;
			try {
				File dir = new File(databasepath);		
				// mkdir creates only the last path element, so the parent of databases must
				// already exist.
				if (!dir.exists()) dir.mkdir();
					iss = getResources().openRawResource(R.raw.fddb);
					fos = new FileOutputStream(databasefilename);
					byte[] buffer = new byte[8192];
					int count;
					while ((count = iss.read(buffer)) > 0) fos.write(buffer, 0, count);
					fos.close();
					iss.close();
			} catch (Exception e) {
				// Any failure during the copy shows a toast and closes the activity. A partly written
				// copy is removed, so the next start copies the database again.
				try {
					if (fos != null) fos.close();
					if (iss != null) iss.close();
				} catch (Exception e2) {}
				new File(databasefilename).delete();
				Toast.makeText(this, "Database error!", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
               
        // One listener serves every control and switches on the view id. Every click first plays
        // sound02. A click on adappiocniv matches no case and only plays the sound.
        View.OnClickListener vclick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playSounds(R.raw.sound02);
				switch (v.getId()) {
				case R.id.menuplaybtn:
					Intent intent = new Intent(Menu.this,Levels.class);
					startActivity(intent);	
					break;
				case R.id.menureviewbtn:
					// Storing 1 here means a later Back press skips the rating dialog, and
					// onDestroy's MainAd check can pass.
					userrate = 1;
					settings_info.edit().putInt(User_Rate, userrate).commit();
					String applink = "market://details?id=" + getApplicationContext().getPackageName();
					Uri uri = Uri.parse(applink);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					// Without an app that handles market: links, the exception is swallowed and
					// nothing happens.
					try { startActivity(it); } catch (ActivityNotFoundException e) { }
					break;
				case R.id.menusharebtn:
					String sharewords = "https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName();
					Intent msgit = new Intent(Intent.ACTION_SEND);
					msgit.setType("text/plain");
					msgit.putExtra(Intent.EXTRA_SUBJECT, "Crazy Birds from Google Play Store");
					msgit.putExtra(Intent.EXTRA_TEXT, sharewords);
					// The chooser lets the user pick the target app for the plain-text share each
					// time.
					Intent mailer = Intent.createChooser(msgit, "Share this app to");
					startActivity(mailer);
					break;
				case R.id.appiocniv:
					String appslink = "market://search?q=pub:Sample Apps Group";
					Uri appuri = Uri.parse(appslink);
					Intent appit = new Intent(Intent.ACTION_VIEW, appuri);
					try { startActivity(appit); } catch (ActivityNotFoundException e) { }
					break;
				default:
					break;
				}					
			}
		};
        
		menuplaybtn.setOnClickListener(vclick);
		menureviewbtn.setOnClickListener(vclick);
		menusharebtn.setOnClickListener(vclick);
		adappiocniv.setOnClickListener(vclick);
		appiocniv.setOnClickListener(vclick);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		
		// finish() only asks the activity to close; the rest of onCreate, including the alarm
		// scheduling, still runs.
		if (screenWidth < 480)
		{
			Toast.makeText(this, "This app does not support your device.", Toast.LENGTH_SHORT).show();
			finish();
		}
		
		Intent alarmintent = new Intent(this, AlarmReceiver.class);
		// Request code 518 with the same intent identifies one PendingIntent, so the cancel below
		// removes any alarm an earlier start set.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 518, alarmintent, 0);
		
		// Schedule the alarm for tomorrow at 12:30
		Calendar calendar = Calendar.getInstance();
		// Moving one day ahead and then replacing the time with 12:30:00 gives tomorrow at 12:30
		// local time. For example, a start at 23:50 fires about 12 h 40 min later.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		Date alarmdate = calendar.getTime();
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 			
		String pdate = formatter.format(alarmdate);
		String alarmtimebegin = pdate+" 12:30:00";
		
		SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// If parsing fails, alarmdate keeps the current time plus one day.
		try { alarmdate = sDate.parse(alarmtimebegin);
		} catch (ParseException e) { e.printStackTrace();}
		long alarmbeginTime = alarmdate.getTime();
		
		AlarmManager am=(AlarmManager)(Menu.this.getSystemService(Context.ALARM_SERVICE));
		am.cancel(pendingIntent);
		// RTC_WAKEUP uses wall-clock time and wakes the device to deliver the broadcast.
		am.set(AlarmManager.RTC_WAKEUP, alarmbeginTime, pendingIntent);
		
				
		playSounds(R.raw.sound226);
		showbird_handler = new Handler();
		showbird_runnable = new Runnable() {
			@Override
			public void run() {
			}
		};	
	}
	
	private Handler showbird_handler;
	private Runnable showbird_runnable;
	
	/**
	 * Releases any previous player before creating a new one, so at most one MediaPlayer is held
	 * and a new sound cuts off the one playing.
	 */
	private void playSounds(int sid) {
		if (mMediaPlayer != null)
        {
	        if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
	        mMediaPlayer.release();
	        mMediaPlayer = null;
        }
		mMediaPlayer = MediaPlayer.create(this, sid);
		mMediaPlayer.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
		    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				        
		}else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
		    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			playSounds(R.raw.sound02);
			// The rating dialog appears only while userrate is 0, and Menu stays open under it.
			// Otherwise Back goes to the default handler.
			if (userrate == 0) showRichRateDialog();
			else handled = super.onKeyDown(keyCode, event);
		} 
		else handled = super.onKeyDown(keyCode, event);
		return handled;
	}
	
	private boolean runapps = false;
	private int screenWidth = 0;

    @Override
    protected void onResume() 
    {    	
    	// userrate is re-read because the stored value can change while the activity is paused.
    	super.onResume();
    	runapps = true;
    	adappiocniv.setVisibility(View.GONE);
    	 
    	userrate = settings_info.getInt(User_Rate, 0);
    	appiocniv.setImageResource(R.drawable.songbird_select);
    	// Clearing first makes each resume restart the animation from its beginning.
    	appiocniv.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.gradually16);
    	appiocniv.startAnimation(animation);
		// The handler is created in onCreate, which always runs before the first onResume.
		showbird_handler.postDelayed(showbird_runnable, 600);
    }
    
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id)
        {
        	case DIALOG_YES_NO_MESSAGE:
	        	dialog = new AlertDialog.Builder(this)
	            .setIcon(R.drawable.appicon_diamond)
	            .setTitle("Dear User")
	            .setMessage("If you like this App, would you please give it a good rate that will help other users to find it easily? Thank you.")
	            .setPositiveButton("Yes,I'd like to", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						settings_info.edit().putInt(User_Rate, 1).commit();
						// finish() does not stop this handler, so the store intent below is still
						// launched.
						finish();
						String applink = "market://details?id=" + getApplicationContext().getPackageName();
						Uri uri = Uri.parse(applink);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						try { startActivity(it); } catch (ActivityNotFoundException e) { }
					}
				})
	            .setNegativeButton ("No,thanks", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						settings_info.edit().putInt(User_Rate, 1).commit();
						finish();
					}
				})
	            .create();
	  			break;	  			
        	default:
        		dialog = null;
        }
        return dialog;
    }
    
    private void showRichRateDialog()
	{		
		// show() runs before setContentView because AlertDialog installs its own layout when first
		// shown; setting the window content afterwards replaces that with the custom layout.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
	
		Window window = dlg.getWindow();
	
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.rate_dialog_layout);
	
		final TextView rateTitleText = (TextView)window.findViewById(R.id.rateTitleText);
		final TextView rateDescrText = (TextView)window.findViewById(R.id.rateDescrText);
		TextView noBtn = (TextView)window.findViewById(R.id.noBtn);
		TextView yesBtn = (TextView)window.findViewById(R.id.yesBtn);
		
		// Match the description width to the title once it has been laid out
		rateTitleText.getViewTreeObserver().addOnGlobalLayoutListener(
			      new ViewTreeObserver.OnGlobalLayoutListener() {
			        @Override
			        public void onGlobalLayout() {
			          // The listener removes itself on its first call, so the description width is
			          // set once, after the title has a measured width.
			          rateTitleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			          rateDescrText.setWidth(rateTitleText.getWidth());
			        }});
		
		yesBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same outcome as the managed dialog's buttons: the flag is stored as 1, and yes
				// also opens the store page.
				settings_info.edit().putInt(User_Rate, 1).commit();
				String applink = "market://details?id=" + getApplicationContext().getPackageName();
				Uri uri = Uri.parse(applink);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				try { startActivity(it); } catch (ActivityNotFoundException e) { }
				finish();
			}
		});
		noBtn.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				
				settings_info.edit().putInt(User_Rate, 1).commit();
				finish();
			}
		});	
	}
    
    private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	/**
	 * Scales playback volume to the music stream's current level, e.g. level 9 of max 15 gives 0.6
	 * for both channels. loop is passed straight to SoundPool (0 plays once, -1 repeats forever).
	 */
	private void playSound(int sound,int loop) {
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = streamVolumeCurrent / streamVolumeMax;

		soundPool.play(soundPoolMap.get(sound), volume, volume, 1, loop, 1f);
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) mMediaPlayer.release();
		soundPool.release();
		if ((userrate == 1) && (!isPackageExisted("com.galmera.bubbleshooter")))
		{
			if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sweetcandy3", false))
			{
				Intent intentapp = new Intent(Menu.this,MainAd.class);
     	        startActivity(intentapp);
			}
		}     
	}
    
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and this
     * maps that case to false.
     */
    public boolean isPackageExisted(String targetPackage){
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try
		{
			pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
			installed = true;
		} catch(PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	
	/**
	 * Avoids repeating the maker when the model already starts with it: maker "acme" with model
	 * "acme X1" gives "Acme X1", and with model "X1" gives "Acme X1".
	 */
	public String getDeviceName() {
	  String manufacturer = Build.MANUFACTURER;
	  String model = Build.MODEL;
	  if (model.startsWith(manufacturer)) {
	    return capitalize(model);
	  } else {
	    return capitalize(manufacturer) + " " + model;
	  }
	}

	/**
	 * Uppercases only the first character and leaves the rest unchanged. null or empty input
	 * returns "".
	 */
	private String capitalize(String s) {
	  if (s == null || s.length() == 0) {
	    return "";
	  }
	  char first = s.charAt(0);
	  if (Character.isUpperCase(first)) {
	    return s;
	  } else {
	    return Character.toUpperCase(first) + s.substring(1);
	  }
	} 
}
