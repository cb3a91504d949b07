/*
 * Tests the dialogs and magic buttons of the game screen, using MainTest's helpers to start a
 * level, lay boards, drag birds and move the clock. click taps a view in the dialog shown last, so
 * each call has to follow the action that opened that dialog. Magics are counted in the
 * setting_infos preference magicsnumber, and the screen shows 10 while none is stored. The tests
 * check when a magic may be used, how many birds it clears, how often it works per level, and that
 * the shop's buttons only close the shop.
 */
package com.galmera.crazybirds;

import static com.galmera.crazybirds.MainTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MainMenusTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	private static void click(int id) {
		// Looks the view up in the latest dialog's window rather than the activity's.
		ShadowDialog.getLatestDialog().getWindow().findViewById(id).performClick();
	}

	/** Ten birds that make no line. */
	private static void layTenBirds(Main main) throws Exception {
		// noLines keeps cells 0 to 9 free of matching neighbours, and emptying cells 10 to 48
		// leaves ten birds and room for a turn.
		int[] board = noLines();
		for (int i = 10; i < 49; i++) board[i] = 0;
		lay(main, board);
	}

	private int storedMagics() {
		// Reads 0 when nothing was written, unlike the 10 the screen shows by default.
		return context.getSharedPreferences("setting_infos", 0).getInt("magicsnumber", 0);
	}

	@Test
	public void pauseButtonMenuRestartsPlaysOnOrLeaves() throws Exception {
		Main main = startGame(0, 0).get();
		// One line of five before pausing, so the pause dialog shows 1/5.
		makeLine(main, 5);
		main.findViewById(R.id.pausebtn).performClick();
		assertEquals("Level Paused !", dialogText(R.id.menutv));
		assertEquals("1/5", dialogText(R.id.menulinestv));
		// Restart, then close the target dialog that the restarted level opens; the line count,
		// the birds and the first star return to their start.
		click(R.id.playmenubtn2);
		click(R.id.playmenubtn3);
		assertEquals("0/5", text(main, R.id.linenumbertv));
		assertEquals(3, birds(main));
		assertEquals(R.drawable.star_blank_1, background(main.findViewById(R.id.startv1)));

		main.findViewById(R.id.pausebtn).performClick();
		Dialog paused = ShadowDialog.getLatestDialog();
		// playmenubtn3 resumes: the dialog closes and the game stays.
		click(R.id.playmenubtn3);
		assertFalse(paused.isShowing());
		assertFalse(main.isFinishing());

		main.findViewById(R.id.pausebtn).performClick();
		// playmenubtn1 leaves the level.
		click(R.id.playmenubtn1);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backPausesTheGameAndPlayGoesOn() throws Exception {
		Main main = startGame(0, 0).get();
		// Sends both halves of a press, so the pause opens whichever half the screen acts on.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("Level Paused !", dialogText(R.id.menutv));
		click(R.id.playmenubtn3);
		assertFalse(main.isFinishing());
	}

	@Test
	public void magicsWaitForTheTimer() throws Exception {
		Main main = startGame(0, 0).get();
		// Right after the start the first hat answers with a five-second wait; the second tap
		// opens the magic dialog showing 10 magics, whose first button opens the shop.
		main.findViewById(R.id.magicbtn1).performClick();
		assertEquals("Magics will be effective in 5 seconds!", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.magicbtn2).performClick();
		assertEquals("Magics are not allowed at this moment!", ShadowToast.getTextOfLatestToast());
		assertEquals("10", dialogText(R.id.magicnumbertv));
		click(R.id.playmenubtn1);
		assertNotNull(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.magics50btn));
		main.findViewById(R.id.magicbtn3).performClick();
		// A hat tapped before the timer leaves the three birds alone.
		assertEquals(3, birds(main));
	}

	@Test
	public void aMagicClearsAsManyBirdsAsATurnPlacesThreeTimesALevel() throws Exception {
		Main main = startGame(0, 0).get();
		// Long enough for all three hats to light.
		idle(14000);
		for (int id : new int[] {R.id.magicbtn1, R.id.magicbtn2, R.id.magicbtn3}) {
			assertEquals(R.drawable.magic_select, background(main.findViewById(id)));
		}
		int[] three = new int[49];
		three[0] = 1;
		three[9] = 2;
		three[18] = 3;
		// With three birds, no more than one magic takes, the magic clears nothing and costs
		// nothing, since the count is still 10 before the next use.
		lay(main, three);
		main.findViewById(R.id.magicbtn1).performClick();
		assertEquals(3, birds(main));

		layTenBirds(main);
		main.findViewById(R.id.magicbtn1).performClick();
		// Ten birds lose three, the number a turn places on level 2, and the count drops from 10
		// to 9 both on screen and in storage.
		assertEquals(7, birds(main));
		assertEquals("9", text(main, R.id.magicnumbertv));
		assertEquals(9, storedMagics());
		// Two seconds pass between magics.
		idle(2000);
		main.findViewById(R.id.magicbtn2).performClick();
		assertEquals(4, birds(main));
		// A used hat goes blank, and a second tap on it only warns.
		assertEquals(R.drawable.magic_hat_blank, background(main.findViewById(R.id.magicbtn2)));
		idle(2000);
		main.findViewById(R.id.magicbtn2).performClick();
		assertEquals("You have used this magic.", ShadowToast.getTextOfLatestToast());

		layTenBirds(main);
		main.findViewById(R.id.magicbtn3).performClick();
		assertEquals(7, birds(main));
		idle(2000);
		layTenBirds(main);
		main.findViewById(R.id.magicbtn1).performClick();
		// A fourth tap, after three magics this level, clears nothing; seven stored magics mean
		// three were spent.
		assertEquals(10, birds(main));
		assertEquals(7, storedMagics());
	}

	@Test
	public void cellsThatAMagicClearedMakeNoLine() throws Exception {
		// level 5: a magic clears six birds, lines of four
		Main main = startGame(3, 0).get();
		idle(14000);
		int[] board = new int[49];
		// Two rows of three and one bird on 30; the magic clears six of the seven, and left finds
		// the one that stays.
		for (int i : new int[] {0, 1, 2, 14, 15, 16, 30}) board[i] = 1;
		lay(main, board);
		main.findViewById(R.id.magicbtn1).performClick();
		idle(2000);
		int left = 0;
		while (board(main)[left] == 0) left++;
		// next to three cleared cells in a row
		int to = left < 3 ? 17 : 3;
		// Colours other than 1 keep landing birds from finishing a line with the moved bird.
		nextBirds(main, 2, 3, 4, 5, 2, 3);
		drag(main, left, to);
		// E.g. with the bird on 30 left, it moves to 3; 0, 1 and 2 beside it now count as empty,
		// so no line forms and the count stays 0/5.
		assertEquals(1, board(main)[to]);
		idle(1000);
		assertEquals("0/5", text(main, R.id.linenumbertv));
	}

	@Test
	public void hatsLightByTheMagicCountAndNoneLeftOpensTheShop() throws Exception {
		// One stored magic lights only the first hat; the unlit second hat answers that it is not
		// effective.
		context.getSharedPreferences("setting_infos", 0).edit().putInt("magicsnumber", 1).commit();
		Main main = startGame(0, 0).get();
		idle(14000);
		assertEquals(R.drawable.magic_select, background(main.findViewById(R.id.magicbtn1)));
		assertEquals(R.drawable.magic_hat_blank, background(main.findViewById(R.id.magicbtn2)));
		main.findViewById(R.id.magicbtn2).performClick();
		assertEquals("This magic is not effective.", ShadowToast.getTextOfLatestToast());

		layTenBirds(main);
		main.findViewById(R.id.magicbtn1).performClick();
		assertEquals("0", text(main, R.id.magicnumbertv));
		assertEquals(R.drawable.magic_hat_blank, background(main.findViewById(R.id.magicbtn1)));
		idle(2000);
		// With none left, a tap warns, opens the shop showing 0 and clears nothing.
		main.findViewById(R.id.magicbtn1).performClick();
		assertEquals("You do not have enough magics!", ShadowToast.getTextOfLatestToast());
		assertEquals("0", dialogText(R.id.magicnumbertv));
		assertNotNull(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.magics50btn));
		assertEquals(7, birds(main));
	}

	@Test
	public void theShopShowsTheMagicsAndItsButtonsOnlyCloseIt() throws Exception {
		Main main = startGame(0, 0).get();
		int[] buttons = {R.id.magics50btn, R.id.magics100btn, R.id.magics200btn, R.id.premiumdiamondsbtn,
				R.id.removeadbtn, R.id.playbtn};
		for (int id : buttons) {
			// Opens the shop afresh for each button, since each tap closes it.
			main.findViewById(R.id.sunbtn).performClick();
			Dialog shop = ShadowDialog.getLatestDialog();
			assertEquals("10", dialogText(R.id.magicnumbertv));
			// The change-diamonds button is hidden in the shop.
			assertEquals(View.GONE, shop.getWindow().findViewById(R.id.changediamondsbtn).getVisibility());
			click(id);
			assertFalse(shop.isShowing());
			assertEquals("10", text(main, R.id.magicnumbertv));
		}
		// None of the buttons wrote a count.
		assertEquals(0, storedMagics());
	}

	@Test
	public void withoutAStoreAppTheStoreButtonsOpenNothing() throws Exception {
		// Store intents cannot resolve now; the free-magic button, and after five lines of four
		// the rating dialog of the next button, both try to reach the store.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Main main = startGame(0, 0).get();
		main.findViewById(R.id.sunbtn).performClick();
		click(R.id.freemagicbtn);
		for (int i = 0; i < 5; i++) makeLine(main, 4);
		click(R.id.playmenubtn3);
		click(R.id.yesBtn);
		// Yes still records the rating though the store did not open, and the game stays open.
		assertEquals(1, context.getSharedPreferences("setting_infos", 0).getInt("userrate", 0));
		assertFalse(main.isFinishing());
	}
}
