/*
 * Checks that achievement progress earned while signed out survives a restart of the menu, and
 * that the menu falls back to starting values when nothing usable is stored. Each case starts
 * MainActivity first, which sets up the static MainActivity.mOutbox. The first case then plays a
 * step challenge from a prepared save, clears the static outbox and starts the menu again, so the
 * new outbox can only come from stored data.
 */
package com.zennolin.colorflood2;

import static com.zennolin.colorflood2.ScreenHelpers.idle;
import static com.zennolin.colorflood2.ScreenHelpers.resumeAndFlood;
import static com.zennolin.colorflood2.ScreenHelpers.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccomplishmentsOutboxTest {

	@Test
	public void aSignedOutGameIsKeptForTheNextStart() throws Exception {
		Robolectric.setupActivity(MainActivity.class);
		// Level 3, where one flood makes the board a single colour: Step Challenge Beginner and a
		// high score.
		int[][] board = new int[8][8];
		// Only column 0 has colour 1 and the other 56 cells colour 0, so one flood with colour 0
		// leaves a single colour.
		board[0] = new int[] { 1, 1, 1, 1, 1, 1, 1, 1 };
		// A paused game at level index 2 (shown as level 3) with step, total and time all 0; the
		// returned preferences are read after the game ends.
		SharedPreferences saved = save("ColorFlood2_SaveGame", GameActivity.GAME_PAUSE, 2, 0, 0, 0, board);
		GameActivity game = Robolectric.setupActivity(GameActivity.class);
		idle(2000);
		resumeAndFlood(game, 0);
		// A positive total shows the flood was scored and the result stored.
		long total = saved.getLong("total_score", -1);
		assertTrue(total > 0);

		// Clearing the static field makes the next menu start build a fresh outbox, so the asserts
		// below read what was stored, not the object the game just updated.
		MainActivity.mOutbox = null;
		Robolectric.setupActivity(MainActivity.class);
		assertTrue(MainActivity.mOutbox.mStepBeginner);
		assertFalse(MainActivity.mOutbox.mStepIntermediate);
		assertEquals(total, MainActivity.mOutbox.mStepHighScore);
		// -1 is the starting value, so no flood race score was kept.
		assertEquals(-1, MainActivity.mOutbox.mDroidHighScore);
	}

	@Test
	public void nothingSavedOrNothingReadableLeavesTheInitialValues() {
		Robolectric.setupActivity(MainActivity.class);
		AccomplishmentsOutbox outbox = MainActivity.mOutbox;
		assertTrue(outbox.isEmpty());
		assertEquals(0, outbox.mSmoothSteps);
		assertEquals(-1, outbox.mStepHighScore);
		assertFalse(outbox.mDroidMaster);

		// A save that no longer decrypts, as after a change of key, starts the menu as new.
		RuntimeEnvironment.getApplication().getSharedPreferences("achievement_pref", Context.MODE_PRIVATE).edit()
				.putString("achievements", Base64.encodeToString(new byte[32], Base64.DEFAULT)).commit();
		Robolectric.setupActivity(MainActivity.class);
		assertTrue(MainActivity.mOutbox.isEmpty());
	}
}
