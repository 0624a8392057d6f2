/*
 * Nothing is asserted: start() runs three simulated seconds of main-looper work, prints the
 * visible view tree through print, then draws the decor view frame by frame while the clock steps
 * on, and saves the last frame.
 */
package com.zennolin.colorflood2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start (not one of the tests): launches MainActivity as the launcher would, leaves it on the
 * main menu, prints what the screen shows and writes it to target/main-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// idleFor moves the simulated clock on and runs each task posted for within those three
		// seconds, so delayed startup work is done before the screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen of " + activity.getString(R.string.app_name) + " ("
				+ root.getWidth() + " x " + root.getHeight() + " px):");
		print(root, "  ");
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Frames as a screen would draw them, so that the animations run to their end.
		for (int frame = 0; frame < 300; frame++) {
			// Each frame stamps the current uptime into the view's attach info, which View drawing
			// reads as its drawing time; with 16 ms steps, 300 frames span 4800 ms.
			ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
					SystemClock.uptimeMillis());
			root.draw(new Canvas(bitmap));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		// The path is relative to the working directory; a missing target folder makes the
		// stream's constructor throw.
		try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/main-menu.png");
	}

	/**
	 * Every line gets the same indent, since children are called with it unchanged; a view that is
	 * not VISIBLE is skipped with its whole subtree, and a grid's tiles are never visited.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		if (view instanceof GridView) {
			System.out.println(indent + name + ": grid of " + ((GridView) view).getChildCount() + " tiles in "
					+ ((GridView) view).getNumColumns() + " columns");
			return;
		}
		if (view instanceof TextView) {
			System.out.println(indent + name + ": \"" + ((TextView) view).getText() + "\"");
		} else if (view.getContentDescription() != null) {
			System.out.println(indent + name + ": " + view.getContentDescription());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
