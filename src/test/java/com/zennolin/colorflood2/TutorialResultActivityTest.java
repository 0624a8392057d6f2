/*
 * Checks that each of the result screen's two buttons starts its own activity and finishes the
 * result screen.
 */
package com.zennolin.colorflood2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialResultActivityTest {

	/**
	 * Sets up a fresh activity for each call, since a tap leaves the one it was made on finishing;
	 * only the next intent started after the tap is compared.
	 */
	private static void assertOpens(int button, Class<? extends Activity> next) {
		TutorialResultActivity result = Robolectric.setupActivity(TutorialResultActivity.class);
		result.findViewById(button).performClick();
		assertEquals(next.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		assertTrue(result.isFinishing());
	}

	@Test
	public void replayOpensTheTutorialAndStartGameTheStepChallenge() {
		assertOpens(R.id.button_replay, TutorialActivity.class);
		assertOpens(R.id.button_start_game, GameActivity.class);
	}
}
