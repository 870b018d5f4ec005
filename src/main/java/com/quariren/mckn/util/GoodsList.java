/*
 * Chooses between the add-to-cart button and the quantity counter in a goods row, using an item
 * map built by GoodsInfo_V2. Items with several specs, or with ats "1", get the button. Other
 * items show the counter, filled with the cart count that countMap holds for their first spec's
 * id.
 */
package com.quariren.mckn.util;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.quariren.mckn.shopingcard.ShopcardAdapter.typeEntity;

import java.util.List;
import java.util.Map;

public class GoodsList {
	
	public static void initView(View view,Map<String, Object> tm,Map<String, String> countMap) {
		LinearLayout calculat_count_lay = (LinearLayout)view.findViewById(R.id.calculat_count_lay);
		ImageButton pop_minus = (ImageButton)view.findViewById(R.id.pop_minus);
		TextView add_card = (TextView)view.findViewById(R.id.add_card);
		TextView text_count1 = (TextView)view.findViewById(R.id.text_count1);
		List<typeEntity> typeEntitys = (List<typeEntity>)tm.get("typeEntitys");
		// typeEntitys is checked first, so ats is read only when there is at most one spec, and it
		// must then be non-null.
		if ((typeEntitys != null && typeEntitys.size() > 1) || tm.get("ats").equals("1")) {
			calculat_count_lay.setVisibility(View.GONE);
			add_card.setVisibility(View.VISIBLE);
		} else {
			
			// Any failure here, such as a null or empty spec list or a null countMap, falls back
			// to "0".
			try{
				text_count1.setText(countMap.get(typeEntitys.get(0).id) == null ? "0" : countMap.get(typeEntitys.get(0).id));
			} catch(Exception e) {
				text_count1.setText("0");
			}
			calculat_count_lay.setVisibility(View.VISIBLE);
			add_card.setVisibility(View.GONE);
			
			// At zero, minus and count are hidden but keep their space. 0x00ffffff has zero alpha,
			// so the background becomes transparent.
			if (text_count1.getText().toString().equals("0")) {
				pop_minus.setVisibility(View.INVISIBLE);
				text_count1.setVisibility(View.INVISIBLE);
				
				calculat_count_lay.setBackgroundColor(0x00ffffff);
			} else {
				pop_minus.setVisibility(View.VISIBLE);
				text_count1.setVisibility(View.VISIBLE);
				calculat_count_lay.setBackgroundResource(R.drawable.but_shop4);
			}
		}
	}
}
