/*
 * Tests signing in to the games service and how the achievement outbox reaches it. The
 * GoogleApiClient taken from each game's helper records what it was sent in mUnlocked, mIncrements
 * and mScores, which the tests read. stepGameOver and raceLost play a game to its end from a
 * prepared save; the menu is started first so that the outbox exists. Results from games played
 * while signed out are kept and sent once the player signs in.
 */
package com.zennolin.colorflood2;

import static com.zennolin.colorflood2.ScreenHelpers.chooseInResumeDialog;
import static com.zennolin.colorflood2.ScreenHelpers.columns;
import static com.zennolin.colorflood2.ScreenHelpers.idle;
import static com.zennolin.colorflood2.ScreenHelpers.resumeAndFlood;
import static com.zennolin.colorflood2.ScreenHelpers.save;
import static com.zennolin.colorflood2.ScreenHelpers.tapColour;
import static com.zennolin.colorflood2.ScreenHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

	private static int visibility(MainActivity menu, int id) {
		return menu.findViewById(id).getVisibility();
	}

	@Test
	public void signInOpensTheTrophyScreensAndSignOutHidesThem() {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.VISIBLE, visibility(menu, R.id.sign_in_bar));
		assertEquals(View.GONE, visibility(menu, R.id.sign_out_bar));
		// Signed out, the trophy shows the sign-in toast and keeps the leaderboard button hidden.
		menu.findViewById(R.id.imageView_trophy).performClick();
		assertEquals(menu.getString(R.string.sign_in), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, visibility(menu, R.id.imageView_leaderboard));

		menu.findViewById(R.id.sign_in_button).performClick();
		assertEquals(View.GONE, visibility(menu, R.id.sign_in_bar));
		assertEquals(View.VISIBLE, visibility(menu, R.id.sign_out_bar));
		menu.findViewById(R.id.imageView_trophy).performClick();
		idle(1000);
		assertEquals(View.VISIBLE, visibility(menu, R.id.imageView_leaderboard));
		assertEquals(View.VISIBLE, visibility(menu, R.id.imageView_achievements));
		menu.findViewById(R.id.imageView_leaderboard).performClick();
		// Each trophy button starts an activity identified by its games intent action.
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS",
				shadowOf(menu).getNextStartedActivity().getAction());
		menu.findViewById(R.id.imageView_achievements).performClick();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS",
				shadowOf(menu).getNextStartedActivity().getAction());

		menu.findViewById(R.id.sign_out_button).performClick();
		assertEquals(View.VISIBLE, visibility(menu, R.id.sign_in_bar));
		assertEquals(View.GONE, visibility(menu, R.id.sign_out_bar));
	}

	/** A step challenge over on level 3's last step, from the given total: 360 points more. */
	private static GoogleApiClient stepGameOver(long total) throws Exception {
		int[][] board = new int[8][8];
		// Column 0 has colour 1, column 2 colour 2 and the rest colour 0; at step 15 of 16 the
		// flood with 0 gains column 1 only, 8 cells for 360, and two colours remain.
		board[0] = new int[] { 1, 1, 1, 1, 1, 1, 1, 1 };
		board[2] = new int[] { 2, 2, 2, 2, 2, 2, 2, 2 };
		save("ColorFlood2_SaveGame", GameActivity.GAME_PAUSE, 2, 15, total, 0, board);
		GameActivity game = Robolectric.setupActivity(GameActivity.class);
		idle(2000);
		resumeAndFlood(game, 0);
		return game.getGameHelper().getApiClient();
	}

	/** A flood race lost on the player's move, 16 tiles to the computer's 48: 360 points more. */
	private static GoogleApiClient raceLost(long total) throws Exception {
		// The player holds column 0 and the computer the six columns of colour 2, 48 tiles;
		// tapping 1 gains column 1 for 16 tiles and 360 points, and the board is covered, so the
		// race is lost.
		save("ColorFlood2_SaveGame1", GameDroidActivity.GAME_PAUSE, 0, 0, total, 0, columns(0, 1, 2, 2, 2, 2, 2, 2))
				.edit().putInt("player1_tile", 48).commit();
		GameDroidActivity race = Robolectric.setupActivity(GameDroidActivity.class);
		idle(2000);
		chooseInResumeDialog(AlertDialog.BUTTON_POSITIVE);
		tapColour(race, 1);
		idle(600);
		waitFor(race.findViewById(R.id.button_continue), View.VISIBLE);
		return race.getGameHelper().getApiClient();
	}

	@Test
	public void aSignedInGamePushesTheOutboxToTheGamesServiceOnce() throws Exception {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		menu.findViewById(R.id.sign_in_button).performClick();
		GoogleApiClient games = stepGameOver(100000); // 100000 points or more: Smooth Steps
		String leaderboard = menu.getString(R.string.leaderboard_step_challenge_high_scores);
		assertEquals(Collections.singletonList(menu.getString(R.string.achievement_step_challenge_beginner)),
				games.mUnlocked);
		assertEquals(Integer.valueOf(1), games.mIncrements.get(menu.getString(R.string.achievement_smooth_steps)));
		assertFalse(games.mIncrements.containsKey(menu.getString(R.string.achievement_power_steps)));
		assertEquals(Long.valueOf(100000 + 360), games.mScores.get(leaderboard));
		// After sending, the outbox flag and the kept best score return to their starting values.
		assertFalse(MainActivity.mOutbox.mStepBeginner);
		assertEquals(-1, MainActivity.mOutbox.mStepHighScore);

		games = stepGameOver(10); // earns no steps, so it sends no increment
		assertEquals(Collections.emptyMap(), games.mIncrements);
		assertEquals(Long.valueOf(10 + 360), games.mScores.get(leaderboard));
	}

	@Test
	public void aBestScoreKeptWhileSignedOutIsSentAfterALowerGame() throws Exception {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		stepGameOver(7000);
		menu.findViewById(R.id.sign_in_button).performClick();
		GoogleApiClient games = stepGameOver(0);
		// The 7360 kept while signed out beats the new 360, so it is the score that is sent.
		assertEquals(Long.valueOf(7000 + 360),
				games.mScores.get(menu.getString(R.string.leaderboard_step_challenge_high_scores)));
	}

	@Test
	public void theFloodRaceSendsItsKeptBestScoreAndEachIncrementOnce() throws Exception {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		raceLost(60000); // signed out, 50000 points or more: True Flood Racer, kept
		menu.findViewById(R.id.sign_in_button).performClick();
		GoogleApiClient games = raceLost(0);
		String racer = menu.getString(R.string.achievement_true_flood_racer);
		// The increment earned signed out goes out once, together with the kept best score of
		// 60360.
		assertEquals(Collections.singletonMap(racer, 1), games.mIncrements);
		assertEquals(Long.valueOf(60000 + 360),
				games.mScores.get(menu.getString(R.string.leaderboard_flood_race_high_scores)));

		games = raceLost(0);
		// The increment already sent is not sent again.
		assertEquals(Collections.emptyMap(), games.mIncrements);
	}
}
