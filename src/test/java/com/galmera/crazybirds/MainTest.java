/*
 * Tests the game screen Main and provides the helpers that MainMenusTest imports. A game is
 * started the way a tap on a Levels cell starts it; the board is then set and read directly
 * through three private Main fields found by reflection: sq_tvs_text holds "1" for an occupied
 * cell and "0" for an empty one, sq_grid_images the drawable of each cell, and next_sq_patterns
 * the birds that land next. Boards are 49 ints in row-major order over 7 by 7 cells, 0 empty and 1
 * to 5 a colour. drag sends a touch gesture from one cell to another, and idle moves the main
 * looper's clock so that delayed erases and timers run.
 */
package com.galmera.crazybirds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MainTest {

	/**
	 * Index 0 is the empty-cell drawable and 1 to 5 the bird colours, so board values map straight
	 * to drawables and back.
	 */
	static final int[] BIRDS = {R.drawable.sq_blank, R.drawable.bird1, R.drawable.bird2, R.drawable.bird3,
			R.drawable.bird4, R.drawable.bird5};

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	static void idle(long millis) {
		// Advances the paused main looper's clock and runs the tasks that fall due; idle(0) runs
		// only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Main as a tap on a cell of Levels starts it, with its target dialog closed. */
	static ActivityController<Main> startGame(int page, int slot) throws Exception {
		// page is a pager page index and slot a cell on it, 0 to 15 over four columns: slot 15
		// gives levelidtv44 and slot 5 levelidtv22.
		Levels levels = LevelsTest.openLevels().get();
		((ViewPager) levels.findViewById(R.id.viewpagerLayout)).setCurrentItem(page, false);
		int cell = levels.getResources().getIdentifier("levelidtv" + (slot / 4 + 1) + (slot % 4 + 1), "id",
				levels.getPackageName());
		LevelsTest.shownPage(levels).findViewById(cell).performClick();
		ActivityController<Main> main =
				Robolectric.buildActivity(Main.class, shadowOf(levels).getNextStartedActivity()).setup();
		// Runs what is due, so the target dialog is up before its playmenubtn3 closes it.
		idle(0);
		// Any Help intent that a first start queues stays queued; callers that read started
		// intents later must drop it first.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.playmenubtn3).performClick();
		return main;
	}

	static Object field(Main main, String name) throws Exception {
		// getDeclaredField finds only fields declared in Main itself, and setAccessible opens
		// private ones.
		Field field = Main.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(main);
	}

	/** Lays a board into Main's cells: 0 is an empty cell, 1 to 5 a bird of that colour. */
	static void lay(Main main, int[] board) throws Exception {
		// Writes the state and image of each cell and sets the cell's background to match; the
		// board needs 49 entries from 0 to 5, and the next birds, line count and stars are left as
		// they are.
		String[] states = (String[]) field(main, "sq_tvs_text");
		int[] images = (int[]) field(main, "sq_grid_images");
		for (int i = 0; i < 49; i++) {
			states[i] = board[i] == 0 ? "0" : "1";
			images[i] = BIRDS[board[i]];
			cell(main, i).setBackgroundResource(images[i]);
		}
	}

	/** The board as laid: 0 is an empty cell, 1 to 5 a bird of that colour. */
	static int[] board(Main main) throws Exception {
		String[] states = (String[]) field(main, "sq_tvs_text");
		int[] images = (int[]) field(main, "sq_grid_images");
		int[] board = new int[49];
		for (int i = 0; i < 49; i++) {
			for (int k = 1; k < BIRDS.length; k++) {
				// A cell reads as a colour only when marked occupied and drawn with that bird; any
				// other image reads as 0.
				if (states[i].equals("1") && images[i] == BIRDS[k]) board[i] = k;
			}
		}
		return board;
	}

	static int birds(Main main) throws Exception {
		int count = 0;
		for (int colour : board(main)) {
			if (colour != 0) count++;
		}
		return count;
	}

	static View cell(Activity main, int index) {
		// Turns a row-major index into a view id: index 44 is row 7, column 3, so sq_tv73.
		return main.findViewById(main.getResources().getIdentifier(
				"sq_tv" + (index / 7 + 1) + (index % 7 + 1), "id", main.getPackageName()));
	}

	/** Presses the bird on one cell, moves the finger to another and releases it there. */
	static void drag(Main main, int from, int to) {
		// The down event sits at (1, 1) of the source view, while move and up carry the target's
		// centre in screen coordinates, all with one timestamp, so the drop point falls in the
		// target cell.
		View source = cell(main, from);
		View target = cell(main, to);
		int[] at = new int[2];
		target.getLocationOnScreen(at);
		float x = at[0] + target.getWidth() / 2f;
		float y = at[1] + target.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		source.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		source.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
		source.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Sets the birds that land next, one colour each. */
	static void nextBirds(Main main, int... colours) throws Exception {
		// Overwrites the first colours.length entries; more colours than the array holds would
		// throw.
		int[] next = (int[]) field(main, "next_sq_patterns");
		for (int i = 0; i < colours.length; i++) next[i] = BIRDS[colours[i]];
	}

	/** A full board of five colours in which no two neighbours match, in any direction. */
	static int[] noLines() {
		int[] board = new int[49];
		// Neighbours in a row differ by 1 in the sum, in a column by 2, and on the two diagonals
		// by 3 and 1, none a multiple of 5, so no two neighbours share a colour; cell 0 is 1, cell
		// 1 is 2, cell 7 is 3 and cell 8 is 4.
		for (int i = 0; i < 49; i++) board[i] = (2 * (i / 7) + i % 7) % 5 + 1;
		return board;
	}

	/**
	 * Lays a row of birds of one colour with one more at the row's end, and moves it in. A bird of
	 * another colour stays, so that the board is not left empty.
	 */
	static void makeLine(Main main, int length) throws Exception {
		int[] board = new int[49];
		// For length 5, cells 0 to 3 hold colour 1 and the bird on 6 moves to 4, completing the
		// run 0 to 4.
		for (int c = 0; c < length - 1; c++) board[c] = 1;
		board[6] = 1;
		board[48] = 3;
		lay(main, board);
		// The second of waiting lets the erase finish before the caller checks.
		drag(main, 6, length - 1);
		idle(1000);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(id)).getText().toString();
	}

	static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void levelStartShowsTheLevelItsBirdsAndTheTargetAndHelpOnce() throws Exception {
		Levels levels = LevelsTest.openLevels().get();
		// Builds Main directly rather than through startGame, so the target dialog and the Help
		// intent of this first start remain to be checked.
		LevelsTest.shownPage(levels).findViewById(R.id.levelidtv11).performClick();
		Main main = Robolectric.buildActivity(Main.class, shadowOf(levels).getNextStartedActivity()).setup().get();
		assertEquals("Level 3 x 4 - 1", text(main, R.id.levelinfotv));
		assertEquals("10", text(main, R.id.magicnumbertv));
		assertEquals("0/5", text(main, R.id.linenumbertv));
		assertEquals(3, birds(main));
		int[] previews = {R.id.nextsqtv1, R.id.nextsqtv2, R.id.nextsqtv3, R.id.nextsqtv4};
		for (int i = 0; i < previews.length; i++) {
			// Three of the four previews show a bird, one per bird that lands next.
			assertEquals(i < 3, ((ImageView) main.findViewById(previews[i])).getDrawable() != null);
		}
		Dialog target = ShadowDialog.getLatestDialog();
		assertTrue(target.isShowing());
		assertEquals("5", dialogText(R.id.menulinestv));
		assertNotNull(target.getWindow().findViewById(R.id.starmagiclayout3));
		assertEquals(View.VISIBLE, target.getWindow().findViewById(R.id.starmagiclayout1).getVisibility());
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(Help.class.getName(), help.getComponent().getClassName());
		// Main sends its level 2 to Help as main_level 1.
		assertEquals(1, help.getIntExtra("from", 0));
		assertEquals(1, help.getIntExtra("main_level", 0));

		// A second start of the same level queues no Help, so help shows only on the first.
		Main again = Robolectric.buildActivity(Main.class, main.getIntent()).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void aBirdMovesToAReachableCellAndNewBirdsLand() throws Exception {
		Main main = startGame(0, 0).get();
		int[] before = board(main);
		// The first bird and the first empty cell of the random start board.
		int from = 0;
		while (before[from] == 0) from++;
		int to = 0;
		while (before[to] != 0) to++;
		drag(main, from, to);
		int[] after = board(main);
		// Both the colour and the drawable arrive at the target.
		assertEquals(before[from], after[to]);
		assertEquals(BIRDS[before[from]], background(cell(main, to)));
		// the bird left its cell: three birds and three that landed, one of them maybe where it was
		assertEquals(6, birds(main));
	}

	@Test
	public void aBirdReleasedWhereItCannotGoStaysPut() throws Exception {
		Main main = startGame(0, 0).get();
		int[] board = new int[49];
		// The bird on 0 is walled in by 1 and 7, so 48 is out of reach, 1 is taken and 0 is
		// itself; no release changes the board.
		board[0] = 1;
		board[1] = 2;
		board[7] = 3;
		lay(main, board);
		drag(main, 0, 48);
		drag(main, 0, 1);
		drag(main, 0, 0);
		assertArrayEquals(board, board(main));
		assertEquals(R.drawable.sq_blank, background(cell(main, 48)));
	}

	/** Lays the board, moves from one cell to another and returns the board a second later. */
	private static int[] moveOn(Main main, int[] board, int from, int to) throws Exception {
		// Lays the board, drags, then waits a second so that any erase has run.
		lay(main, board);
		drag(main, from, to);
		idle(1000);
		return board(main);
	}

	@Test
	public void runsOfFourEraseInEveryDirectionAndRunsOfThreeDoNot() throws Exception {
		Main main = startGame(0, 0).get();
		// three birds of a line, and the cell inside it that the fourth moves to
		int[][] lines = {
				{0, 1, 3, 2}, // a row
				{3, 17, 24, 10}, // a column
				{42, 36, 24, 30}, // lower left to upper right
				{0, 8, 24, 16}, // upper left to lower right
		};
		// Each line is laid fresh with the mover on 26, and the count rises by one per erase: 1/5
		// after the row, 4/5 after the last diagonal.
		for (int k = 0; k < lines.length; k++) {
			int[] board = new int[49];
			for (int i = 0; i < 3; i++) board[lines[k][i]] = 2;
			board[26] = 2;
			// a bird of another colour stays, so that no birds land after the erase
			board[48] = 3;
			int[] after = moveOn(main, board, 26, lines[k][3]);
			for (int cell : lines[k]) assertEquals(0, after[cell]);
			assertEquals((k + 1) + "/5", text(main, R.id.linenumbertv));
		}

		int[] board = new int[49];
		board[0] = board[1] = 2;
		board[26] = 2;
		// Landing colours differ from 2, so no landed bird extends the run of three.
		nextBirds(main, 1, 3, 4);
		int[] after = moveOn(main, board, 26, 2);
		assertEquals(2, after[0]);
		assertEquals(2, after[2]);
		// No erase: the two birds stay and the count stays at 4/5.
		assertEquals("4/5", text(main, R.id.linenumbertv));
	}

	/** A move on a nearly full board that makes no line; the birds that land make none either. */
	private static void moveWithoutLine(Main main) throws Exception {
		// Only 45 to 48 are empty; 44 moves to 45, leaving 44, 46, 47 and 48 for the three landing
		// birds, which breaks the streak of erases between the cases below.
		int[] board = noLines();
		board[45] = board[46] = board[47] = board[48] = 0;
		lay(main, board);
		nextBirds(main, 1, 2, 3);
		drag(main, 44, 45);
	}

	@Test
	public void starsComeForALongerRunAndForEverySecondEraseInARow() throws Exception {
		Main main = startGame(0, 0).get();
		TextView[] stars = {main.findViewById(R.id.startv1), main.findViewById(R.id.startv2),
				main.findViewById(R.id.startv3)};
		// A first erase of four gives no star and a second in a row the first star; after a break
		// a run of five gives the second, and after another break a lone run of four leaves the
		// third blank.
		makeLine(main, 4);
		assertEquals(R.drawable.star_blank_1, background(stars[0]));
		makeLine(main, 4);
		assertEquals(R.drawable.star_green48, background(stars[0]));
		assertEquals(R.drawable.star_blank_1, background(stars[1]));

		moveWithoutLine(main);
		makeLine(main, 5);
		assertEquals(R.drawable.star_green48, background(stars[1]));

		moveWithoutLine(main);
		makeLine(main, 4);
		assertEquals(R.drawable.star_blank_1, background(stars[2]));
	}

	@Test
	public void aFullBoardFailsTheLevel() throws Exception {
		Main main = startGame(0, 0).get();
		int[] board = noLines();
		// Three cells are empty; moving 45 to 46 leaves three empty for the three landing birds,
		// filling all 49 cells.
		board[46] = board[47] = board[48] = 0;
		lay(main, board);
		nextBirds(main, 1, 2, 3);
		drag(main, 45, 46);
		// 800 ms lets the fail dialog appear, and that dialog has no next button.
		idle(800);
		assertEquals(49, birds(main));
		assertEquals("Level Failed !", dialogText(R.id.menutv));
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.playmenubtn3).getVisibility());
	}

	private int[] levelRow(int mainLevel, int subLevel) {
		DbTool db = new DbTool(context);
		Cursor row = db.queryLevelsTable(mainLevel, subLevel);
		row.moveToFirst();
		// Columns 5 and 6 of the level's row, read here as stars and status, 2 for passed and 1
		// for open, as LevelsTest writes them; moveToFirst is not checked, so a missing row
		// throws.
		int[] values = {row.getInt(5), row.getInt(6)};
		row.close();
		db.close();
		return values;
	}

	@Test
	public void reachingTheTargetClearsTheLevelAndOpensTheNext() throws Exception {
		Main main = startGame(0, 0).get();
		for (int i = 0; i < 5; i++) makeLine(main, 5);
		assertEquals("Level Cleared !", dialogText(R.id.menutv));
		// Five lines of five give five stars for 2-1, mark it passed and open 2-2.
		assertArrayEquals(new int[] {5, 2}, levelRow(2, 1));
		assertEquals(1, levelRow(2, 2)[1]);
		// five stars on level 2 win 5 - 2 magics
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.moremagic3tv).getVisibility());
		// 10 plus the 3 won gives 13, shown and stored.
		assertEquals("13", text(main, R.id.magicnumbertv));
		assertEquals(13, context.getSharedPreferences("setting_infos", 0).getInt("magicsnumber", 0));
	}

	@Test
	public void birdsThatLandOnTheLastLineClearTheLevelOnce() throws Exception {
		Main main = startGame(0, 0).get();
		for (int i = 0; i < 4; i++) makeLine(main, 5);
		int[] board = noLines();
		// 41 is empty above 48, and 46 and 47 are empty beside the 1 on 45.
		board[41] = board[46] = board[47] = 0;
		lay(main, board);
		// the bird on 48 moves up, and three of colour 1 land on 46, 47 and 48 beside the 1 on 45
		nextBirds(main, 1, 1, 1);
		drag(main, 48, 41);
		idle(1000);
		assertEquals("Level Cleared !", dialogText(R.id.menutv));
		// four stars on level 2 win 4 - 2 magics, once
		assertEquals(12, context.getSharedPreferences("setting_infos", 0).getInt("magicsnumber", 0));
	}

	private static Intent nextLevel(Main main) {
		// Main starts the next level as a new Main.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void theNextButtonStartsTheNextLevelWhenRated() throws Exception {
		// A stored rating lets the next button start the level at once.
		context.getSharedPreferences("setting_infos", 0).edit().putInt("userrate", 1).commit();
		Main main = startGame(0, 0).get();
		for (int i = 0; i < 5; i++) makeLine(main, 4);
		// Drops the queued Help intent of the first start, so nextLevel reads the one that the
		// next button starts.
		shadowOf(main).getNextStartedActivity();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.playmenubtn3).performClick();
		Intent next = nextLevel(main);
		assertEquals(2, next.getIntExtra("main_level", 0));
		assertEquals(2, next.getIntExtra("main_sublevel", 0));
		// 2-2 needs six lines.
		assertEquals(6, next.getIntExtra("sq_line_number_to_next_level", 0));
		assertTrue(main.isFinishing());
	}

	@Test
	public void unratedTheNextButtonAsksForARatingFirst() throws Exception {
		ActivityController<Main> controller = startGame(0, 0);
		Main main = controller.get();
		for (int i = 0; i < 5; i++) makeLine(main, 4);
		shadowOf(main).getNextStartedActivity();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.playmenubtn3).performClick();
		// Unrated, the next button opens a rating dialog and starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.yesBtn).performClick();
		// Yes opens this app's store page, and the next level starts on resume.
		assertEquals("market://details?id=com.galmera.crazybirds", shadowOf(main).getNextStartedActivity().getDataString());
		controller.pause().resume();
		assertEquals(2, nextLevel(main).getIntExtra("main_sublevel", 0));

		// Clears the rating and replays the level in a new Main; this time No is tapped, yet it
		// still records 1 and starts the next level.
		context.getSharedPreferences("setting_infos", 0).edit().putInt("userrate", 0).commit();
		Main again = Robolectric.buildActivity(Main.class, main.getIntent()).setup().get();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.playmenubtn3).performClick();
		for (int i = 0; i < 5; i++) makeLine(again, 4);
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.playmenubtn3).performClick();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.noBtn).performClick();
		assertEquals(1, context.getSharedPreferences("setting_infos", 0).getInt("userrate", 0));
		assertEquals(2, nextLevel(again).getIntExtra("main_sublevel", 0));
	}

	@Test
	public void theLastLevelHasNoNextButton() throws Exception {
		// Opens Levels first so that the database exists before 6-16 is unlocked.
		LevelsTest.openLevels();
		DbTool db = new DbTool(RuntimeEnvironment.getApplication());
		db.UpdateLevelsTableStatus(6, 16, 1);
		db.close();
		// Page 4, slot 15 is the last cell of the last page.
		Main main = startGame(4, 15).get();
		assertEquals("Level 6 x 5 - 16", text(main, R.id.levelinfotv));
		// Twenty runs of six clear the level.
		for (int i = 0; i < 20; i++) makeLine(main, 6);
		assertEquals("Level Cleared !", dialogText(R.id.menutv));
		// twenty longer runs, five stars at most
		assertArrayEquals(new int[] {5, 2}, levelRow(6, 16));
		// The last level's cleared dialog has no next button.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.playmenubtn3).getVisibility());
	}
}
