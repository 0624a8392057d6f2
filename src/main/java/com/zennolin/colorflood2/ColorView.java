package com.zennolin.colorflood2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A palette swatch: a square of the given size in one colour, drawn inside the view's padding.
 */
public class ColorView extends View {
	private final Paint mPaint = new Paint();
	private int mSize;

	public ColorView(Context context) {
		super(context);
	}

	public void init(int color, int size) {
		mPaint.setColor(color);
		mSize = size;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int right = Math.min(getPaddingLeft() + mSize, getWidth() - getPaddingRight());
		int bottom = Math.min(getPaddingTop() + mSize, getHeight() - getPaddingBottom());
		canvas.drawRect(getPaddingLeft(), getPaddingTop(), right, bottom, mPaint);
	}
}
