/*
 * Drives the flood race against the computer on GameDroidActivity, whose save is named
 * "ColorFlood2_SaveGame1". The helper resume writes a paused game together with the computer's
 * tile count under "player1_tile" and accepts the resume dialog, and start builds the screen and
 * idles. The boards have one colour per column of 8 cells; the player floods from (0, 0) and the
 * computer from (7, 7). The cases cover a full race into level 2, the end conditions through
 * checkRaceBoard (a tie counts as a win) and the choices made when loading a save. Robolectric's
 * native graphics lets palette swatches be checked by their drawn colour.
 */
package com.zennolin.colorflood2;

import static com.zennolin.colorflood2.ScreenHelpers.centreColour;
import static com.zennolin.colorflood2.ScreenHelpers.chooseInResumeDialog;
import static com.zennolin.colorflood2.ScreenHelpers.columns;
import static com.zennolin.colorflood2.ScreenHelpers.idle;
import static com.zennolin.colorflood2.ScreenHelpers.save;
import static com.zennolin.colorflood2.ScreenHelpers.tapColour;
import static com.zennolin.colorflood2.ScreenHelpers.text;
import static com.zennolin.colorflood2.ScreenHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameDroidActivityTest {

	private static final String SAVE = "ColorFlood2_SaveGame1";

	private ActivityController<GameDroidActivity> mController;

	/** Saves a paused game whose computer region has the given size, then resumes it. */
	private GameDroidActivity resume(Intent intent, int level, long total, int[][] board, int computerTiles) {
		save(SAVE, GameDroidActivity.GAME_PAUSE, level, 0, total, 0, board).edit()
				.putInt("player1_tile", computerTiles).commit();
		GameDroidActivity race = start(intent);
		chooseInResumeDialog(AlertDialog.BUTTON_POSITIVE);
		return race;
	}

	private GameDroidActivity start(Intent intent) {
		mController = Robolectric.buildActivity(GameDroidActivity.class, intent).setup();
		idle(2000);
		return mController.get();
	}

	@Test
	public void floodRaceAgainstTheComputerWinsTheLevelAndContinues() throws Exception {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		menu.findViewById(R.id.imageView_play).performClick();
		idle(1000);
		menu.findViewById(R.id.imageView_droid).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameDroidActivity.class.getName(), intent.getComponent().getClassName());

		// The player starts with column 0 and the computer with column 7, 8 tiles each.
		GameDroidActivity race = resume(intent, 0, 0, columns(0, 1, 1, 4, 4, 2, 2, 3), 8);
		GridView palette = race.findViewById(R.id.gridviewColor);
		tapColour(race, 1); // 16 cells gained; the computer takes colour 2, its largest flood
		assertEquals("24", text(race, R.id.text_player1_tile));
		assertEquals("24", text(race, R.id.text_player2_tile));
		// The flood gains 16 cells: 1 + … + 16 = 136, times 10 = 1360. The computer's flood with 2
		// also takes 16 cells, so both regions reach 24.
		assertEquals("1360", text(race, R.id.text_score));
		idle(100);
		// Swatches 1 and 2 turn grey as the two current colours, while 4 keeps its palette colour.
		assertEquals(0xFF999999, centreColour(palette.getChildAt(1)));
		assertEquals(0xFF999999, centreColour(palette.getChildAt(2)));
		assertEquals(ConstantValues.color[0][4], centreColour(palette.getChildAt(4)));

		tapColour(race, 2); // the computer's colour is refused
		assertEquals("1360", text(race, R.id.text_score));
		// Colour 4 gains columns 3 and 4, another 16 cells and 1360 points, giving 40 tiles to the
		// computer's 24.
		tapColour(race, 4); // the two regions now cover the board, 40 to 24
		assertEquals("2720", text(race, R.id.text_score));
		idle(600);
		assertEquals("Level 1: Complete", text(race, R.id.textView_title));
		assertEquals("40 - 24", text(race, R.id.textView_score));
		waitFor(race.findViewById(R.id.button_continue), View.VISIBLE);
		// The tile margin is 40 - 24 = 16, and each tile of margin is worth 1000.
		assertEquals("16", text(race, R.id.textView_tileValue));
		assertEquals(String.valueOf(2720 + 16 * 1000), text(race, R.id.textView_totalScoreValue));

		race.findViewById(R.id.button_continue).performClick();
		idle(2000);
		assertEquals("Lv 2", text(race, R.id.text_level));
		// Level 2 is 9×9, 81 tiles, and the score carries over the total.
		assertEquals(81, ((GridView) race.findViewById(R.id.gridviewBoard)).getChildCount());
		assertEquals("18720", text(race, R.id.text_score));

		// Leaving saves the game; the next start resumes it.
		mController.pause();
		race = start(intent);
		chooseInResumeDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Lv 2", text(race, R.id.text_level));
		assertEquals("18720", text(race, R.id.text_score));
	}

	/**
	 * Saves a paused level 0 with a total of 100 and asks checkRaceBoard, given the two corner
	 * colours, whether the race is over; only a finished race is scored before saveGame writes the
	 * state.
	 */
	private SharedPreferences check(int[][] board, boolean over, int state) {
		SharedPreferences saved = save(SAVE, GameDroidActivity.GAME_PAUSE, 0, 0, 100, 0, board);
		GameDroidActivity race = start(new Intent());
		assertEquals(over, race.checkRaceBoard(board[0][0], board[7][7]));
		if (over) {
			race.calculateScore();
		}
		race.saveGame();
		assertEquals(state, saved.getInt("game_state", -1));
		return saved;
	}

	@Test
	public void raceEndsWhenTheRegionsCoverTheBoardAndATieIsAWin() {
		// 40 tiles to 24 wins with a margin of 16, worth 16 × 1000; a 32–32 tie also completes the
		// level but adds nothing, and 24 to 40 is game over.
		SharedPreferences saved = check(columns(0, 0, 0, 0, 0, 1, 1, 1), true, GameDroidActivity.LEVEL_COMPLETE);
		assertEquals(100 + 16 * 1000, saved.getLong("total_score", -1));
		saved = check(columns(0, 0, 0, 0, 1, 1, 1, 1), true, GameDroidActivity.LEVEL_COMPLETE);
		assertEquals(100, saved.getLong("total_score", -1));
		saved = check(columns(0, 0, 0, 1, 1, 1, 1, 1), true, GameDroidActivity.GAME_OVER);
		assertEquals(100, saved.getLong("total_score", -1));
		// The colour-2 column belongs to neither region, so the race goes on and the state is
		// GAME_DIALOG.
		check(columns(0, 0, 0, 2, 1, 1, 1, 1), false, GameDroidActivity.GAME_DIALOG);
	}

	@Test
	public void loadGameStartsNewGoesToTheNextLevelOrOffersToResume() {
		GameDroidActivity race = start(new Intent());
		assertEquals("Lv 1", text(race, R.id.text_level));
		// A new race starts on an 8×8 board.
		assertEquals(64, ((GridView) race.findViewById(R.id.gridviewBoard)).getChildCount());

		save(SAVE, GameDroidActivity.LEVEL_COMPLETE, 0, 0, 5000, 0, new int[8][8]);
		race = start(new Intent());
		assertEquals("Lv 2", text(race, R.id.text_level));
		assertEquals("5000", text(race, R.id.text_score));

		int last = GameDroidActivity.mColumnArray.length - 1;
		// A completed last level reloads that level instead of going past mColumnArray.
		save(SAVE, GameDroidActivity.LEVEL_COMPLETE, last, 0, 5000, 0, new int[24][24]);
		race = start(new Intent());
		assertEquals("Lv " + (last + 1), text(race, R.id.text_level));

		save(SAVE, GameDroidActivity.GAME_PAUSE, 3, 0, 700, 0, new int[11][11]);
		race = start(new Intent());
		// The saved level shows behind the resume dialog; the negative button starts over at level
		// 1 with a score of 0.
		assertEquals("Lv 4", text(race, R.id.text_level));
		chooseInResumeDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Lv 1", text(race, R.id.text_level));
		assertEquals("0", text(race, R.id.text_score));
	}
}
