/*
 * Checks the menu screen: the title grid must be drawn from ConstantValues.titleBoard, the play
 * button must show and hide the two mode buttons, and the sound setting must persist. Native
 * graphics lets each title tile be read by its drawn centre colour.
 */
package com.zennolin.colorflood2;

import static com.zennolin.colorflood2.ScreenHelpers.centreColour;
import static com.zennolin.colorflood2.ScreenHelpers.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Test
	public void menuShowsTitleOpensPlayAndKeepsSound() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		idle(3000);

		GridView title = activity.findViewById(R.id.gridview_title);
		int rows = ConstantValues.titleBoard.length;
		int columns = ConstantValues.titleBoard[0].length;
		assertEquals(rows * columns, title.getChildCount());
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				// Tiles are laid out row by row, so cell (r, c) is child r·columns + c; it must
				// have the letter colour exactly where titleBoard holds 1.
				int colour = centreColour(title.getChildAt(r * columns + c));
				boolean letterColour = colour == ConstantValues.color[0][6];
				assertEquals("cell " + r + "," + c, ConstantValues.titleBoard[r][c] != 0, letterColour);
			}
		}

		activity.findViewById(R.id.imageView_play).performClick();
		idle(1000);
		// A play tap shows both mode buttons and a second tap hides them again; each idle lets the
		// change finish.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView_step_challenge).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView_droid).getVisibility());
		activity.findViewById(R.id.imageView_play).performClick();
		idle(1000);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView_step_challenge).getVisibility());

		activity.findViewById(R.id.imageView_settings).performClick();
		// The settings tap turns sound off in "Colorflood2_Options", and a new menu reads it back
		// and shows the volume-off icon.
		assertFalse(activity.getSharedPreferences("Colorflood2_Options", 0).getBoolean("sound", true));
		MainActivity next = Robolectric.setupActivity(MainActivity.class);
		ImageView sound = next.findViewById(R.id.imageView_settings);
		assertEquals(R.drawable.ic_volume_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
	}
}
