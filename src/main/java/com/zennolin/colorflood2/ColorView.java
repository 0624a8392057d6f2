package com.zennolin.colorflood2;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A palette swatch: a square of the given size in one colour, drawn inside the view's padding.
 */
public class ColorView extends TileView {

	public ColorView(Context context) {
		super(context);
	}

	/**
	 * Drawn inside the padding and clipped to it, unlike TileView, which draws from the view's
	 * corner.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// If mSize exceeds the padded width, the square is clipped at the right padding instead of
		// drawing into it.
		int right = Math.min(getPaddingLeft() + mSize, getWidth() - getPaddingRight());
		int bottom = Math.min(getPaddingTop() + mSize, getHeight() - getPaddingBottom());
		canvas.drawRect(getPaddingLeft(), getPaddingTop(), right, bottom, mPaint);
	}
}
