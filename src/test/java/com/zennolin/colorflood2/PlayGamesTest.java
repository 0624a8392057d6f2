package com.zennolin.colorflood2;

import static com.zennolin.colorflood2.ScreenHelpers.idle;
import static com.zennolin.colorflood2.ScreenHelpers.resumeAndFlood;
import static com.zennolin.colorflood2.ScreenHelpers.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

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
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS",
				shadowOf(menu).getNextStartedActivity().getAction());
		menu.findViewById(R.id.imageView_achievements).performClick();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS",
				shadowOf(menu).getNextStartedActivity().getAction());

		menu.findViewById(R.id.sign_out_button).performClick();
		assertEquals(View.VISIBLE, visibility(menu, R.id.sign_in_bar));
		assertEquals(View.GONE, visibility(menu, R.id.sign_out_bar));
	}

	@Test
	public void aSignedInGamePushesTheOutboxToTheGamesService() throws Exception {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		menu.findViewById(R.id.sign_in_button).performClick();
		// Level 3, last step, no single colour: game over at 100000 points or more.
		int[][] board = new int[8][8];
		board[0] = new int[] { 1, 1, 1, 1, 1, 1, 1, 1 };
		board[2] = new int[] { 2, 2, 2, 2, 2, 2, 2, 2 };
		save("ColorFlood2_SaveGame", GameActivity.GAME_PAUSE, 2, 15, 100000, 0, board);
		GameActivity game = Robolectric.setupActivity(GameActivity.class);
		idle(2000);
		resumeAndFlood(game, 0);

		GoogleApiClient games = game.getGameHelper().getApiClient();
		assertEquals(Collections.singletonList(game.getString(R.string.achievement_step_challenge_beginner)),
				games.mUnlocked);
		assertEquals(Integer.valueOf(1), games.mIncrements.get(game.getString(R.string.achievement_smooth_steps)));
		assertFalse(games.mIncrements.containsKey(game.getString(R.string.achievement_power_steps)));
		assertEquals(Long.valueOf(100000 + 360),
				games.mScores.get(game.getString(R.string.leaderboard_step_challenge_high_scores)));
		assertFalse(MainActivity.mOutbox.mStepBeginner);
		assertEquals(-1, MainActivity.mOutbox.mStepHighScore);
	}
}
