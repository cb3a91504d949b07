/*
 * Shows eight store buttons and a back button. Each store button is tied by its array index to a
 * package name. Tapping one builds a market details URI from that package and hands it to whatever
 * activity handles it, while the back button closes the screen. Button heights are shrunk on
 * shorter displays.
 */
package com.galmera.crazybirds;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

public class Apps extends Activity {

	private Button appbtns[];
	private Button backbtn;
	private int screenHeight;
	/**
	 * Order must match appbtns: the button at index i opens apppackages[i].
	 */
	private String[] apppackages = new String[]
	{
			"com.pandacalculator",
			"com.bwdclock",
			"com.trustlook.antivirus",
			"com.fourinone",
			"com.kidspaintinglite",
			"com.phonefindandlock",
			"com.alarmclockfree",
			"com.flashlightfree",
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apps);
	  appbtns = new Button[8];
	  appbtns[0] = (Button)findViewById(R.id.appbtn01);
	  appbtns[1] = (Button)findViewById(R.id.appbtn02);
	  appbtns[2] = (Button)findViewById(R.id.appbtn03);
	  appbtns[3] = (Button)findViewById(R.id.appbtn04);
	  appbtns[4] = (Button)findViewById(R.id.appbtn05);
	  appbtns[5] = (Button)findViewById(R.id.appbtn06);
	  appbtns[6] = (Button)findViewById(R.id.appbtn07);
	  appbtns[7] = (Button)findViewById(R.id.appbtn08);
	  backbtn = (Button)findViewById(R.id.backbtn);
	  
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		// Splits the height, less 20 px, into nine equal slots; an 800 px display gives (800-20)/9
		// = 86 px per button.
		screenHeight = (screenHeight-20)/9;
		// Displays 1280 px or taller keep the button heights from the layout.
		if(dm.heightPixels<1280){
			for(int i=0;i<appbtns.length;i++){
				ViewGroup.LayoutParams sq_layout_para =	appbtns[i].getLayoutParams();
				sq_layout_para.height = screenHeight;
				appbtns[i].setLayoutParams(sq_layout_para);
			}
		}
	  
      View.OnClickListener vclick =
        	new View.OnClickListener(){
     		public void onClick(View v) {
     					// One listener serves all nine buttons, so the clicked view is matched
     					// against each array entry to find its index.
     					for(int i=0;i<appbtns.length;i++){
      						if(v.equals(appbtns[i])){
      							String applink = "market://details?id="+apppackages[i];
      							Uri uri = Uri.parse( applink);
       						Intent it = new Intent(Intent.ACTION_VIEW, uri);
       						// With no app able to handle market URIs, the exception is swallowed
       						// and the tap does nothing.
       						try { startActivity(it); } catch (ActivityNotFoundException e) { }
      						}
      					}
				        if(v.equals(backbtn)){
				           finish();
				        }
     				
     		}
     	};
     	
     	//end vclick
    for(int i=0;i<appbtns.length;i++){
    	appbtns[i].setOnClickListener(vclick);	
    }  
     backbtn.setOnClickListener(vclick);	
     

	}
	
	/**
	 * Returns true when the package is installed and has an activity resolving ACTION_MAIN; a
	 * missing package throws NameNotFoundException, which is logged and yields false.
	 */
	private boolean isRunApp(String packageName) {
        //判断app是否存在
        boolean isRun = false;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, 0);
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                isRun = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isRun;
    }

	
	
}
