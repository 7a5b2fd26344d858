/*
 * Checks the high-score store: how HighScore entries rank, how one key's ten lines are read from
 * the file text, how defaults are made for keys not yet in the file, and how one key's lines are
 * replaced. Each test first seeds the file with writeDefaultValues and reads it back with
 * getFileValue, so every later call works on known text. A key joins min, max, time in
 * milliseconds, countDown and random with underscores, and each entry prints as name_score_time
 * followed by a newline.
 */
package com.Ixlevel.TablesTorture;

import static com.Ixlevel.TablesTorture.StartActivityTest.FILE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the high-score jobs rest on, in HighScore and HighScoreManager. */
@RunWith(RobolectricTestRunner.class)
public class HighScoreManagerTest {
	/**
	 * The 1 to 12 countdown key with 600000 ms; its default first line is COM_144_600, which the
	 * update test inserts in front of.
	 */
	static final String EASY = "min_1_max_12_time_600000_countDown_true_random_false";
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Each highScoreToString already ends in a newline, so plain concatenation gives text in the
	 * same form as the file's lines.
	 */
	static String lines(HighScore[] hs) {
		StringBuilder s = new StringBuilder();
		for (HighScore h : hs)
			s.append(h.highScoreToString());
		return s.toString();
	}

	@Test
	public void higherScoreThenShorterTimeRanksHigher() {
		HighScore mid = new HighScore("A", 100, 300);
		// Score decides first: 101 at 900 seconds still outranks 100 at 300.
		assertEquals(1, new HighScore("B", 101, 900).compareTo(mid));
		assertEquals(-1, new HighScore("B", 99, 10).compareTo(mid));
		// On equal scores the shorter time wins, so 299 outranks 300.
		assertEquals(1, new HighScore("B", 100, 299).compareTo(mid));
		assertEquals(-1, new HighScore("B", 100, 301).compareTo(mid));
		// Names play no part: B and A with the same score and time compare as 0.
		assertEquals(0, new HighScore("B", 100, 300).compareTo(mid));
	}

	@Test
	public void aKeyIsReadAsItsTenLinesAndAMissingKeyAsNone() {
		HighScoreManager.writeDefaultValues(FILE, context);
		String file = HighScoreManager.getFileValue(FILE, context);
		HighScore[] hard = HighScoreManager.stringToHighScore("min_1_max_12_time_300000_countDown_true_random_false", file, context);
		assertEquals("COM_144_300\nCOM_139_310\nCOM_134_320\nCOM_129_330\nCOM_124_340\n"
				+ "COM_119_350\nCOM_114_360\nCOM_109_370\nCOM_104_380\nCOM_99_390\n", lines(hard));
		// A key absent from the file gives an empty array, not null.
		assertEquals(0, HighScoreManager.stringToHighScore("min_2_max_3_time_0_countDown_false_random_false", file, context).length);
	}

	@Test
	public void generatedDefaultsFollowTheKindOfGame() {
		HighScoreManager.writeDefaultValues(FILE, context);
		HighScoreManager.getFileValue(FILE, context);
		// Countdown key of 60000 ms: times start at 60 and rise by 3 (60, 63 … 87), while scores
		// fall by 5 from 144 to 99.
		assertEquals("COM_144_60\nCOM_139_63\nCOM_134_66\nCOM_129_69\nCOM_124_72\n"
				+ "COM_119_75\nCOM_114_78\nCOM_109_81\nCOM_104_84\nCOM_99_87\n",
				lines(HighScoreManager.generateWriteDefaultValues("min_1_max_12_time_60000_countDown_true_random_false", context)));
		// Scores fall by 5 and stop at 0 (9, 4, 0, 0 …) while times rise by 10 from 36.
		assertEquals("COM_9_36\nCOM_4_46\nCOM_0_56\nCOM_0_66\nCOM_0_76\nCOM_0_86\nCOM_0_96\nCOM_0_106\nCOM_0_116\nCOM_0_126\n",
				lines(HighScoreManager.generateWriteDefaultValues("min_4_max_6_time_0_countDown_false_random_false", context)));
		// On this random key every line keeps the same time of 48, and scores again fall by 5 to a
		// floor of 0.
		assertEquals("COM_11_48\nCOM_6_48\nCOM_1_48\nCOM_0_48\nCOM_0_48\nCOM_0_48\nCOM_0_48\nCOM_0_48\nCOM_0_48\nCOM_0_48\n",
				lines(HighScoreManager.generateWriteDefaultValues("min_3_max_6_time_3000_countDown_false_random_true", context)));
		// Each generated key is appended with its ten lines after the seeded keys, in the order
		// the keys were generated.
		String file = HighScoreManager.getFileValue(FILE, context);
		assertTrue(file.startsWith("min_1_max_12_time_600000_countDown_true_random_false\nCOM_144_600\n"));
		assertTrue(file.contains("COM_99_87\nmin_4_max_6_time_0_countDown_false_random_false\nCOM_9_36\n"));
		assertTrue(file.endsWith("COM_0_126\nmin_3_max_6_time_3000_countDown_false_random_true\nCOM_11_48\n"
				+ "COM_6_48\nCOM_1_48\nCOM_0_48\nCOM_0_48\nCOM_0_48\nCOM_0_48\nCOM_0_48\nCOM_0_48\nCOM_0_48\n"));
	}

	@Test
	public void updateReplacesOnlyThatKeysTenLines() {
		HighScoreManager.writeDefaultValues(FILE, context);
		String before = HighScoreManager.getFileValue(FILE, context);
		HighScore[] easy = HighScoreManager.stringToHighScore(EASY, before, context);
		// Shifts the entries down one place, which drops the last one, and frees index 0 for the
		// new entry.
		System.arraycopy(easy, 0, easy, 1, 9);
		easy[0] = new HighScore("ANN", 144, 200);
		HighScoreManager.updateHighScores(EASY, easy, context);
		String after = HighScoreManager.getFileValue(FILE, context);
		// Only the EASY block changes: ANN goes in above COM_144_600, and its old tenth line
		// COM_99_780 is gone before the next key. Every key keeps ten lines and the other keys
		// stay as they were.
		assertEquals(before.replace(EASY + "\nCOM_144_600\n", EASY + "\nANN_144_200\nCOM_144_600\n")
				.replace("COM_99_780\nmin_1_max_12_time_420000", "min_1_max_12_time_420000"), after);
	}
}
