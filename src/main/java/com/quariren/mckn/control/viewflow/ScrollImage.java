package com.quariren.mckn.control.viewflow;

/**
 * One image URL of the goods quick-view's image flow.
 */
public class ScrollImage {

	public String url;

	public ScrollImage(String url) {
		this.url = url;
	}
}
