/*
 * Binds the shared goods rows of CompairList to list items and groups them by "spid". The first
 * row of each shop shows a title with a select-all toggle, and every row has its own choose
 * toggle. Toggles change "choose" in the shared row maps, and myNotify then redraws the list and
 * posts a message code to the handler. A spec and quantity dialog (showPop, addTypeViewForPop,
 * choseTypepop) shares the field current as the selected spec index. The cart edit and delete
 * requests change the rows in place on success.
 */
package com.quariren.mckn.compair;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvimex.cbgr.R;
import com.quariren.mckn.App;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.http.DataUtil;
import com.quariren.mckn.http.TaskCallback;
import com.quariren.mckn.shop.ShopActivity;
import com.quariren.mckn.util.DialogUtil;
import com.quariren.mckn.util.GoodsFootUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompairdAdapter extends MyBaseAdapter {

	Context context;
	List<Map<String, Object>> data;
	/**
	 * May be null; myNotify checks before sending.
	 */
	Handler handler;

	/**
	 * Keeps its own reference to the list given to super, so row maps are changed in place and
	 * both CompairList and the base adapter see the changes.
	 */
	public CompairdAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to, Handler handler) {
		super(context, data, resource, from, to);
		this.context = context;
		this.data = data;
		this.handler = handler;
	}

	// Items of other shops are always unchosen: only one shop can be chosen at a time
	private void setCHoose(String id,boolean state){
		for (Map<String, Object> tm : data) {
			if(tm.get("spid").equals(id)){
				tm.put("choose", state);
			}else{
				tm.put("choose", false);
			}
		}
	}
	/**
	 * Unlike setCHoose, rows of other shops keep their edit flag.
	 */
	private void setEdit(String id,boolean state){
		for (Map<String, Object> tm : data) {
			if(tm.get("spid").equals(id)){
				tm.put("edit", state);
			}
		}
	}
	/**
	 * Returns true when every row of the shop is chosen, and also when no row carries that id.
	 */
	private boolean ifChooseAll(String id){
		for (Map<String, Object> tm : data) {
			if(tm.get("spid").equals(id)){
				if(!(Boolean)tm.get("choose")){
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void iniview(View view, final int position, final List<? extends Map<String, ?>> data) {
		LinearLayout title_lay = (LinearLayout) view.findViewById(R.id.title_lay);
		ImageView shop_all = (ImageView) view.findViewById(R.id.shop_all);
		
		TextView spn=(TextView)view.findViewById(R.id.spn);
	// Rows with "ats" "1" get no shop link. Clearing the listener keeps a reused row view from
	// carrying a link bound for an earlier row.
	if(!data.get(position).get("ats").equals("1")){
		
			spn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ShopActivity.class);
					intent.putExtra("id", (String) data.get(position).get("spid"));
					context.startActivity(intent);
				}
			});
	} else {
			spn.setOnClickListener(null);
	}
		
		ImageView shop_item = (ImageView) view.findViewById(R.id.shop_item);
		try {
			// Any exception here is printed and ignored so the rest of the row still binds.
			GoodsFootUtil.set(view, (String) data.get(position).get("ats"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The image shows the current state and the listener flips it. A single-row toggle can
		// leave a shop partly chosen, and its title then shows unchosen.
		if((Boolean)data.get(position).get("choose")){
			shop_item.setImageResource(R.drawable.but_bg2);
			shop_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CompairdAdapter.this.data.get(position).put("choose", false);
					myNotify(0);
				}
			});
		}else{
			shop_item.setImageResource(R.drawable.but_bg1);
			shop_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CompairdAdapter.this.data.get(position).put("choose", true);
					myNotify(0);
				}
			});
		}
		
		
		LinearLayout right_lay2 = (LinearLayout) view.findViewById(R.id.right_lay2);
		final LinearLayout right_lay1 = (LinearLayout) view.findViewById(R.id.right_lay1);
		 TextView type1 = (TextView) view.findViewById(R.id.type1);
		final TextView cp = (TextView) view.findViewById(R.id.cp);

		// A row gets the shop title only when it is the first row with its spid, which relies on
		// each shop's rows being contiguous. For example, if shop A fills rows 0–2 and shop B rows
		// 3–4, only rows 0 and 3 show titles.
		if (getPositionForSection((String) data.get(position).get("spid")) == position) {
			title_lay.setVisibility(View.VISIBLE);
			// When all of the shop's rows are chosen, a tap clears the shop. Otherwise a tap
			// chooses all of this shop's rows and, through setCHoose, clears every other shop.
			if(ifChooseAll((String) data.get(position).get("spid"))){
				shop_all.setImageResource(R.drawable.but_bg2);
				shop_all.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setCHoose((String) CompairdAdapter.this.data.get(position).get("spid"),false);
						myNotify(0);
					}
				});
			}else{
				shop_all.setImageResource(R.drawable.but_bg1);
				shop_all.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setCHoose((String) CompairdAdapter.this.data.get(position).get("spid"),true);
						myNotify(0);
					}
				});
			}		
			// Adds a 10 dp gap above each title except the first. At density 2.0 that is 20 px.
			if (position != 0) {
				title_lay.setPadding(0, (int) (10 * Configuration.DENSITY), 0, 0);
			} else {
				title_lay.setPadding(0, 0, 0, 0);
			}
		} else {
			title_lay.setVisibility(View.GONE);
		}

		ImageButton pop_minus = (ImageButton) view.findViewById(R.id.pop_minus);
		ImageButton pop_add = (ImageButton) view.findViewById(R.id.pop_add);
		final EditText text_count = (EditText) view.findViewById(R.id.text_count1);
	}

	/**
	 * Redraws first, then sends type as the message code: 0 after toggles, 3 when a cart response
	 * arrives, 1 after a successful edit.
	 */
	private void myNotify(int type) {
		notifyDataSetChanged();
		if (handler != null) {
			handler.sendEmptyMessage(type);
		}
	}

	/**
	 * Linear scan from the top that returns the first matching index, or -1 when none matches.
	 */
	public int getPositionForSection(String id) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = (String) data.get(i).get("spid");
			if (id.equals(sortStr)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * qutIndex becomes the index of the spec whose id equals skuid, or 0 when none matches.
	 * addTypeViewForPop stores it in current.
	 */
	private void showPop(final String atid, final String skuid, final List<typeEntity> typeEntitys, String gdn, String gpurl, String tcp, String qut, String unit, final String id, final int position) {
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(R.layout.buy_pop);
		ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
		TextView cp = (TextView) dialog.findViewById(R.id.cp);
		TextView pp = (TextView) dialog.findViewById(R.id.pp);
		LinearLayout type_lay = (LinearLayout) dialog.findViewById(R.id.type_lay);
		ImageButton pop_minus = (ImageButton) dialog.findViewById(R.id.pop_minus);
		ImageButton pop_add = (ImageButton) dialog.findViewById(R.id.pop_add);

		ImageButton close = (ImageButton) dialog.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final EditText text_count = (EditText) dialog.findViewById(R.id.text_count);
		Button submit = (Button) dialog.findViewById(R.id.submit);

		pp.setText(gdn);
		cp.setText(tcp);
		text_count.setText(qut);

		int qutIndex = 0;
		for (int m = 0; m < typeEntitys.size(); m++) {
			if (typeEntitys.get(m).id.equals(skuid)) {
				qutIndex = m;
				break;
			}
		}

		((App) ((Activity) context).getApplication()).display(icon, gpurl);
		addTypeViewForPop(type_lay, cp, pp, typeEntitys, qutIndex);
		Window dialogWindow = dialog.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		// The dialog spans the screen width, sits at the bottom and wraps its height.
		lp.width = Configuration.SCWIDTH; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);

		pop_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count text must hold a decimal integer, because parseInt throws otherwise. An
				// emptied field counts as the row's quantity.
				int tc = Integer.parseInt(text_count.getText().length() > 0 ? text_count.getText().toString() : qut);
				tc += 1;
				text_count.setText(tc + "");
			}
		});

		pop_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int tc = Integer.parseInt(text_count.getText().length() > 0 ? text_count.getText().toString() : qut);
				tc -= 1;
				// The count never drops below 1.
				if (tc < 1) {
					tc = 1;
				}
				text_count.setText(tc + "");
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses whichever spec index current holds at the moment of the tap. The quantity
				// text is sent as typed.
				typeEntity entity = typeEntitys.get(current);
				addShopcard(atid, id, typeEntitys.get(current).id, text_count.getText().toString(), "￥" + entity.cp + "/" + entity.unit, entity.name, entity.cp, position);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Removes the row at the index captured when the request began, and only when "result" is 0.
	 */
	private void DelShoppingCart(final String id, final int postion) {
		new DataUtil().DelShoppingCart(id, new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(context, "", "删除商品...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				// Sent before the response is parsed, so the handler hears of every response,
				// including failures.
				myNotify(3);
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						data.remove(postion);
						notifyDataSetChanged();
					} else {
						Toast.makeText(context, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {

				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, (Activity) context);
	}

	/**
	 * On success writes the new skuid, qut, tcp and skun into the row. cp is replaced only when
	 * non-empty.
	 */
	private void addShopcard(final String atid, String scid, final String skuid, final String qua, final String tcp, final String skun, final String cp, final int postion) {
		new DataUtil().EditShoppingCart(atid, scid, skuid, qua, new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(context, "", "更新购物车...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				myNotify(3);
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						data.get(postion).put("skuid", skuid);
						data.get(postion).put("qut", qua);
						data.get(postion).put("tcp", tcp);
						data.get(postion).put("skun", skun);

						if (!cp.equals("")) {
							data.get(postion).put("cp", cp);
						}

						myNotify(1);

					} else {
						Toast.makeText(context, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {

				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, (Activity) context);
	}

	/**
	 * Adds one tappable label per spec. Each label captures its own index in tvIndex, so a tap
	 * sets current and restyles through choseTypepop.
	 */
	private void addTypeViewForPop(LinearLayout type_lay, final TextView cp, final TextView pp, final List<typeEntity> typeEntitys, int current) {
		final List<TextView> typespop = new ArrayList<TextView>();
		this.current = current;
		typespop.clear();
		type_lay.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, (int) (5 * Configuration.DENSITY), 0);
		int j = 0;
		for (typeEntity entity : typeEntitys) {
			TextView tv = new TextView(context);
			tv.setMinWidth((int) (50 * Configuration.DENSITY));
			tv.setText(entity.name);
			tv.setTextSize(10);
			tv.setTextColor(Color.WHITE);
			tv.setPadding((int) (2 * Configuration.DENSITY), (int) (2 * Configuration.DENSITY), (int) (2 * Configuration.DENSITY), (int) (2 * Configuration.DENSITY));
			tv.setGravity(Gravity.CENTER);
			final int tvIndex = j;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CompairdAdapter.this.current = tvIndex;
					choseTypepop(cp, pp, typeEntitys, typespop);
				}
			});
			j++;
			type_lay.addView(tv, params);
			typespop.add(tv);
		}
		choseTypepop(cp, pp, typeEntitys, typespop);
	}

	/**
	 * kc receives the pp view from showPop, so that view shows the stock line. Every label is
	 * tagged with the selected spec's id, and only the label at index current gets the highlighted
	 * background.
	 */
	private void choseTypepop(TextView cp, TextView kc, List<typeEntity> typeEntitys, List<TextView> typespop) {
		typeEntity entity = typeEntitys.get(current);
		cp.setText("￥" + entity.cp + "/" + entity.unit);
		kc.setText("库存:" + entity.stock);
		for (int j = 0; j < typespop.size(); j++) {
			TextView tv = typespop.get(j);
			tv.setTag(entity.id);
			if (j == current) {
				tv.setBackgroundResource(R.drawable.goods_button_bg);
			} else {
				tv.setBackgroundResource(R.drawable.goods_button_bg_);
			}
		}
	}

	/**
	 * Index into the spec list of the open dialog. It is shared by addTypeViewForPop, choseTypepop
	 * and the submit handler, so only one dialog's selection is held at a time.
	 */
	int current = 0;

	/**
	 * Holder for one spec: stock count, id, display name, price string and unit used in the
	 * labels.
	 */
	public static class typeEntity {
		public int stock;
		public String id;
		public String name;
		public String cp;
		public String mp;
		public String unit;
	}

}
