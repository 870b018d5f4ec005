package com.quariren.mckn.my;

import android.os.Bundle;
import android.view.View;

/**
 * A new address: EditAddress's form with no address id, so saving adds one.
 */
public class AddAddress extends EditAddress {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopText("新增地址");
		delete.setVisibility(View.GONE);
	}
}
