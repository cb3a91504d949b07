/*
 * Tests the level-selection screen and its help screen against the level database. openLevels
 * reaches Levels the way the menu's Play button does and is reused by MainTest; shownPage picks
 * the pager page on screen; rows counts table rows through DbTool. The tests cover the seeding of
 * the database on first and later starts, the page dots and title, how a cell looks locked, open
 * and passed, the extras a cell sends to the game, a database that cannot be copied, and the
 * layouts Help shows for each caller.
 */
package com.galmera.crazybirds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LevelsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** Levels as Menu's Play button starts it. */
	static ActivityController<Levels> openLevels() throws Exception {
		// MenuTest.launch supplies the menu activity whose Play button starts Levels.
		Activity menu = MenuTest.launch().get();
		menu.findViewById(R.id.menuplaybtn).performClick();
		// Built from the intent the menu started, so Levels sees the same extras a real tap sends.
		ActivityController<Levels> levels =
				Robolectric.buildActivity(Levels.class, shadowOf(menu).getNextStartedActivity()).setup();
		// Runs messages posted during setup, so the pager has laid out its pages before callers
		// look at them.
		shadowOf(Looper.getMainLooper()).idle();
		return levels;
	}

	/** The page that the pager shows. */
	static View shownPage(Activity levels) {
		ViewPager pager = (ViewPager) levels.findViewById(R.id.viewpagerLayout);
		// Idles first, so a setCurrentItem made just before has been laid out.
		shadowOf(Looper.getMainLooper()).idle();
		// A ViewPager keeps the pages beside the current one as children too; the shown one is the
		// child whose left edge equals the pager's scroll offset, e.g. with pages W wide and item
		// 4 current, scrollX is 4W.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
		}
		throw new AssertionError("no page shown");
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int background(View view, int id) {
		// Gives the drawable resource id that the view's background was loaded from; this works
		// only for backgrounds set from a resource.
		return shadowOf(view.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private int rows(String table) {
		DbTool db = new DbTool(context);
		// Any name other than "Levels" queries the target-stars table; the counts below are taken
		// with the arguments 0.
		Cursor cursor = table.equals("Levels") ? db.queryLevelsTable(0, 0) : db.queryLevelsTargetStarsTable(0);
		int count = cursor.getCount();
		// Closes both cursor and helper before returning, so each call leaves no open database
		// behind.
		cursor.close();
		db.close();
		return count;
	}

	@Test
	public void firstStartAddsLevelSixOnceAndShowsFivePages() throws Exception {
		ActivityController<Levels> controller = openLevels();
		Levels levels = controller.get();
		// 80 level rows after the first start; the second start below must leave the count at 80,
		// so level six is added once.
		assertEquals(80, rows("Levels"));
		// Five target-star rows, matching the five pages.
		assertEquals(5, rows("LevelsTargetStars"));
		assertEquals("Level 3 x 4", text(levels.getWindow().getDecorView(), R.id.levelinfotv));
		int[] dots = {R.id.levelpageiv1, R.id.levelpageiv2, R.id.levelpageiv3, R.id.levelpageiv4,
				R.id.levelpageiv5, R.id.levelpageiv6, R.id.levelpageiv7, R.id.levelpageiv8};
		for (int i = 0; i < dots.length; i++) {
			// Dots past the number of pages are GONE, so the row of dots shrinks to the five
			// pages.
			assertEquals(i < 5 ? View.VISIBLE : View.GONE, levels.findViewById(dots[i]).getVisibility());
		}
		// dot1 marks the current page and dot0 the others, as the switch to page 4 below shows.
		assertEquals(R.drawable.dot1, shadowOf(((ImageView) levels.findViewById(dots[0])).getDrawable()).getCreatedFromResId());

		ViewPager pager = (ViewPager) levels.findViewById(R.id.viewpagerLayout);
		// false skips the scroll animation, so the title and dots update at once.
		pager.setCurrentItem(4, false);
		assertEquals("Level 6 x 5", text(levels.getWindow().getDecorView(), R.id.levelinfotv));
		assertEquals(R.drawable.dot1, shadowOf(((ImageView) levels.findViewById(dots[4])).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.dot0, shadowOf(((ImageView) levels.findViewById(dots[0])).getDrawable()).getCreatedFromResId());
		// Tearing the activity down fully makes the next openLevels build a new instance; it still
		// opens on page 4, so the chosen page outlives the activity.
		controller.pause().stop().destroy();

		Levels again = openLevels().get();
		assertEquals(80, rows("Levels"));
		assertEquals("Level 6 x 5", text(again.getWindow().getDecorView(), R.id.levelinfotv));
		assertEquals(4, ((ViewPager) again.findViewById(R.id.viewpagerLayout)).getCurrentItem());
		// The first cell of page 5 is open, showing level 1 with 5 lines to clear.
		assertEquals("1", text(shownPage(again), R.id.levelidtv11));
		assertEquals("5", text(shownPage(again), R.id.levellinestv11));
	}

	@Test
	public void aDatabaseThatCannotBeCopiedClosesLevelsWithAToast() throws Exception {
		// Creates a plain file where the databases directory would be (the files path with "files"
		// replaced by "databases"), so copying the database there fails.
		assertTrue(new File(context.getFilesDir().getPath().replace("files", "databases")).createNewFile());
		// Only create runs, since Levels finishes from its first step when the copy fails.
		Levels levels = Robolectric.buildActivity(Levels.class).create().get();
		assertEquals("Database error!", ShadowToast.getTextOfLatestToast());
		assertTrue(levels.isFinishing());
	}

	@Test
	public void cellsShowLockedOpenAndPassedLevelsAndReloadAfterAGame() throws Exception {
		ActivityController<Levels> controller = openLevels();
		View page = shownPage(controller.get());
		// First cell: open, numbered 1, needing 5 lines, with a blank star; the second cell is
		// locked, with no number, hidden lines and a lock background.
		assertEquals("1", text(page, R.id.levelidtv11));
		assertEquals("5", text(page, R.id.levellinestv11));
		assertEquals(R.drawable.levelunlock, background(page, R.id.bglayout11));
		assertEquals(R.drawable.star_blank_1, background(page, R.id.levelstartv11));
		assertEquals("", text(page, R.id.levelidtv12));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.levellinestv12).getVisibility());
		assertEquals(R.drawable.levellock, background(page, R.id.bglayout12));
		// Locked cells show the blank drawable where a star would go, and the page's star total
		// starts at 0.
		assertEquals(R.drawable.blank, background(page, R.id.levelstartv21));
		assertEquals("0", text(page, R.id.levelstarstv));

		// A game clears 2-1 with three stars and opens 2-2.
		DbTool db = new DbTool(context);
		// Writes what a finished game would write; Levels reads the table again only on resume.
		db.UpdateLevelsTableStars(2, 1, 3);
		db.UpdateLevelsTableStatus(2, 1, 2);
		db.UpdateLevelsTableStatus(2, 2, 1);
		db.close();
		// Pause and resume make Levels reload from the database, as the changed cells show.
		controller.pause().resume();
		page = shownPage(controller.get());
		// The three stars of 2-1 show in gold and the page total rises to 3 with a gold icon.
		assertEquals(R.drawable.star_gold48, background(page, R.id.levelstartv13));
		assertEquals(R.drawable.star_blank_1, background(page, R.id.levelstartv14));
		assertEquals(R.drawable.star_gold_32, background(page, R.id.levelstarsicontv));
		assertEquals("3", text(page, R.id.levelstarstv));
		// 2-2 is now open, numbered 2 and needing six lines.
		assertEquals("2", text(page, R.id.levelidtv12));
		assertEquals("6", text(page, R.id.levellinestv12));
	}

	@Test
	public void tappingAnOpenCellStartsItsLevelAndALockedCellNothing() throws Exception {
		Levels levels = openLevels().get();
		View page = shownPage(levels);
		// A tap on a locked cell starts nothing.
		page.findViewById(R.id.levelidtv12).performClick();
		assertNull(shadowOf(levels).getNextStartedActivity());

		// Any view of an open cell starts the game; here it is the lines label of the first cell.
		page.findViewById(R.id.levellinestv11).performClick();
		Intent game = shadowOf(levels).getNextStartedActivity();
		assertEquals(Main.class.getName(), game.getComponent().getClassName());
		Bundle extras = game.getExtras();
		// The first page is main level 2 and its first cell sublevel 1; three birds land per turn,
		// runs of four erase, five lines clear it, and no stars are stored yet.
		assertEquals(2, extras.getInt("main_level"));
		assertEquals(1, extras.getInt("main_sublevel"));
		assertEquals(3, extras.getInt("next_sq_number"));
		assertEquals(4, extras.getInt("sq_line_limit_number"));
		assertEquals(5, extras.getInt("sq_line_number_to_next_level"));
		assertEquals(0, extras.getInt("previous_stars_number"));
	}

	/**
	 * Taps the help button and builds Help from the intent it started.
	 */
	private Help openHelp(Levels levels) {
		levels.findViewById(R.id.helpbtn).performClick();
		Intent help = shadowOf(levels).getNextStartedActivity();
		return Robolectric.buildActivity(Help.class, help).setup().get();
	}

	@Test
	public void helpButtonOpensTheShownPagesHelp() throws Exception {
		Levels levels = openLevels().get();
		Help help = openHelp(levels);
		assertEquals("Level 3 x 4 - Help", text(help.getWindow().getDecorView(), R.id.levelinfotv));
		assertEquals(View.VISIBLE, help.findViewById(R.id.toplayout).getVisibility());
		// Opened from Levels, Help shows its top bar and hides the bottom one.
		assertEquals(View.GONE, help.findViewById(R.id.bottomlayout).getVisibility());
		// Opening help for the first page records 1 under levelhelpshow0.
		assertEquals(1, context.getSharedPreferences("setting_infos", 0).getInt("levelhelpshow0", 0));
		help.findViewById(R.id.backbtn).performClick();
		assertTrue(help.isFinishing());

		((ViewPager) levels.findViewById(R.id.viewpagerLayout)).setCurrentItem(4, false);
		// Page 4 gets its own title and image.
		help = openHelp(levels);
		assertEquals("Level 6 x 5 - Help", text(help.getWindow().getDecorView(), R.id.levelinfotv));
		assertEquals(R.drawable.help06, shadowOf(((ImageView) help.findViewById(R.id.helpiv)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void helpFromTheGameShowsTheBottomBarOnTheStoredBackground() throws Exception {
		// A stored background number of 1 makes Help use bg2.
		context.getSharedPreferences("setting_infos", 0).edit().putInt("backgroundnumber", 1).commit();
		// from 1 marks a call from the game; main_level 2 shows the title of the page after the
		// first, the index that Main sends as its level minus one.
		Intent intent = new Intent(context, Help.class).putExtra("main_level", 2).putExtra("from", 1);
		Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
		assertEquals("Level 4 x 4 - Help", text(help.getWindow().getDecorView(), R.id.levelinfotv));
		assertEquals(View.GONE, help.findViewById(R.id.toplayout).getVisibility());
		// From the game, Help swaps its bars: top hidden, bottom shown, and its forward button
		// closes it.
		assertEquals(View.VISIBLE, help.findViewById(R.id.bottomlayout).getVisibility());
		assertEquals(R.drawable.bg2, background(help.getWindow().getDecorView(), R.id.mainlayout));
		help.findViewById(R.id.forwardbtn).performClick();
		assertTrue(help.isFinishing());
	}
}
