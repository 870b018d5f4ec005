/*
 * Star bar with white filled stars over translucent white empty ones, set by overwriting StarBar's
 * colours after construction.
 */
package com.quariren.mckn.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * A StarBar in white, for coloured backgrounds.
 */
public class WhiteStarBar extends StarBar {

	public WhiteStarBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		onColor = Color.WHITE;
		offColor = Color.argb(90, 255, 255, 255);
	}
}
