package com.galmera.crazybirds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MenuTest {

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** Starts the activity that the manifest names as the launcher. */
	static ActivityController<Activity> launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		@SuppressWarnings("unchecked")
		Class<Activity> activity = (Class<Activity>) Class.forName(launcher.activityInfo.name);
		return Robolectric.buildActivity(activity, main).setup();
	}

	@Test
	public void launcherStartsMenuWithItsButtonsAndTheDatabase() throws Exception {
		Activity menu = launch().get();
		assertTrue(menu instanceof Menu);
		assertEquals("Play", ((Button) menu.findViewById(R.id.menuplaybtn)).getText().toString());
		assertEquals("Rate", ((Button) menu.findViewById(R.id.menureviewbtn)).getText().toString());
		assertEquals("Share", ((Button) menu.findViewById(R.id.menusharebtn)).getText().toString());
		File db = new File(menu.getFilesDir().getPath().replace("files", "databases"), "fddb");
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor rows = sql.rawQuery("select count(*) from Levels", null);
		rows.moveToFirst();
		assertEquals(64, rows.getInt(0));
		rows.close();
		sql.close();
	}
}
