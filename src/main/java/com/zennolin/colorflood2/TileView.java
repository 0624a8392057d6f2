package com.zennolin.colorflood2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A board tile: a square of the given size in one colour, filling its cell.
 */
public class TileView extends View {
	protected final Paint mPaint = new Paint();
	protected int mSize;

	public TileView(Context context) {
		super(context);
	}

	/**
	 * Colour and size are always set together, and invalidate makes the next draw use both.
	 */
	public void init(int color, int size) {
		mPaint.setColor(color);
		mSize = size;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Padding is ignored here; the square starts at the view's top-left corner.
		canvas.drawRect(0, 0, mSize, mSize, mPaint);
	}
}
