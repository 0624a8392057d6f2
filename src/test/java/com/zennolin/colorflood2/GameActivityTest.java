/*
 * Drives the step challenge screen through Robolectric. Each case writes a save under
 * "ColorFlood2_SaveGame" with the helper save, starts GameActivity, and then compares the
 * on-screen texts and the stored preferences with values worked out from the board. The cases
 * cover a full level with continue and resume, winning on the last allowed step against losing
 * past it, the last level, the score and clock formulas, the choices made when loading a save, and
 * the corner rules of the board generator. The static fields mController and mGame keep the most
 * recently started screen; each start replaces them.
 */
package com.zennolin.colorflood2;

import static com.zennolin.colorflood2.ScreenHelpers.chooseInResumeDialog;
import static com.zennolin.colorflood2.ScreenHelpers.idle;
import static com.zennolin.colorflood2.ScreenHelpers.resumeAndFlood;
import static com.zennolin.colorflood2.ScreenHelpers.save;
import static com.zennolin.colorflood2.ScreenHelpers.tapColour;
import static com.zennolin.colorflood2.ScreenHelpers.text;
import static com.zennolin.colorflood2.ScreenHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private static final String SAVE = "ColorFlood2_SaveGame";

	/** Column 0 has colour 0, column 1 colour 2, the rest colour 1. */
	private static int[][] board(int size) {
		int[][] board = new int[size][size];
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				// For size 5, tapping 2 and then 1 floods the whole board from (0, 0) in two
				// steps: 5 cells, then the other 15.
				board[x][y] = x == 0 ? 0 : x == 1 ? 2 : 1;
			}
		}
		return board;
	}

	/**
	 * Kept so that a test can drive the lifecycle of the running screen, as the pause that saves
	 * the game.
	 */
	private static ActivityController<GameActivity> mController;

	private static GameActivity start(Intent intent) {
		// setup runs the activity through create, start and resume before the idle time.
		mController = Robolectric.buildActivity(GameActivity.class, intent).setup();
		idle(2000);
		return mController.get();
	}

	@Test
	public void stepChallengeFloodsCompletesTheLevelAndContinues() throws Exception {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		// The first play tap reveals the mode buttons; the idle lets them show before the step
		// challenge button is tapped.
		menu.findViewById(R.id.imageView_play).performClick();
		idle(1000);
		menu.findViewById(R.id.imageView_step_challenge).performClick();
		// The intent the menu started is reused for each start below, so the screen runs as it
		// does from the menu.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());

		// Level index 0, step 0, total 0 and time 0 on the two-tap 5×5 board.
		SharedPreferences saved = save(SAVE, GameActivity.GAME_PAUSE, 0, 0, 0, 0, board(5));
		GameActivity game = start(intent);
		// The positive button resumes the saved game instead of starting a new one.
		chooseInResumeDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Lv 1", text(game, R.id.text_level));
		// Level 1 allows 14 steps.
		assertEquals("0/14", text(game, R.id.text_step));

		tapColour(game, 0); // the current colour costs nothing
		assertEquals("0/14", text(game, R.id.text_step));
		tapColour(game, 2); // gains column 1: 5 cells, 1+2+3+4+5 = 15, x10
		assertEquals("1/14", text(game, R.id.text_step));
		// The small score shows only the last flood's gain, while the main score is the running
		// total.
		assertEquals("+150", text(game, R.id.text_smallscore));
		assertEquals("150", text(game, R.id.text_score));
		// A real sleep lets the clock pass a whole second, and the idle lets the timer's update
		// reach the text.
		Thread.sleep(1500);
		idle(100);
		assertNotEquals("00:00", text(game, R.id.text_time));
		tapColour(game, 1); // gains the other 15 cells: 120, x10
		assertEquals("2/14", text(game, R.id.text_step));
		assertEquals("1350", text(game, R.id.text_score));

		idle(600);
		View result = game.findViewById(R.id.layout_result);
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals("Level 1: Complete", text(game, R.id.textView_title));
		waitFor(game.findViewById(R.id.button_continue), View.VISIBLE);
		long time = saved.getLong("time", -1);
		// 12 unused steps (14 - 2) are worth 1000 each, plus the time bonus of (TIME_BONUS_LIMIT -
		// elapsed ms) / 100. With 60000 ms elapsed that bonus is 1200, so the limit is 180000 ms.
		long total = 1350 + 12 * 1000 + (GameActivity.TIME_BONUS_LIMIT - time) / 100;
		assertEquals(total, saved.getLong("total_score", -1));
		assertEquals(String.valueOf(total), text(game, R.id.textView_totalScoreValue));
		assertEquals("1350", text(game, R.id.textView_levelScoreValue));
		assertEquals("2", text(game, R.id.textView_stepValue));

		game.findViewById(R.id.button_continue).performClick();
		idle(2000);
		// Continuing opens level 2: 15 steps, a 7×7 board of 49 tiles, and the total carried over
		// as the score.
		assertEquals("Lv 2", text(game, R.id.text_level));
		assertEquals("0/15", text(game, R.id.text_step));
		assertEquals(String.valueOf(total), text(game, R.id.text_score));
		assertEquals(49, ((GridView) game.findViewById(R.id.gridviewBoard)).getChildCount());

		// Leaving saves the game; the next start resumes it.
		tapColour(game, 0);
		// Pausing stores the game as GAME_PAUSE, so the next start offers to resume it.
		mController.pause();
		assertEquals(GameActivity.GAME_PAUSE, saved.getInt("game_state", -1));
		game = start(intent);
		chooseInResumeDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Lv 2", text(game, R.id.text_level));
		assertEquals(saved.getInt("step", -1) + "/15", text(game, R.id.text_step));
	}

	/**
	 * Saves a paused game at the given level, step and total, starts the screen, resumes it and
	 * floods the given colour; the screen is kept in mGame so that the caller can read its views.
	 */
	private static SharedPreferences finish(int level, int step, long total, int[][] board, int colour)
			throws Exception {
		SharedPreferences saved = save(SAVE, GameActivity.GAME_PAUSE, level, step, total, 0, board);
		GameActivity game = start(new Intent());
		resumeAndFlood(game, colour);
		mGame = game;
		return saved;
	}

	private static GameActivity mGame;

	@Test
	public void checkBoardWinsOnTheLastAllowedStepAndLosesPastIt() throws Exception {
		int[][] twoColours = board(5);
		// Column 1 takes colour 1, so only colours 0 and 1 remain; at step 13 of 14 the flood with
		// 1 uses the last allowed step and clears the board.
		twoColours[1] = twoColours[2];
		SharedPreferences saved = finish(0, 13, 0, twoColours, 1);
		assertEquals(GameActivity.LEVEL_COMPLETE, saved.getInt("game_state", -1));
		assertEquals("Level 1: Complete", text(mGame, R.id.textView_title));
		assertEquals(View.INVISIBLE, mGame.findViewById(R.id.textView_newHighscore).getVisibility());

		// Level 3 allows 16 steps; the 16th leaves two colours: game over, with a new high score.
		saved = finish(2, 15, 500, board(8), 2);
		assertEquals(GameActivity.GAME_OVER, saved.getInt("game_state", -1));
		assertEquals("Game over", text(mGame, R.id.textView_title));
		assertEquals("Play again", text(mGame, R.id.button_continue));
		// The flood with 2 gains column 1, 8 cells: 1 + … + 8 = 36, times 10 = 360. High score and
		// high level (index 2) are both stored.
		assertEquals(500 + 360, saved.getLong("high_score", -1));
		assertEquals(2, saved.getInt("high_level", -1));
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.textView_newHighscore).getVisibility());
		mGame.findViewById(R.id.button_menu).performClick();
		// The menu button closes the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(mGame).getResultCode());
		assertTrue(mGame.isFinishing());

		// A lower score on a later game over is no new high score.
		saved = finish(2, 15, 0, board(8), 2);
		// 0 + 360 is less than the 860 already stored, so the high score stays and the notice is
		// hidden.
		assertEquals(860, saved.getLong("high_score", -1));
		assertEquals(View.INVISIBLE, mGame.findViewById(R.id.textView_newHighscore).getVisibility());
	}

	@Test
	public void finishingTheLastLevelKeepsTheTotalWithItsBonusAsTheHighScore() throws Exception {
		// The last level index; its board is 24×24.
		int last = GameActivity.mStepArray.length - 1;
		int[][] twoColours = board(24);
		twoColours[1] = twoColours[2];
		// 576 cells less column 0's 24 leave 552 to gain in one step, from step 0.
		SharedPreferences saved = finish(last, 0, 1000, twoColours, 1); // gains 552 cells
		assertEquals(GameActivity.GAME_COMPLETE, saved.getInt("game_state", -1));
		// 552·553/2 = 152628, times 10; 37 unused steps at 1000 each imply that the last level
		// allows 38; and then the time bonus.
		long total = 1000 + 552 * 553 / 2 * 10 + 37 * 1000
				+ (GameActivity.TIME_BONUS_LIMIT - saved.getLong("time", -1)) / 100;
		assertEquals(total, saved.getLong("total_score", -1));
		assertEquals(total, saved.getLong("high_score", -1));
		assertEquals(last, saved.getInt("high_level", -1));
		assertEquals(View.VISIBLE, mGame.findViewById(R.id.textView_newHighscore).getVisibility());
	}

	/**
	 * checkBoard judges the board before calculateScore adds any bonus, and saveGame writes the
	 * total that is read back.
	 */
	private static long totalAfterScoring(int step, long time, int[][] board) {
		SharedPreferences saved = save(SAVE, GameActivity.GAME_PAUSE, 0, step, 1000, time, board);
		GameActivity game = start(new Intent());
		game.checkBoard();
		game.calculateScore();
		game.saveGame();
		return saved.getLong("total_score", -1);
	}

	@Test
	public void calculateScoreGivesStepAndTimeBonusOnlyForACompletedLevel() {
		int[][] oneColour = new int[5][5];
		// Step 10 of 14 leaves 4 steps at 1000 each; 60000 ms adds a time bonus of 1200, while
		// 200000 ms is past the limit and adds none. An unfinished board(5) at step 14 adds
		// nothing.
		assertEquals(1000 + 4 * 1000 + 1200, totalAfterScoring(10, 60000, oneColour));
		assertEquals(1000 + 4 * 1000, totalAfterScoring(10, 200000, oneColour));
		assertEquals(1000, totalAfterScoring(14, 60000, board(5)));
	}

	@Test
	public void scoreIsTriangularAndTimeReadsAsClock() {
		GameActivity game = start(new Intent());
		// getScore(n) is n(n+1)/2, as 3 gives 1 + 2 + 3 = 6; zero and negative counts give 0.
		assertEquals(0, game.getScore(0));
		assertEquals(0, game.getScore(-3));
		assertEquals(6, game.getScore(3));
		// Under an hour the time reads mm:ss; from an hour on it reads h:mm:ss; 86400000 ms (24
		// hours) wraps to 00:00.
		assertEquals("00:59", GameActivity.getTimeString(59999));
		assertEquals("1:02:05", GameActivity.getTimeString(3725000));
		assertEquals("10:00:00", GameActivity.getTimeString(36000000));
		assertEquals("00:00", GameActivity.getTimeString(86400000));
	}

	@Test
	public void loadGameStartsNewGoesToTheNextLevelOrOffersToResume() {
		// With nothing saved, a new game starts at level 1 on a 5×5 board of 25 tiles.
		GameActivity game = start(new Intent());
		assertEquals("Lv 1", text(game, R.id.text_level));
		assertEquals(25, ((GridView) game.findViewById(R.id.gridviewBoard)).getChildCount());

		// A completed level 0 loads straight into level 2, keeping the total and resetting the
		// steps.
		save(SAVE, GameActivity.LEVEL_COMPLETE, 0, 3, 5000, 0, new int[5][5]);
		game = start(new Intent());
		assertEquals("Lv 2", text(game, R.id.text_level));
		assertEquals("5000", text(game, R.id.text_score));
		assertEquals("0/15", text(game, R.id.text_step));

		int last = GameActivity.mStepArray.length - 1;
		// A completed last level reloads that same level, still on 24×24, instead of going past
		// the end of mStepArray.
		save(SAVE, GameActivity.LEVEL_COMPLETE, last, 3, 5000, 0, new int[24][24]);
		game = start(new Intent());
		assertEquals("Lv " + (last + 1), text(game, R.id.text_level));
		assertEquals(24 * 24, ((GridView) game.findViewById(R.id.gridviewBoard)).getChildCount());

		save(SAVE, GameActivity.GAME_PAUSE, 1, 4, 700, 0, new int[7][7]);
		game = start(new Intent());
		// The paused step shows behind the resume dialog, and the negative button drops the save
		// and starts at level 1 with a score of 0.
		assertEquals("4/15", text(game, R.id.text_step));
		chooseInResumeDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Lv 1", text(game, R.id.text_level));
		assertEquals("0", text(game, R.id.text_score));
	}

	@Test
	public void boardGeneratorKeepsTheCornersApart() {
		for (int size : new int[] { 2, 5, 24 }) {
			for (int i = 0; i < 200; i++) {
				// 200 boards for each size: opposite corners differ, the two neighbours of each
				// corner differ, and every colour is in 0..5.
				BoardGenerator generator = new BoardGenerator(null, size, 6);
				generator.generateBoard();
				int[][] b = generator.getBoardColor();
				assertNotEquals(b[0][0], b[size - 1][size - 1]);
				assertNotEquals(b[1][0], b[0][1]);
				assertNotEquals(b[size - 1][size - 2], b[size - 2][size - 1]);
				for (int[] column : b) {
					for (int cell : column) {
						assertTrue(cell >= 0 && cell < 6);
					}
				}
			}
		}
	}
}
