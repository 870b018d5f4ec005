package com.quariren.mckn.control;

import android.widget.ListView;

import com.quariren.mckn.util.Utility;

public class ListViewFuns {

	/**
	 * Sets the list's height to the sum of its rows.
	 */
	public static void SetListViewHeight(ListView listView) {
		Utility.setListViewHeightBasedOnChildren(listView);
	}
}
