/*
 * The tutorial is opened with the very intent the menu's help tap started, then taps on the text
 * and on the palette alternate; after each one the shown step string or a tile's drawn colour is
 * checked, and the last colour taps must start the result screen and finish the tutorial.
 */
package com.zennolin.colorflood2;

import static com.zennolin.colorflood2.ScreenHelpers.centreColour;
import static com.zennolin.colorflood2.ScreenHelpers.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics makes drawing produce real pixels, which centreColour reads for every colour
 * check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialActivityTest {

	/**
	 * Set at the start of the test; the helpers below read it.
	 */
	private TutorialActivity mTutorial;

	private void tapText(int times) {
		for (int i = 0; i < times; i++) {
			mTutorial.findViewById(R.id.text_tutorial).performClick();
			// 400 ms of simulated time per tap lets posted and delayed reactions run before the
			// next tap or check.
			idle(400);
		}
	}

	private void tapColour(int... positions) {
		for (int position : positions) {
			ScreenHelpers.tapColour(mTutorial, position);
			idle(400);
		}
	}

	private void assertText(int step) {
		assertEquals(mTutorial.getString(step), ((TextView) mTutorial.findViewById(R.id.text_tutorial)).getText().toString());
	}

	@Test
	public void helpWalksTheStepsAndOpensTheResult() {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		menu.findViewById(R.id.imageView_help).performClick();
		Intent help = shadowOf(menu).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), help.getComponent().getClassName());
		mTutorial = Robolectric.buildActivity(TutorialActivity.class, help).setup().get();
		idle(3000);
		GridView board = mTutorial.findViewById(R.id.gridviewBoard);
		GridView palette = mTutorial.findViewById(R.id.gridviewColor);
		assertEquals(16, board.getChildCount());
		assertText(R.string.step0_1);

		tapText(1);
		assertText(R.string.step0_2);
		assertNotNull(palette.getChildAt(0).getAnimation());
		// Any colour but the first does nothing at this step.
		tapColour(1);
		assertText(R.string.step0_2);
		assertEquals(ConstantValues.color[0][5], centreColour(board.getChildAt(0)));

		tapColour(0);
		assertText(R.string.step1_1);
		assertEquals(ConstantValues.color[0][0], centreColour(board.getChildAt(0)));
		// After the right tap, palette tile 0 draws as opaque grey 0xFF999999.
		assertEquals(0xFF999999, centreColour(palette.getChildAt(0)));
		tapText(2);
		assertText(R.string.step1_3);
		tapColour(2);
		assertText(R.string.step2_1);
		tapColour(1); // the palette waits for the text again
		assertText(R.string.step2_1);
		tapText(3);
		assertText(R.string.step3);

		// Six more colour taps, 400 ms apart, must flood all sixteen tiles to color[0][5].
		tapColour(1, 3, 0, 2, 4, 5);
		for (int i = 0; i < 16; i++) {
			assertEquals(ConstantValues.color[0][5], centreColour(board.getChildAt(i)));
		}
		// A further 600 ms passes before the started result screen is checked.
		idle(600);
		assertEquals(TutorialResultActivity.class.getName(),
				shadowOf(mTutorial).getNextStartedActivity().getComponent().getClassName());
		assertTrue(mTutorial.isFinishing());
	}
}
