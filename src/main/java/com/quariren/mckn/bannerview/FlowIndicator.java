package com.quariren.mckn.bannerview;

/**
 * Gets page switches through the inherited listener and scroll offsets through onScrolled.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	void setViewFlow(ViewFlow view);

	/**
	 * Called when the attached flow scrolls.
	 */
	void onScrolled(int h, int v, int oldh, int oldv);
}
