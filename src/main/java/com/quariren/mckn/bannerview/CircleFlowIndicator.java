/*
 * Draws one dot per view counted by the attached ViewFlow and fills the dot for the last switched
 * position. ViewFlow calls setViewFlow when the indicator is set, and calls onSwitched after each
 * selection.
 */
package com.quariren.mckn.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot per real view of the attached ViewFlow; the current one is filled.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private ViewFlow viewFlow;
	private int current;
	private float radius;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 3 dp, so 6 px on a density-2 screen.
		radius = 3 * getResources().getDisplayMetrics().density;
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		int count = count();
		// Positions past the dot count wrap onto a dot. With no flow, or a count of 0, the current
		// dot stays 0.
		current = count == 0 ? 0 : position % count;
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
	}

	private int count() {
		return viewFlow == null ? 0 : viewFlow.getViewsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = count();
		// Each dot is one diameter wide with one diameter of space between dots: 3 dots at radius
		// 6 need 3×12 + 2×12 = 60 px, plus padding.
		int w = (int) (count * radius * 2 + Math.max(0, count - 1) * radius * 2) + getPaddingLeft() + getPaddingRight();
		int h = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getPaddingTop() + radius;
		for (int i = 0; i < count(); i++) {
			paint.setColor(i == current ? Color.WHITE : Color.argb(110, 255, 255, 255));
			// Centres are 4 radii apart, one diameter of dot plus one of gap, which matches the
			// measured width.
			canvas.drawCircle(getPaddingLeft() + radius + i * radius * 4, cy, radius, paint);
		}
	}
}
