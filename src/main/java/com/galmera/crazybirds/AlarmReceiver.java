/*
 * When a broadcast arrives, reads the first waiting level through DbTool and posts a status-bar
 * notification naming it, which opens the Menu activity when tapped. The cursor and database are
 * closed before any notification code runs.
 */
package com.galmera.crazybirds;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

public class AlarmReceiver extends BroadcastReceiver{
	 @Override
	 public void onReceive(Context context, Intent intent) {
			DbTool db = new DbTool(context);
			Cursor myCursor = db.queryLevelsTableWaiting();
			// All three stay 0 when no row matches, so the text then reads "Level 0x0-0".
			int sub_level_number=0,next_sq_number=0, sq_line_limit_number =0;
			if(myCursor.moveToFirst() ){
				// Columns are read by position; for rows written by DbTool.InsertLevelsTable,
				// columns 2 and 3 hold 6 and 5, giving text such as "Level 6x5-3".
				sub_level_number = myCursor.getInt(1);
				next_sq_number =  myCursor.getInt(2);
				sq_line_limit_number =  myCursor.getInt(3);
			}
			myCursor.close();
			db.close();
		 
		 NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        int nsicon = R.drawable.ic_launcher;						// notification icon
        CharSequence tickerText = "It is time to relax. Level "+next_sq_number+"x"+sq_line_limit_number+"-"+sub_level_number+" is waiting for you.";		// ticker-text
        long alarmbeginTime =  System.currentTimeMillis();							// notification time       
        Notification notification = new Notification(nsicon,tickerText,alarmbeginTime);
        Intent notificationIntent = new Intent(context, Menu.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);		 
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		CharSequence contentTitle = "Crazy Birds Saga";						// message title
		CharSequence contentText = "Level "+next_sq_number+"x"+sq_line_limit_number+"-"+sub_level_number+" is waiting for you."; 		// message text
		notification.setLatestEventInfo(context, contentTitle, contentText,contentIntent);    
		// Cancelling id 518 first makes notify post a new notification rather than update the one
		// already shown.
		mNotificationManager.cancel(518);
		mNotificationManager.notify(518, notification);
	 }
}
