package com.zennolin.colorflood2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: time, taps, reading the screen and writing a game's save. */
final class ScreenHelpers {

	/**
	 * Moves Robolectric's paused main looper clock on by millis and runs what was posted for that
	 * span; no real time passes.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets real time pass for the game's timer and counting threads, running what they post. */
	static void waitFor(View view, int visibility) throws InterruptedException {
		// Gives up after 300 rounds, about 15 s, without failing; the caller's own asserts catch a
		// view that never changed.
		for (int i = 0; i < 300 && view.getVisibility() != visibility; i++) {
			Thread.sleep(50);
			idle(50);
		}
	}

	/**
	 * The view must be laid out: a zero width or height makes createBitmap throw.
	 */
	static int centreColour(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	static void tapColour(Activity screen, int position) {
		GridView palette = screen.findViewById(R.id.gridviewColor);
		palette.performItemClick(palette.getChildAt(position), position, 0);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A board as a save holds it: board[x][y], x-major. */
	static SharedPreferences save(String name, int state, int level, int step, long total, long time,
			int[][] board) {
		StringBuilder cells = new StringBuilder();
		for (int[] column : board) {
			for (int cell : column) {
				// A comma goes before every cell but the first, so columns(1, 2) is saved as
				// "1,1,2,2".
				cells.append(cells.length() == 0 ? "" : ",").append(cell);
			}
		}
		SharedPreferences save = RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
		// commit() writes at once, so the save is there before the activity under test reads it.
		save.edit().putInt("game_state", state).putInt("level", level).putInt("step", step)
				.putLong("total_score", total).putLong("time", time).putString("board", cells.toString()).commit();
		return save;
	}

	/** A square board of whole columns, colours[x] for column x. */
	static int[][] columns(int... colours) {
		// Square: n colours give an n × n board.
		int[][] board = new int[colours.length][colours.length];
		for (int x = 0; x < colours.length; x++) {
			java.util.Arrays.fill(board[x], colours[x]);
		}
		return board;
	}

	/** Resumes a saved step challenge, floods once and waits for the result panel's buttons. */
	static void resumeAndFlood(GameActivity game, int colour) throws InterruptedException {
		chooseInResumeDialog(android.app.AlertDialog.BUTTON_POSITIVE);
		tapColour(game, colour);
		idle(600);
		waitFor(game.findViewById(R.id.button_continue), View.VISIBLE);
	}

	static void chooseInResumeDialog(int button) {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle(100);
	}
}
