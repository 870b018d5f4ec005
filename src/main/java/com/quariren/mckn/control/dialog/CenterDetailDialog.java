/*
 * Goods quick-view dialog: the constructor inflates the layout and wires the close button,
 * SetViewFlowImage fills the image carousel, and SetGoodsInfo fills the texts, builds one button
 * per SKU and then shows the dialog. The chosen SKU's index lives in current; the SKU buttons set
 * it, and change() reads it to pick the SKU id sent to GoodsFuns.EditShopcart. The shown count is
 * both the display and the base for +/-. change() parses it, adds the delta and sends the new
 * total. A SKU tap resets the count from GoodsFuns.countMap.
 */
package com.quariren.mckn.control.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quariren.mckn.App;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.bannerview.CircleFlowIndicator;
import com.quariren.mckn.bannerview.ViewFlow;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.control.viewflow.ScrollImage;
import com.quariren.mckn.goods.GoodsFuns;
import com.quariren.mckn.shopingcard.ShopcardAdapter.typeEntity;
import com.telvimex.cbgr.R;

import java.util.List;

/**
 * Goods quick view: images, name, description, stock, the SKUs with their prices, and the cart
 * quantity of the chosen SKU, changed in the cart at once by +/-. SetGoodsInfo shows it.
 */
public class CenterDetailDialog extends Dialog {

	private Activity activity;
	/**
	 * Index into the typeEntitys list given to SetGoodsInfo; it starts at the default 0, which
	 * matches the first SKU button drawn as selected, and changes only when a SKU button is
	 * tapped.
	 */
	private int current;

	public CenterDetailDialog(Activity activity) {
		super(activity, R.style.Dialog);
		this.activity = activity;
		setContentView(R.layout.center_detail_dialog);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void SetViewFlowImage(final List<ScrollImage> images) {
		ViewFlow viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		// The carousel is two thirds of the screen width high, e.g. Configuration.SCWIDTH 1080
		// gives 720.
		viewFlow.getLayoutParams().height = Configuration.SCWIDTH * 2 / 3;
		viewFlow.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new ImageView is built on every call (convertView is not reused), and its
				// image is loaded by URL through App's display.
				ImageView img = new ImageView(activity);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				App.get().display(img, images.get(position).url);
				return img;
			}
		});
		viewFlow.setmSideBuffer(images.size());
		viewFlow.setFlowIndicator((CircleFlowIndicator) findViewById(R.id.viewflowindic));
	}

	public void SetGoodsInfo(final String spid, final String goodsId, String goodsName, String goodsDesc,
			String stock, String cp, String unit, String count, final List<typeEntity> typeEntitys,
			final View parentLayout, final MyBaseAdapter adapter) {
		((TextView) findViewById(R.id.name)).setText(goodsName);
		((TextView) findViewById(R.id.desc)).setText(goodsDesc);
		final TextView stockView = (TextView) findViewById(R.id.stock);
		final TextView cpView = (TextView) findViewById(R.id.cp);
		final TextView countView = (TextView) findViewById(R.id.text_count);
		// The first stock, price and count come from the caller's arguments, not from a SKU entry;
		// a SKU's own values replace them only after that SKU is tapped.
		stockView.setText("库存:" + stock);
		cpView.setText("￥" + cp + "/" + unit);
		countView.setText(count);

		final LinearLayout typeLay = (LinearLayout) findViewById(R.id.type_lay);
		// One button per SKU in list order, so child k of typeLay is typeEntitys entry k; the
		// click handler relies on this to highlight by index. With an empty list no buttons are
		// added and change() returns at once.
		for (int i = 0; i < typeEntitys.size(); i++) {
			// A per-iteration copy of i for the listener to capture, since the loop variable
			// changes.
			final int index = i;
			TextView type = new TextView(activity);
			type.setText(typeEntitys.get(i).name);
			// goods_button_bg_ marks the selected button; the first SKU starts selected to match
			// current's default of 0.
			type.setBackgroundResource(i == 0 ? R.drawable.goods_button_bg_ : R.drawable.goods_button_bg);
			// 8dp in pixels for horizontal padding and right margin, half of it vertically; e.g.
			// density 2.0 gives 16px sides and 8px top and bottom.
			int pad = (int) (8 * Configuration.DENSITY);
			type.setPadding(pad, pad / 2, pad, pad / 2);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.rightMargin = pad;
			type.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					current = index;
					for (int k = 0; k < typeLay.getChildCount(); k++) {
						typeLay.getChildAt(k).setBackgroundResource(k == index ? R.drawable.goods_button_bg_ : R.drawable.goods_button_bg);
					}
					typeEntity entity = typeEntitys.get(index);
					cpView.setText("￥" + entity.cp + "/" + entity.unit);
					stockView.setText("库存:" + entity.stock);
					// The SKU's cart quantity is looked up in GoodsFuns.countMap by SKU id; an
					// absent key is shown as 0, which keeps the number that change() parses valid.
					String qut = GoodsFuns.countMap.get(entity.id);
					countView.setText(qut == null ? "0" : qut);
				}
			});
			typeLay.addView(type, lp);
		}

		((ImageButton) findViewById(R.id.pop_add)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				change(countView, 1, spid, goodsId, typeEntitys, parentLayout, adapter);
			}
		});
		((ImageButton) findViewById(R.id.pop_minus)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				change(countView, -1, spid, goodsId, typeEntitys, parentLayout, adapter);
			}
		});
		show();
	}

	/**
	 * Sets the chosen SKU's cart quantity to the shown one plus delta (not below 0); the count shows it once the
	 * server took it.
	 */
	private void change(TextView countView, int delta, String spid, String goodsId, List<typeEntity> typeEntitys,
			View parentLayout, MyBaseAdapter adapter) {
		if (typeEntitys.size() == 0) {
			return;
		}
		// The shown count is the base: shown 2 with delta -1 sends 1, while shown 0 with delta -1
		// gives -1 and returns without a request. parseInt throws NumberFormatException if the
		// text is not a number, e.g. a non-numeric count argument.
		int count = Integer.parseInt(countView.getText().toString()) + delta;
		if (count < 0) {
			return;
		}
		// Sends the new absolute quantity, not the delta, for the SKU at index current, and hands
		// countView on to EditShopcart.
		GoodsFuns.EditShopcart(true, "", spid, goodsId, typeEntitys.get(current).id, count + "", activity,
				parentLayout, adapter, countView);
	}
}
