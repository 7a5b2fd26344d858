/*
 * Launches the main menu as the launcher does and clicks through it: the menu buttons, checks in
 * the custom-game dialog, the high-score viewer that seeds and extends the file, clearing scores
 * from Options, Help, About and quitting. It also holds FILE and the helpers that the other two
 * test classes import. click and answer idle the main looper after each press, so work posted by
 * the listeners is done before the next check.
 */
package com.Ixlevel.TablesTorture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main menu's jobs, clicked through the menu as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	/**
	 * Name of the high-score file passed to HighScoreManager by all three test classes.
	 */
	static final String FILE = "TablesTortureHighScores.txt";
	StartActivity menu;

	/** Starts the activity that the manifest names as the launcher, as Android does. */
	static StartActivity launch() throws Exception {
		// Asks the package manager for the manifest's launcher intent, and the class is loaded
		// from that intent's component. The cast to StartActivity fails if the manifest names any
		// other activity.
		Intent i = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.Ixlevel.TablesTorture");
		Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
		return (StartActivity) Robolectric.buildActivity(c, i).setup().get();
	}

	static void click(View v) {
		v.performClick();
		// Runs the work the click posted to the main looper before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog latestDialog() {
		// Returns the latest dialog of any kind, not only an AlertDialog.
		return ShadowDialog.getLatestDialog();
	}

	static void answer(int which) {
		// which is one of the DialogInterface.BUTTON_ constants, such as BUTTON_POSITIVE.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills a custom_dlge dialog with a range and minutes:seconds and presses its OK. */
	static void fillCustom(Dialog custom, String min, String max, String minutes, String seconds) {
		((EditText) custom.findViewById(R.id.editMin)).setText(min);
		((EditText) custom.findViewById(R.id.editMax)).setText(max);
		((EditText) custom.findViewById(R.id.editTimeMin)).setText(minutes);
		((EditText) custom.findViewById(R.id.editTimeSec)).setText(seconds);
		click(custom.findViewById(R.id.btnOK));
	}

	/** The high-score rows of the latest dialog, as "rank name | score time". */
	static String rows(Dialog d) {
		LinearLayout main = d.findViewById(R.id.mainHScore);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < main.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) main.getChildAt(i);
			// Child 0 holds the rank and name, child 1 the score and time with its tabs removed.
			// For example "1 COM | 14410:00" is rank 1, COM, score 144 in 10:00.
			s.append(((TextView) row.getChildAt(0)).getText()).append(" | ")
					.append(((TextView) row.getChildAt(1)).getText().toString().replace("\t", "")).append("\n");
		}
		return s.toString();
	}

	@Before
	public void setUp() throws Exception {
		menu = launch();
	}

	@Test
	public void launcherShowsTheMainMenu() {
		View root = menu.findViewById(R.id.root);
		assertEquals(R.drawable.tt_background, shadowOf(root.getBackground()).getCreatedFromResId());
		int[] ids = {R.id.btnNewGame, R.id.btnHighScores, R.id.btnOptions, R.id.btnHelp, R.id.btnAbout, R.id.btnQuit};
		String[] words = {"New Game", "High Scores", "Options", "Help", "About", "Quit"};
		for (int k = 0; k < ids.length; k++) {
			TextView b = menu.findViewById(ids[k]);
			assertEquals(words[k], b.getText().toString());
			assertTrue(b.isShown());
		}
	}

	@Test
	public void customDialogRefusesBadInputAndSwapsItsFields() {
		click(menu.findViewById(R.id.btnNewGame));
		click(menu.dlgeNewGame.findViewById(R.id.btnCustom));
		Dialog custom = menu.dlgeCustom;
		assertTrue(custom.isShowing());
		assertFalse(menu.editTimeRandom.isEnabled());
		((EditText) custom.findViewById(R.id.editMin)).setText("3");
		((EditText) custom.findViewById(R.id.editMax)).setText("9");
		menu.editTimeMin.setText("1");
		// Seconds were left blank, so OK is refused with a toast.
		click(custom.findViewById(R.id.btnOK));
		assertEquals("Please enter valid values.", ShadowToast.getTextOfLatestToast());

		((EditText) custom.findViewById(R.id.editTimeSec)).setText("0");
		((EditText) custom.findViewById(R.id.editMin)).setText("10");
		// Min 10 is above max 9, so the range is refused and no game is started.
		click(custom.findViewById(R.id.btnOK));
		assertEquals("Please enter a valid range of tables to use.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());

		// Checking Random enables its per-cell time and disables the minutes and seconds fields.
		menu.chkRandom.setChecked(true);
		assertTrue(menu.editTimeRandom.isEnabled());
		assertFalse(menu.editTimeMin.isEnabled());
		assertFalse(custom.findViewById(R.id.editTimeSec).isEnabled());
	}

	@Test
	public void highScoresSeedAMissingFileAndGenerateAKeyWithNone() {
		// No file exists until High Scores is first opened, and opening it seeds the file.
		assertNull(HighScoreManager.getFileValue(FILE, menu));
		click(menu.findViewById(R.id.btnHighScores));
		Dialog chooser = latestDialog();
		assertEquals("Select High Scores To View", ((TextView) chooser.findViewById(R.id.textView1)).getText().toString());
		click(chooser.findViewById(R.id.btnEasy));
		String easy = rows(latestDialog());
		assertTrue(easy, easy.startsWith("1 COM | 14410:00\n2 COM | 13910:20\n"));
		assertTrue(easy.endsWith("10 COM | 9913:00\n"));
		// Seeding writes other keys too, such as this random one.
		assertTrue(HighScoreManager.getFileValue(FILE, menu).contains("min_1_max_12_time_2080_countDown_false_random_true\nCOM_139_299\n"));

		click(chooser.findViewById(R.id.btnCustom));
		fillCustom(latestDialog(), "2", "5", "1", "30");
		String generated = rows(latestDialog());
		// A custom key not yet in the file gets generated defaults: range 2 to 5 with 1:30 gives
		// scores 16, 11, 6, 1, 0 and times rising by 4 from 90.
		assertTrue(generated, generated.startsWith("1 COM | 1601:30\n2 COM | 1101:34\n3 COM | 601:38\n4 COM | 101:42\n5 COM | 001:46\n"));
		// The generated key is appended at the end of the file.
		assertTrue(HighScoreManager.getFileValue(FILE, menu).endsWith("min_2_max_5_time_90000_countDown_true_random_false\nCOM_16_90\n"
				+ "COM_11_94\nCOM_6_98\nCOM_1_102\nCOM_0_106\nCOM_0_110\nCOM_0_114\nCOM_0_118\nCOM_0_122\nCOM_0_126\n"));
	}

	@Test
	public void optionsClearHighScoresBackToTheDefaults() {
		HighScoreManager.writeDefaultValues(FILE, menu);
		String defaults = HighScoreManager.getFileValue(FILE, menu);
		// Changes the top EASY entry so that clearing can be seen.
		HighScoreManager.setFileValue(FILE, defaults.replace("COM_144_600", "ME_150_100"), menu);
		click(menu.findViewById(R.id.btnOptions));
		// Refusing keeps the changed entry; agreeing brings back exactly the text of
		// writeDefaultValues.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(HighScoreManager.getFileValue(FILE, menu).contains("ME_150_100"));
		click(menu.findViewById(R.id.btnOptions));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(defaults, HighScoreManager.getFileValue(FILE, menu));
		assertEquals("High Scores have been cleared.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpAndAboutOpen() {
		click(menu.findViewById(R.id.btnHelp));
		assertTrue(latestDialog().isShowing());
		assertEquals("Help", shadowOf(latestDialog()).getTitle());
		click(menu.findViewById(R.id.btnAbout));
		assertTrue(latestDialog().isShowing());
		assertEquals("About", shadowOf(latestDialog()).getTitle());
	}

	@Test
	public void quitAndBackAskFirst() {
		menu.onBackPressed();
		// Idles the looper so the quit question is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to quit?", shadowOf(ask).getMessage().toString());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(menu.isFinishing());
		// The Quit button asks the same question; answering yes finishes the menu.
		click(menu.findViewById(R.id.btnQuit));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(menu.isFinishing());
	}
}
