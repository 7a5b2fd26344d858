/*
 * Plays whole games from the menu: each test clicks a New Game choice on a StartActivity started
 * as the launcher starts it, builds MainActivity from the Intent the menu sent, answers "Ready?",
 * and then moves the main looper's clock to run the timers. The fields menu, lastStarted and
 * controller are shared state; setUp and started() set them, and only the latest game is kept. The
 * click and answer helpers from StartActivityTest idle the looper, so posted work is done before
 * each assert.
 */
package com.Ixlevel.TablesTorture;

import static com.Ixlevel.TablesTorture.StartActivityTest.FILE;
import static com.Ixlevel.TablesTorture.StartActivityTest.answer;
import static com.Ixlevel.TablesTorture.StartActivityTest.click;
import static com.Ixlevel.TablesTorture.StartActivityTest.fillCustom;
import static com.Ixlevel.TablesTorture.StartActivityTest.latestDialog;
import static com.Ixlevel.TablesTorture.StartActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The game's jobs, each started from the main menu's buttons as a player starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	StartActivity menu;
	Intent lastStarted;
	/**
	 * Controls the game built last; a test can pause, stop and destroy that game through it before
	 * starting another one.
	 */
	ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		menu = StartActivityTest.launch();
	}

	/** Clicks a New Game choice and builds the game that it starts, still at "Ready?". */
	MainActivity newGame(int button) {
		click(menu.findViewById(R.id.btnNewGame));
		click(menu.dlgeNewGame.findViewById(button));
		return started();
	}

	MainActivity started() {
		// Takes the oldest Intent that the menu started and removes it from the queue, so each
		// call uses up one launch.
		lastStarted = shadowOf(menu).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), lastStarted.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, and makes it visible, so
		// its views and dialogs exist.
		controller = Robolectric.buildActivity(MainActivity.class, lastStarted).setup();
		return controller.get();
	}

	/** Fills New Game > Custom with a range and minutes:seconds and presses its OK. */
	Dialog customGame(String min, String max, String minutes, String seconds) {
		click(menu.findViewById(R.id.btnNewGame));
		click(menu.dlgeNewGame.findViewById(R.id.btnCustom));
		fillCustom(menu.dlgeCustom, min, max, minutes, seconds);
		return menu.dlgeCustom;
	}

	static void ready() {
		assertEquals("Ready?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Play and the timer start only after this positive answer, as the timer asserts made
		// right after it show.
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	/** Runs the clock on in steps of a second, so chained timers all fire. */
	static void advance(int seconds) {
		// For example, advance(60) moves the clock 60 seconds in sixty idles, not in a single one.
		for (int s = 0; s < seconds; s++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The Check, New Game and Quit buttons above the grid, by position. */
	static View bar(MainActivity game, int k) {
		// Goes down from sv's first child to the row of buttons: index 0 is Check, 1 is New Game
		// and 2 is Quit.
		return ((ViewGroup) ((ViewGroup) game.sv.getChildAt(0)).getChildAt(0)).getChildAt(k);
	}

	static String timer(MainActivity game) {
		return ((TextView) game.findViewById(R.id.txtTimer)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static final int[] DIGITS = {R.id.btn00, R.id.btn01, R.id.btn02, R.id.btn03, R.id.btn04, R.id.btn05,
			R.id.btn06, R.id.btn07, R.id.btn08, R.id.btn09};

	static void type(MainActivity game, int answer) {
		// Each decimal digit picks its button by c minus '0', so answer must be non-negative; a
		// '-' would give a negative index.
		for (char c : String.valueOf(answer).toCharArray())
			click(game.findViewById(DIGITS[c - '0']));
	}

	static void checkColumnHeaders(MainActivity game, int min, int max) {
		// Row 0 of the grid holds the headers after a corner cell at index 0, so the loop starts
		// at 1.
		TableRow top = (TableRow) game.tablesGrid.getChildAt(0);
		List<String> headers = new ArrayList<>();
		for (int k = 1; k < top.getChildCount(); k++)
			headers.add(((TextView) top.getChildAt(k)).getText().toString());
		List<String> expected = new ArrayList<>();
		for (int n = min; n <= max; n++)
			expected.add("" + n);
		// Equal size plus containsAll accepts the headers in any order.
		assertEquals(expected.size(), headers.size());
		assertTrue(headers.containsAll(expected));
	}

	@Test
	public void countdownGamesRunOutAndCheckThemselves() {
		MainActivity easy = newGame(R.id.btnEasy);
		ready();
		assertEquals("10:00", timer(easy));
		MainActivity medium = newGame(R.id.btnMedium);
		ready();
		assertEquals("07:00", timer(medium));
		// Destroys the medium game before the hard one is started.
		controller.pause().stop().destroy();

		MainActivity hard = newGame(R.id.btnHard);
		checkColumnHeaders(hard, 1, 12);
		ready();
		assertEquals("05:00", timer(hard));
		advance(60);
		assertEquals("04:00", timer(hard));
		// 60 plus 241 seconds goes one second past the 300-second limit, so the countdown has
		// surely expired.
		advance(241);
		assertEquals("00:00", timer(hard));
		Dialog score = latestDialog();
		assertEquals("0/144", text(score, R.id.txtScore));
		// At expiry the score dialog shows nothing answered out of 144 and the full 300 seconds.
		assertEquals("300 sec", text(score, R.id.txtTimeTaken));
		advance(120);
		// More time passes with no new dialog, so the check happens only once.
		assertSame(score, latestDialog());
	}

	@Test
	public void freePlayCountsUp() {
		MainActivity game = newGame(R.id.btnFreePlay);
		// The start time is read before "Ready?" is answered, so the elapsed seconds measured here
		// are at least what the game counted.
		long start = SystemClock.elapsedRealtime();
		ready();
		advance(125);
		long seconds = (SystemClock.elapsedRealtime() - start) / 1000;
		assertTrue(seconds >= 125);
		// Counts up as mm:ss; for example 125 seconds shows as 02:05.
		assertEquals(String.format("%02d:%02d", seconds / 60, seconds % 60), timer(game));
		click(bar(game, 0));
		assertEquals(seconds + " sec", text(latestDialog(), R.id.txtTimeTaken));
	}

	@Test
	public void randomTrialVisitsEveryCellThenChecks() {
		MainActivity game = newGame(R.id.btnRandom);
		ready();
		List<Integer> order = new ArrayList<>();
		// The loop is bounded at 310 steps and stops as soon as the game ends.
		for (int s = 0; s < 310 && game.playing; s++) {
			// Cell index in a 12 by 12 grid is row times 12 plus column.
			int cell = game.focusX * 12 + game.focusY;
			// A cell is recorded only when the focus has moved to it.
			if (order.isEmpty() || order.get(order.size() - 1) != cell)
				order.add(cell);
			advance(1);
		}
		assertEquals(144, new HashSet<>(order).size());
		assertEquals(144, order.size());
		List<Integer> sorted = new ArrayList<>(order);
		sorted.sort(null);
		// Every one of the 144 cells is visited once, and not in row-major order.
		assertNotEquals(sorted, order);
		assertEquals("0/144", text(latestDialog(), R.id.txtScore));
		assertEquals("299 sec", text(latestDialog(), R.id.txtTimeTaken));
	}

	@Test
	public void customGamesStartFromTheirDialog() {
		// Range 3 to 5 gives a 3 by 3 grid with a 30-second countdown; 31 seconds later it has
		// ended at 0/9.
		Dialog custom = customGame("3", "5", "0", "30");
		MainActivity timed = started();
		checkColumnHeaders(timed, 3, 5);
		ready();
		assertEquals("00:30", timer(timed));
		advance(31);
		assertEquals("0/9", text(latestDialog(), R.id.txtScore));

		((EditText) custom.findViewById(R.id.editMax)).setText("4");
		menu.chkRandom.setChecked(true);
		menu.editTimeRandom.setText("2");
		click(custom.findViewById(R.id.btnOK));
		MainActivity random = started();
		ready();
		Set<Integer> cells = new HashSet<>();
		for (int s = 0; s < 10 && random.playing; s++) {
			// With two columns the index is row times 2 plus column.
			cells.add(random.focusX * 2 + random.focusY);
			advance(1);
		}
		assertEquals(4, cells.size());
		assertEquals("0/4", text(latestDialog(), R.id.txtScore));
		// 8 seconds matches four cells at two seconds each.
		assertEquals("8 sec", text(latestDialog(), R.id.txtTimeTaken));
	}

	@Test
	public void keypadArrowsAndPromptWorkOnTheFocusedCell() {
		MainActivity game = newGame(R.id.btnEasy);
		ready();
		// Once the game starts, a toast shows the question for the focused cell, 0,0.
		assertEquals(game.leftVals[0] + " x " + game.topVals[0] + " = ", ShadowToast.getTextOfLatestToast());
		type(game, 123);
		// A cell holds at most three digits, so the fourth key press is ignored.
		type(game, 4);
		assertEquals("123", game.answers[0][0].getText().toString());
		click(game.findViewById(R.id.btnDel));
		// Del clears the whole cell, not just its last digit.
		assertEquals("", game.answers[0][0].getText().toString());

		// Each row of moves is a button, then the expected row and column. Left and right step
		// through the cells in row-major order and up and down in column-major order, both
		// wrapping at the ends: left from 1,0 reaches 0,11, up from 0,11 reaches 11,10, and right
		// from 11,11 reaches 0,0.
		int[][] moves = {{R.id.btnRight, 0, 1}, {R.id.btnDown, 1, 1}, {R.id.btnLeft, 1, 0}, {R.id.btnLeft, 0, 11},
				{R.id.btnUp, 11, 10}, {R.id.btnRight, 11, 11}, {R.id.btnRight, 0, 0}, {R.id.btnUp, 11, 11},
				{R.id.btnDown, 0, 0}, {R.id.btnLeft, 11, 11}};
		for (int[] m : moves) {
			click(game.findViewById(m[0]));
			assertEquals(m[1] + "," + m[2], game.focusX + "," + game.focusY);
			assertTrue(game.answers[m[1]][m[2]].isFocused());
		}
		assertEquals(game.leftVals[11] + " x " + game.topVals[11] + " = ", ShadowToast.getTextOfLatestToast());
		type(game, 7);
		assertEquals("7", game.answers[11][11].getText().toString());

		View keyboard = game.findViewById(R.id.keyboard);
		// Clicking the focused cell takes the keyboard out of the layout; a second click puts it
		// back under game.parent.
		click(game.answers[3][4]);
		assertNull(keyboard.getParent());
		click(game.answers[3][4]);
		assertSame(game.parent, keyboard.getParent());
	}

	@Test
	public void checkColoursTheCellsAndScores() {
		MainActivity unready = newGame(R.id.btnMedium);
		// Backing out of "Ready?" leaves the game unstarted, yet Check still shows the score
		// dialog.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		click(bar(unready, 0));
		assertTrue(latestDialog().findViewById(R.id.txtScore).isShown());

		MainActivity game = newGame(R.id.btnEasy);
		ready();
		type(game, game.leftVals[0] * game.topVals[0]);
		click(game.findViewById(R.id.btnRight));
		// Cell 0,1 gets a wrong answer, one more than the product.
		type(game, game.leftVals[0] * game.topVals[1] + 1);
		advance(5);
		click(bar(game, 0));
		// After Check a right answer turns green and a wrong one red, while an empty cell keeps a
		// background that is not a ColorDrawable.
		assertEquals(0xFF18D61B, ((ColorDrawable) game.answers[0][0].getBackground()).getColor());
		assertEquals(0xFFFF0000, ((ColorDrawable) game.answers[0][1].getBackground()).getColor());
		assertFalse(game.answers[0][2].getBackground() instanceof ColorDrawable);
		Dialog score = latestDialog();
		assertEquals("1/144", text(score, R.id.txtScore));
		assertEquals("5 sec", text(score, R.id.txtTimeTaken));
		click(game.findViewById(R.id.btnDel));
		assertEquals("" + game.leftVals[0] * game.topVals[0], game.answers[0][0].getText().toString());
		advance(10);
		// The clock stopped at Check: 10:00 less 5 seconds still reads 09:55 ten seconds later.
		assertEquals("09:55", timer(game));
	}

	@Test
	public void aGoodScoreIsSavedInItsPlaceAndHighlighted() {
		menu.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		customGame("1", "2", "1", "0");
		MainActivity game = started();
		// Key for a 1 to 2 grid with a one-minute countdown; its ten default lines exist as soon
		// as the game starts.
		String key = "min_1_max_2_time_60000_countDown_true_random_false\n";
		assertTrue(HighScoreManager.getFileValue(FILE, game).endsWith(key + "COM_4_60\nCOM_0_63\nCOM_0_66\nCOM_0_69\n"
				+ "COM_0_72\nCOM_0_75\nCOM_0_78\nCOM_0_81\nCOM_0_84\nCOM_0_87\n"));
		ready();
		type(game, game.leftVals[0] * game.topVals[0]);
		// One right answer checked after 20 seconds gives score 1 and time 20.
		advance(20);
		click(bar(game, 0));
		Dialog score = latestDialog();
		EditText name = score.findViewById(R.id.editName);
		click(score.findViewById(R.id.btnSaveHighScore));
		// An empty name is refused with an error, and the dialog stays open.
		assertEquals("Please enter a name.", name.getError().toString());
		assertTrue(score.isShowing());
		name.setText("ANN!");
		// The name field rejects "ANN!" outright and cuts longer input down to ten characters.
		assertEquals("", name.getText().toString());
		name.setText("ANNABELLE12345");
		assertEquals("ANNABELLE1", name.getText().toString());
		click(score.findViewById(R.id.btnSaveHighScore));
		assertFalse(score.isShowing());
		// The new entry goes below COM_4_60 (1 is less than 4) and above COM_0_63 (1 is more than
		// 0), and the old tenth line COM_0_87 drops off.
		assertTrue(HighScoreManager.getFileValue(FILE, game).endsWith(key + "COM_4_60\nANNABELLE1_1_20\nCOM_0_63\n"
				+ "COM_0_66\nCOM_0_69\nCOM_0_72\nCOM_0_75\nCOM_0_78\nCOM_0_81\nCOM_0_84\n"));
		Dialog table = latestDialog();
		// Each shown row runs the score straight into mm:ss, so "401:00" is score 4 in 01:00.
		assertTrue(rows(table).startsWith("1 COM | 401:00\n2 ANNABELLE1 | 100:20\n3 COM | 001:03\n"));
		ViewGroup second = (ViewGroup) ((ViewGroup) table.findViewById(R.id.mainHScore)).getChildAt(1);
		// Both cells of the new entry's row get a yellow background, while other rows have none.
		assertEquals(0xFFFFF700, ((ColorDrawable) second.getChildAt(0).getBackground()).getColor());
		assertEquals(0xFFFFF700, ((ColorDrawable) second.getChildAt(1).getBackground()).getColor());
		assertNull(((ViewGroup) table.findViewById(R.id.mainHScore)).getChildAt(0).getBackground());

		String saved = HighScoreManager.getFileValue(FILE, game);
		click(bar(game, 1));
		ready();
		click(bar(game, 0));
		score = latestDialog();
		((EditText) score.findViewById(R.id.editName)).setText("BOB");
		// OK closes the dialog without saving, so the file stays exactly as it was.
		click(score.findViewById(R.id.btnOK));
		assertFalse(score.isShowing());
		assertEquals(saved, HighScoreManager.getFileValue(FILE, game));
	}

	@Test
	public void newGameInsideTheGameGivesAFreshGridAndTimer() {
		MainActivity game = newGame(R.id.btnEasy);
		ready();
		type(game, 5);
		advance(30);
		assertEquals("09:30", timer(game));
		EditText[][] old = game.answers;
		click(bar(game, 1));
		// New Game inside the game builds a new answers array and 13 grid rows (headers plus 12),
		// with empty cells.
		assertNotSame(old, game.answers);
		assertEquals(13, game.tablesGrid.getChildCount());
		assertEquals("", game.answers[0][0].getText().toString());
		ready();
		// After the new "Ready?" the countdown starts again from the full ten minutes.
		assertEquals("10:00", timer(game));
		advance(3);
		assertEquals("09:57", timer(game));
	}

	@Test
	public void quitAndBackConfirmThenCloseTheMenusDialogs() {
		Dialog custom = customGame("2", "6", "0", "0");
		MainActivity game = started();
		ready();
		click(bar(game, 2));
		assertEquals("Are you sure you want to quit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Refusing to quit leaves the game running.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());

		Dialog asked = ShadowAlertDialog.getLatestAlertDialog();
		game.onBackPressed();
		// The first back press only removes the keyboard and opens no dialog; the second one asks
		// to quit.
		assertNull(game.findViewById(R.id.keyboard));
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
		game.onBackPressed();
		assertEquals("Are you sure you want to quit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		// Quitting finishes the game with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());

		// The menu's dialogs stay open until the game's result reaches the menu; once it arrives,
		// both the custom and New Game dialogs close.
		assertTrue(custom.isShowing() && menu.dlgeNewGame.isShowing());
		shadowOf(menu).receiveResult(lastStarted, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
		assertFalse(custom.isShowing());
		assertFalse(menu.dlgeNewGame.isShowing());
	}
}
