package com.quariren.mckn.control.hidetop;

/**
 * Told how far the finger moved; positive means up.
 */
public interface OnScrollListener {

	void onScroll(int deltaY);
}
