/*
 * Robolectric tests for three promotion screens: one of buttons, one list of rated apps, and a
 * pop-up, each checked by tapping views and reading the intent that the tap started. start builds
 * a screen from an explicit intent and runs it through setup, and opened pops the next queued
 * started intent and returns its data URI, so each call pairs with exactly one earlier tap. The
 * last test turns on activity checking, under which no store page can resolve, and checks that the
 * taps start nothing and leave the pop-up open.
 */
package com.galmera.crazybirds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The 480 by 800 dp screen fixes the sizes that the screens derive from the display height, which
 * the button-height assertion below depends on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class AppsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Registers a 100 ms duration with no preparation delay for any data source, so a media
		// player that a screen creates can prepare under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	private static <T extends Activity> T start(Class<T> screen) {
		// setup runs create, start and resume, so the screen is resumed and visible before the
		// test taps it.
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	private static String opened(Activity activity) {
		// getNextStartedActivity removes the intent from the queue; when the tap started nothing
		// it returns null, and the test then fails with an exception on getAction rather than with
		// an assertion.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getDataString();
	}

	@Test
	public void appsButtonsOpenTheirStorePagesAndBackCloses() {
		Apps apps = start(Apps.class);
		apps.findViewById(R.id.appbtn01).performClick();
		assertEquals("market://details?id=com.pandacalculator", opened(apps));
		apps.findViewById(R.id.appbtn08).performClick();
		assertEquals("market://details?id=com.flashlightfree", opened(apps));
		// (800 - 20) / 9 px a button below 1280 px
		assertEquals(86, apps.findViewById(R.id.appbtn04).getLayoutParams().height);
		apps.findViewById(R.id.backbtn).performClick();
		assertTrue(apps.isFinishing());
	}

	@Test
	public void appListShowsThirteenRatedAppsThatOpenTheirStorePages() {
		AppsActivity apps = start(AppsActivity.class);
		ListView list = (ListView) apps.findViewById(R.id.applist);
		ListAdapter rows = list.getAdapter();
		assertEquals(13, rows.getCount());

		// A null convert view makes the adapter inflate a fresh row.
		View first = rows.getView(0, null, list);
		assertEquals("Android Antivirus", ((TextView) first.findViewById(R.id.apptitle)).getText().toString());
		assertEquals(R.drawable.half_star,
				shadowOf(((ImageView) first.findViewById(R.id.apprate5)).getDrawable()).getCreatedFromResId());
		// Row 0's rating ends in a half, so its fifth star view holds the half-star drawable and
		// is shown.
		assertEquals(View.VISIBLE, first.findViewById(R.id.apprate5).getVisibility());
		// the same view recycled for a 4.0 row, and back
		View fifth = rows.getView(4, first, list);
		assertEquals("Kids Math Pro", ((TextView) fifth.findViewById(R.id.apptitle)).getText().toString());
		// Reusing row 0's view, the fifth star turns invisible, so the adapter has to set star
		// visibility on every bind and not inherit it; the last row's check below shows it is
		// turned back on.
		assertEquals(View.INVISIBLE, fifth.findViewById(R.id.apprate5).getVisibility());
		fifth.findViewById(R.id.appmore).performClick();
		assertEquals("market://details?id=com.pandacalculator", opened(apps));
		View last = rows.getView(12, fifth, list);
		assertEquals(View.VISIBLE, last.findViewById(R.id.apprate5).getVisibility());
		// Both the more button and the icon of a row open the row's link.
		last.findViewById(R.id.appicon).performClick();
		assertEquals("market://details?id=com.crazybirdssaga", opened(apps));

		// row 0 opens its ad link only where an activity handles it
		first = rows.getView(0, null, list);
		first.findViewById(R.id.appmore).performClick();
		// Activity checking is off here, yet the tap starts nothing while no activity is
		// registered for the link, so the screen itself skips a link that nothing resolves.
		assertNull(shadowOf(apps).getNextStartedActivity());
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ad.apps.fm/YOUR_AD_LINK_ID"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		// Registering a resolve entry for exactly this intent lets the package manager resolve the
		// link, so the next tap starts it.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(link, browser);
		first.findViewById(R.id.appicon).performClick();
		assertEquals("http://ad.apps.fm/YOUR_AD_LINK_ID", opened(apps));
	}

	@Test
	public void popupOpensTheStorePageClosesAndSetsTheVolume() {
		PopMainActivity pop = start(PopMainActivity.class);
		for (int id : new int[] {R.id.iconBtn, R.id.nameBtn, R.id.imageBtn, R.id.playBtn}) {
			pop.findViewById(id).performClick();
			assertEquals("market://details?id=com.fourinone", opened(pop));
		}
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Starting from 5, each volume key moves the music stream by one step: down gives 4, and
		// up gives 5 again.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		pop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		pop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		pop.findViewById(R.id.closeBtn).performClick();
		assertTrue(pop.isFinishing());
	}

	@Test
	public void withoutAStoreAppTheStoreButtonsOpenNothing() {
		// With checkActivities on, Robolectric throws ActivityNotFoundException for a started
		// intent that no activity resolves; no store app is registered, so the test passes only if
		// the screens handle that.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		PopMainActivity pop = start(PopMainActivity.class);
		pop.findViewById(R.id.iconBtn).performClick();
		// The store tap leaves the pop-up open, unlike the close button.
		assertFalse(pop.isFinishing());
		Apps apps = start(Apps.class);
		apps.findViewById(R.id.appbtn01).performClick();
		AppsActivity list = start(AppsActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.applist);
		View row = rows.getAdapter().getView(4, null, rows);
		row.findViewById(R.id.appmore).performClick();
		row.findViewById(R.id.appicon).performClick();
		// Neither control of a row queues an intent when the store cannot resolve.
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
