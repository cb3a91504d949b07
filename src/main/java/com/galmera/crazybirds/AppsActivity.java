/*
 * Lists thirteen apps in a ListView, building each row from five parallel arrays indexed by the
 * row position: package, icon, title, description and rating. Tapping a row's icon or its more
 * button plays a short sound. The first row then opens a web link, and every other row opens its
 * app's market page. A single MediaPlayer field is replaced on every sound and released when the
 * activity is destroyed.
 */
package com.galmera.crazybirds;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class AppsActivity extends Activity {

private ListView applist;
private AppsAdapter appsAdapter; 
private MediaPlayer mMediaPlayer;
	/**
	 * All five arrays must stay the same length and in the same order, since getCount takes its
	 * size from this one and getView indexes the others by the same position.
	 */
	private String[] apppackages = new String[]
	{
			"com.trustlook.antivirus",
			"com.phonefindandlock",
			"com.fourinone",
			"com.leddigitalclockwidget",
			"com.pandacalculator",
			"com.kidspaintinglite",
			"com.memorypuzzlepro",
			"com.bwdclock",
			"com.wallpapernexus7s3",
			"com.holidayscountdownpro",
			"com.xiarena",
			"com.animalsmatch2",
			"com.crazybirdssaga",
	};
	private int[] appicons = new int[]
	{
		R.drawable.antivirus,
		R.drawable.findmyphone,
		R.drawable.fourinone,
		R.drawable.digitalclock,
		R.drawable.kidsmath,
		R.drawable.kidspainting,
		R.drawable.kidsmemory,
		R.drawable.color,
		R.drawable.galaxynexus,
		R.drawable.holidays,
		R.drawable.scareme,
		R.drawable.animalsmatch2,
		R.drawable.birdsaga,
	};	
	private String[] apptitles = new String[]
	{
		"Android Antivirus",
		"Find My Phone",
		"Color Lines (4 in 1)",
		"Digital Clock Widget",
		"Kids Math Pro",
		"Kids Paintings",
		"Kids Memory",
		"Color Wallpapers",
		"Galaxy Nexus Wallpapers",					
		"Holidays Countdown",					
		"Scare Me",					
		"Animals Match 2",					
		"Crazy Birds Saga",					
	};
	
private String[] appdetails = new String[]
{
	"Protects your Android mobile phone or tablet against viruses, malware and spyware.",
	"Find your lost phone by simple text messages...",
	"Bomb color balls when forming one line. Attractive and pop casual game in Play Store...",
	"Dress up your home screen with 15 pretty designed digital clock widgets.",
"Help kids to learn math and lots of words by creative flashcards and funny exercises.",
"A productive painting App for kids with hundreds of lovely stickers...",
"It maybe the most challenging and funny kids memory puzzle game in the world.",
"Colorful and blurred wallpapers collection ...",
"Wallpapers collection for Galaxy Nexus...",					
"Super easy to use and check the whole year's and next year's holidays calendar and their countdown timer.",
"Please do not use this application to scare your friends or families, or even animals.",
"Pass the levels by connecting the same animals in a limited time...",
"A super addictive and challenging matching puzzle game that you need to drag the birds across blocks to match 3 or 4 or more of the same color vertically, horizontally and diagonally.",					
};	
	
/**
 * Only the exact value 4.5 draws a half star; any other value shows four full stars.
 */
private double[] apprates = new double[]
		{
			4.5,
			4.5,
			4.5,
			4.5,
			4.0,
			4.5,
			4.0,
			4.0,
			4.0,					
			4.0,					
			4.0,					
			4.0,
			4.5,
		};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apps_activity);
		
		// Gives the field a player before any sound is played; the first playSounds call releases
		// and replaces it.
		mMediaPlayer = new MediaPlayer();
		applist = (ListView)findViewById(R.id.applist);
		appsAdapter = new AppsAdapter();
		applist.setAdapter(appsAdapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases whichever player playSounds created last, or the one from onCreate if no sound
		// was played.
		if(mMediaPlayer!=null) mMediaPlayer.release();
	}
	
	/**
	 * getItem and getItemId carry no data, so rows are identified only by their position.
	 */
	public class AppsAdapter extends BaseAdapter {
		@Override
			public int getCount() {
				return apppackages.length;
			}

		@Override
			public Object getItem(int position) {
				return null;
			}

		@Override
			public long getItemId(int position) {
				return 0;
			}

		@Override
			public View getView(int position, View convertView, ViewGroup parent) {
			    // Rows scrolled off screen come back as convertView and are reused, so every view
			    // below is rebound each time, including its click listeners.
			    if (convertView == null) {
			        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        convertView = inflater.inflate(R.layout.app_item, parent, false);
			    }
		        ImageView appicon = (ImageView)convertView.findViewById(R.id.appicon);
		        ImageView apprate1 = (ImageView)convertView.findViewById(R.id.apprate1);
		        ImageView apprate2 = (ImageView)convertView.findViewById(R.id.apprate2);
		        ImageView apprate3 = (ImageView)convertView.findViewById(R.id.apprate3);
		        ImageView apprate4 = (ImageView)convertView.findViewById(R.id.apprate4);
		        ImageView apprate5 = (ImageView)convertView.findViewById(R.id.apprate5);
		        Button appmore = (Button)convertView.findViewById(R.id.appmore);
		    	TextView apptitle = (TextView)convertView.findViewById(R.id.apptitle);
		    	TextView appdetail = (TextView)convertView.findViewById(R.id.appdetail);
		    	
		    	appicon.setImageResource(appicons[position]);
		    	// For 4.5 the fifth star is set to half and made visible again, since a recycled
		    	// row may have hidden it.
		    	if(apprates[position]==4.5){
		    		apprate1.setImageResource(R.drawable.full_star);
		    		apprate2.setImageResource(R.drawable.full_star);
		    		apprate3.setImageResource(R.drawable.full_star);
		    		apprate4.setImageResource(R.drawable.full_star);
		    		apprate5.setImageResource(R.drawable.half_star);					
		    		apprate5.setVisibility(View.VISIBLE);
		    	}else{
		    		apprate1.setImageResource(R.drawable.full_star);
		    		apprate2.setImageResource(R.drawable.full_star);
		    		apprate3.setImageResource(R.drawable.full_star);
		    		apprate4.setImageResource(R.drawable.full_star);
		    		// INVISIBLE rather than GONE keeps the fifth slot's space, so the stars stay
		    		// aligned across rows.
		    		apprate5.setVisibility(View.INVISIBLE);
		    	}
		    	apptitle.setText(apptitles[position]);
		    	appdetail.setText(appdetails[position]);
		    	// Final copy of position so the anonymous listeners below can capture it.
		    	final int recordNo = position;
		    	appmore.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	playSounds(R.raw.sound02);
				        	// Row 0 opens flurryAdLink only when queryIntentActivities finds an
				        	// activity for it; otherwise the tap just plays the sound.
				        	if(recordNo==0){
							Uri uri = Uri.parse( flurryAdLink);
							Intent adAppIntent = new Intent(Intent.ACTION_VIEW, uri);
							List<ResolveInfo> list = getPackageManager()
							 .queryIntentActivities(adAppIntent,
							 0);
							if (list.size() > 0) {
							                  startActivity(adAppIntent);
							}
				        	}else{
			        		// Other rows open the market details page for their package, ignoring
			        		// the case where no app handles it.
			        		String applink = "market://details?id="+apppackages[recordNo];
			        		Uri uri = Uri.parse( applink);
			        		Intent it = new Intent(Intent.ACTION_VIEW, uri);
			        		try { startActivity(it); } catch (ActivityNotFoundException e) { }
				        	}			        	
			        	
			        }
			      });					
		    	// Icon taps repeat the more button's behaviour exactly.
		    	appicon.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	playSounds(R.raw.sound02);
			        		if(recordNo==0){
								Uri uri = Uri.parse( flurryAdLink);
								Intent adAppIntent = new Intent(Intent.ACTION_VIEW, uri);
								List<ResolveInfo> list = getPackageManager()
								 .queryIntentActivities(adAppIntent,
								 0);
								if (list.size() > 0) {
								                  startActivity(adAppIntent);
								}
			        		}else{
				        		String applink = "market://details?id="+apppackages[recordNo];
				        		Uri uri = Uri.parse( applink);
				        		Intent it = new Intent(Intent.ACTION_VIEW, uri);
				        		try { startActivity(it); } catch (ActivityNotFoundException e) { }
			        		}
			        }
			      });					
		    	
			    return convertView;
			}
	}	
	/**
	 * Stops and releases any current player before creating a new one for the raw resource sid, so
	 * only one sound plays at a time and a quick second tap restarts it.
	 */
	private void playSounds(int sid)
	{
		if(mMediaPlayer!=null)
		{
			if(mMediaPlayer.isPlaying())
				mMediaPlayer.stop();	
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = MediaPlayer.create(this, sid);
		mMediaPlayer.start();	
	}	
	private String flurryAdLink = "http://ad.apps.fm/YOUR_AD_LINK_ID";	
	
}
