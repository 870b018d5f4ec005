/*
 * Draws five stars in a row. Each star is painted first in the off colour and then partly
 * overdrawn in the on colour, clipped to the share of the rating that falls on that star.
 * Subclasses change the two colours through the protected fields.
 */
package com.quariren.mckn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five stars, filled up to the rating (0 to 5, halves shown as half stars).
 */
public class StarBar extends View {

	private float rating;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected int onColor = Color.rgb(255, 168, 0);
	protected int offColor = Color.rgb(220, 220, 220);

	public StarBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRating(float rating) {
		// Clamps the rating to 0..5, so 7 draws five full stars and -1 draws none.
		this.rating = Math.max(0, Math.min(5, rating));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 14 dp per star, five stars wide plus padding, limited by the parent's measure
		// spec.
		int size = (int) (14 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size * 5 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The star size is the smaller of a fifth of the inner width and the inner height, so the
		// stars keep square cells.
		float size = Math.min((getWidth() - getPaddingLeft() - getPaddingRight()) / 5f,
				getHeight() - getPaddingTop() - getPaddingBottom());
		for (int i = 0; i < 5; i++) {
			Path star = star(getPaddingLeft() + size * i + size / 2, getPaddingTop() + size / 2, size / 2);
			paint.setColor(offColor);
			canvas.drawPath(star, paint);
			// The fill fraction of star i is continuous, not rounded to halves: for a rating of
			// 3.3, stars 0 to 2 get 1, star 3 gets 0.3, and star 4 gets -0.7 and is skipped.
			float fill = Math.min(1, rating - i);
			if (fill > 0) {
				canvas.save();
				// The clip covers the full height but only fill times the star's width from its
				// left edge.
				canvas.clipRect(getPaddingLeft() + size * i, 0, getPaddingLeft() + size * (i + fill), getHeight());
				paint.setColor(onColor);
				canvas.drawPath(star, paint);
				canvas.restore();
			}
		}
	}

	private static Path star(float cx, float cy, float r) {
		Path path = new Path();
		for (int k = 0; k < 10; k++) {
			// Ten points 36 degrees apart, starting straight up at -90 degrees, alternate between
			// the outer radius r and an inner radius of 0.45 r.
			double a = Math.PI / 5 * k - Math.PI / 2;
			float rr = k % 2 == 0 ? r : r * 0.45f;
			float x = cx + (float) (rr * Math.cos(a));
			float y = cy + (float) (rr * Math.sin(a));
			if (k == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		path.close();
		return path;
	}
}
