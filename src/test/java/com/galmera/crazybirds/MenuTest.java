/*
 * Drives the app's launcher activity under Robolectric and checks what it visibly does: the menu
 * buttons and the intents they start, the database made on first start, the reminder alarm and the
 * notification it posts, the rating prompt on back, and the ad offer on leaving. Each test starts
 * the menu through launch(), then reads shadows of the activity, alarm manager, notification
 * manager and dialogs. State passes between launches through the "setting_infos" preferences
 * ("userrate"), the default preferences ("sweetcandy3") and the "fddb" database file, so several
 * tests launch twice to see how a value written by the first run changes the second.
 */
package com.galmera.crazybirds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MenuTest {

	/**
	 * The Robolectric application; every file path, preference file and system service in these
	 * tests comes from it.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Gives every MediaPlayer data source a 100 ms duration and no preparation delay, so media
		// the menu loads can be prepared by the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** Starts the activity that the manifest names as the launcher. */
	static ActivityController<Activity> launch() throws Exception {
		// Limiting the intent to this package makes resolveActivity return this app's launcher
		// entry; setup() then drives the activity through create, start and resume.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		// The cast is unchecked because Class.forName returns Class<?>.
		@SuppressWarnings("unchecked")
		Class<Activity> activity = (Class<Activity>) Class.forName(launcher.activityInfo.name);
		return Robolectric.buildActivity(activity, main).setup();
	}

	private File database() {
		// Derives the databases directory by replacing "files" in the files-dir path, so a path
		// ending in files gives databases/fddb beside it.
		return new File(context.getFilesDir().getPath().replace("files", "databases"), "fddb");
	}

	private SharedPreferences settings() {
		return context.getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
	}

	private static void pressBack(Activity activity) {
		// Both halves are needed: Activity starts tracking the back key on down and only calls
		// onBackPressed on the matching up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static String storePageOf(Activity activity) {
		// getNextStartedActivity removes the intent it returns from the queue, so each call
		// consumes one started activity.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getDataString();
	}

	@Test
	public void launcherStartsMenuWithItsButtonsAndTheDatabase() throws Exception {
		Activity menu = launch().get();
		assertTrue(menu instanceof Menu);
		Button play = (Button) menu.findViewById(R.id.menuplaybtn);
		assertEquals("Play", play.getText().toString());
		assertEquals("Rate", ((Button) menu.findViewById(R.id.menureviewbtn)).getText().toString());
		assertEquals("Share", ((Button) menu.findViewById(R.id.menusharebtn)).getText().toString());
		// The shadow typeface keeps the asset path it was made from, which stands in for the
		// family name.
		assertEquals("fonts/justusitalic.ttf", shadowOf(play.getTypeface()).getFontDescription().getFamilyName());
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(database().getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor rows = sql.rawQuery("select count(*) from Levels", null);
		rows.moveToFirst();
		// A first launch is expected to leave 64 rows in the Levels table.
		assertEquals(64, rows.getInt(0));
		rows.close();
		sql.close();
	}

	@Test
	public void startSchedulesTheReminderForHalfPastTwelveTomorrowAndKeepsAnExistingDatabase() throws Exception {
		database().getParentFile().mkdirs();
		// A three-byte file planted before launch must come out unchanged, showing the menu does
		// not rewrite a database that already exists.
		Files.write(database().toPath(), new byte[] {1, 2, 3});
		launch();
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(database().toPath()));

		ShadowAlarmManager.ScheduledAlarm alarm =
				shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// Built like the expected trigger: tomorrow at 12:30:00.000 local time, so a run at 09:00
		// on day 5 expects day 6 at 12:30, even though 12:30 today is still ahead.
		Calendar expected = Calendar.getInstance();
		expected.add(Calendar.DAY_OF_MONTH, 1);
		expected.set(Calendar.HOUR_OF_DAY, 12);
		expected.set(Calendar.MINUTE, 30);
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs());
		// The same 518 is the notification id read back in reminder().
		assertEquals(518, shadowOf(alarm.operation).getRequestCode());
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void narrowScreenIsRefused() throws Exception {
		Activity menu = launch().get();
		assertEquals("This app does not support your device.", ShadowToast.getTextOfLatestToast());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void menuButtonsOpenLevelsTheStorePageTheShareChooserAndThePublisherPage() throws Exception {
		Activity menu = launch().get();
		menu.findViewById(R.id.menuplaybtn).performClick();
		assertEquals(Levels.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		menu.findViewById(R.id.menureviewbtn).performClick();
		assertEquals("market://details?id=com.galmera.crazybirds", storePageOf(menu));
		// The rate button also stores userrate 1, which later decides whether back prompts.
		assertEquals(1, settings().getInt("userrate", 0));

		menu.findViewById(R.id.menusharebtn).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual share intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.galmera.crazybirds"));

		menu.findViewById(R.id.appiocniv).performClick();
		assertTrue(storePageOf(menu).startsWith("market://search?q=pub:"));
	}

	@Test
	public void backWhileUnratedAsksForARatingAndYesOpensTheStorePage() throws Exception {
		Activity menu = launch().get();
		pressBack(menu);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The prompt holds the menu open; it finishes only once an answer is given.
		assertFalse(menu.isFinishing());
		dialog.getWindow().findViewById(R.id.yesBtn).performClick();
		assertEquals(1, settings().getInt("userrate", 0));
		assertEquals("market://details?id=com.galmera.crazybirds", storePageOf(menu));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void noAnswersThePromptAndBackOnceRatedAsksNothing() throws Exception {
		Activity menu = launch().get();
		pressBack(menu);
		// Answering no also stores userrate 1, which is why the second launch below asks nothing.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.noBtn).performClick();
		assertEquals(1, settings().getInt("userrate", 0));
		assertTrue(menu.isFinishing());
		assertNull(shadowOf(menu).getNextStartedActivity());

		// Clears the latest dialog so the null check reflects only the second launch.
		ShadowDialog.reset();
		Activity again = launch().get();
		pressBack(again);
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(again.isFinishing());
	}

	@Test
	public void leavingARatedMenuOffersMainAdUntilItsButtonWasUsed() throws Exception {
		// commit writes at once, so the value is in place before the menu reads it.
		settings().edit().putInt("userrate", 1).commit();
		ActivityController<Activity> controller = launch();
		// The offer is expected only along the pause, stop and destroy path.
		controller.pause().stop().destroy();
		Intent offer = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MainAd.class.getName(), offer.getComponent().getClassName());

		Activity ad = Robolectric.buildActivity(MainAd.class, offer).setup().get();
		ad.findViewById(R.id.ad_button).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sweetcandy3", false));
		assertEquals("market://details?id=com.galmera.bubbleshooter", storePageOf(ad));
		assertTrue(ad.isFinishing());

		// After the ad button set sweetcandy3, leaving a rated menu starts nothing.
		controller = launch();
		controller.pause().stop().destroy();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void withoutAStoreAppTheStoreLinksOpenNothing() throws Exception {
		// Makes startActivity throw when no activity resolves an intent; the test expects the
		// store links to start nothing while the menu and ad keep working and finishing as usual.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Activity menu = launch().get();
		menu.findViewById(R.id.menureviewbtn).performClick();
		menu.findViewById(R.id.appiocniv).performClick();
		assertFalse(menu.isFinishing());
		// The rate click above stored 1, so it is reset to 0 to bring the back prompt back.
		settings().edit().putInt("userrate", 0).commit();
		menu = launch().get();
		pressBack(menu);
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.yesBtn).performClick();
		assertTrue(menu.isFinishing());

		Activity ad = Robolectric.buildActivity(MainAd.class).setup().get();
		ad.findViewById(R.id.ad_button).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sweetcandy3", false));
		assertTrue(ad.isFinishing());
	}

	private String reminder() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The reminder is looked up by id 518, and its content intent must reopen Menu.
		Notification notification = shadowOf(manager).getNotification(518);
		assertEquals(Menu.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void theAlarmPostsTheReminderForTheFirstWaitingLevel() throws Exception {
		launch();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Fires the scheduled PendingIntent; idling the main looper delivers the broadcast to
		// AlarmReceiver.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Level 3x4-1 is waiting for you.", reminder());

		DbTool db = new DbTool(context);
		// After these two status updates the text is expected to name 3x4-2; the receiver is then
		// called directly instead of through the alarm.
		db.UpdateLevelsTableStatus(2, 1, 2);
		db.UpdateLevelsTableStatus(2, 2, 1);
		db.close();
		new AlarmReceiver().onReceive(context, new Intent());
		assertEquals("Level 3x4-2 is waiting for you.", reminder());

		SQLiteDatabase sql = SQLiteDatabase.openDatabase(database().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// With every level at status 2, the expected text falls back to "Level 0x0-0".
		sql.execSQL("update Levels set status=2");
		sql.close();
		new AlarmReceiver().onReceive(context, new Intent());
		assertEquals("Level 0x0-0 is waiting for you.", reminder());
	}
}
