/*
 * Binds each shopping-cart row, stored as a map of string keys, to its row view and turns taps
 * into changes on those maps or into cart requests. Rows that share a "spid" value form a group.
 * Only the first row of a group shows the group header, which holds the select-all toggle, the
 * prompt and the delivery-time list, and the edit flag is set for the whole group at once. The
 * quantity buttons and the spec dialog call EditShoppingCart, and the delete button calls
 * DelShoppingCart; both change the row data only when the reply's "result" is 0. Every change goes
 * through myNotify, which redraws the list and passes a type code to the optional handler, while
 * the dialog and its spec buttons share the selected index through the current field.
 */
package com.quariren.mckn.shopingcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvimex.cbgr.R;
import com.quariren.mckn.App;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.config.Configuration;
import com.quariren.mckn.control.ListViewFuns;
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

public class ShopcardAdapter extends MyBaseAdapter {
	/**
	 * Used for dialogs, toasts, inflating and starting activities; it is cast to Activity in
	 * showPop, in both requests and in the delivery-time rows, so it must be an Activity.
	 */
	Context context;
	/**
	 * The adapter's own row list; the click handlers that change rows write here, and delate
	 * removes from it by position.
	 */
	List<Map<String, Object>> data;
	/**
	 * May be null, in which case myNotify only redraws the list.
	 */
	Handler handler;

	public ShopcardAdapter(Context context, List<Map<String, Object>> data,
			int relView, String[] froms, int[] toIds, Handler handler) {
		super(context, data, relView, froms, toIds);
		this.context = context;
		this.data = data;
		this.handler = handler;
	}

	/**
	 * Sets the "choose" flag on every row whose "spid" matches, so the group header can select or
	 * clear a whole group in one pass.
	 */
	private void setCHoose(String spid, boolean b) {
		for (Map<String, Object> tm : data) {
			if (tm.get("spid").equals(spid)) {
				tm.put("choose", b);
			}
		}
	}

	/**
	 * The same group-wide pass for the "edit" flag, which decides whether each row of the group
	 * shows its normal panel or its edit panel.
	 */
	private void setEdit(String spid, boolean b) {
		for (Map<String, Object> tm : data) {
			if (tm.get("spid").equals(spid)) {
				tm.put("edit", b);
			}
		}
	}

	/**
	 * True only when no row of the group has "choose" false; a group whose rows are false and true
	 * gives false, and a spid that matches no row gives true.
	 */
	private boolean ifChooseAll(String spid) {
		for (Map<String, Object> tm : data) {
			if (tm.get("spid").equals(spid)) {
				if (((Boolean) tm.get("choose")) == false) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Every listener captures position at binding time, so a click acts on whatever row sits at
	 * that index when it fires.
	 */
	@Override
	public void iniview(View view, final int position,
			final List<? extends Map<String, ?>> data) {
		LinearLayout title_lay = (LinearLayout) view.findViewById(R.id.title_lay);
		ImageView shop_item = (ImageView) view.findViewById(R.id.shop_item);
		TextView edit_but = (TextView) view.findViewById(R.id.edit);
		// Any failure inside GoodsFootUtil.set is printed and ignored, so the rest of the row
		// still binds.
		try {
			GoodsFootUtil.set(view, (String) data.get(position).get("ats"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The row's own check icon flips only this row's "choose" flag and sends type 0, so the
		// handler can react to the changed selection.
		if ((Boolean) data.get(position).get("choose")) {
			shop_item.setImageResource(R.drawable.but_bg2);
			shop_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShopcardAdapter.this.data.get(position).put("choose", false);
					myNotify(0);
				}
			});
		} else {
			shop_item.setImageResource(R.drawable.but_bg1);
			shop_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShopcardAdapter.this.data.get(position).put("choose", true);
					myNotify(0);
				}
			});
		}
		// The spec list, name, image, price text, quantity, unit and current spec id are captured
		// here for the spec dialog opened from type1.
		@SuppressWarnings("unchecked")
		final List<typeEntity> typeEntitys = (List<typeEntity>) (data
				.get(position).get("_skulst"));
		final String gdn = (String) (data.get(position).get("gdn"));
		final String gpurl = (String) (data.get(position).get("gpurl"));
		final String tcp = (String) (data.get(position).get("tcp"));
		final String qut = (String) (data.get(position).get("qut"));
		final String unit = (String) (data.get(position).get("unit"));
		
		final String skuid = (String) (data.get(position).get("skuid"));
		

		final LinearLayout right_lay2 = (LinearLayout) view.findViewById(
				R.id.right_lay2);
		final LinearLayout right_lay1 = (LinearLayout) view.findViewById(
				R.id.right_lay1);
		final TextView type1 = (TextView) view.findViewById(R.id.type1);
		final TextView cp = (TextView) view.findViewById(R.id.cp);
		type1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPop(skuid,typeEntitys, gdn, gpurl, tcp, qut, unit,
						(String) data.get(position).get("id"), position);
			}
		});

		// In normal mode right_lay1 is shown and the button turns edit on for the whole group with
		// type 1; in edit mode right_lay2 is shown and the button turns edit off with type 2.
		if (!(Boolean) data.get(position).get("edit")) {// 编辑
			edit_but.setText("编辑");
			right_lay1.setVisibility(View.VISIBLE);
			right_lay2.setVisibility(View.GONE);
			edit_but.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setEdit((String) ShopcardAdapter.this.data.get(position).get("spid"), true);
					myNotify(1);
				}
			});
		} else {
			edit_but.setText("完成");
			right_lay2.setVisibility(View.VISIBLE);
			right_lay1.setVisibility(View.GONE);
			edit_but.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setEdit((String) ShopcardAdapter.this.data.get(position).get("spid"), false);
					myNotify(2);
				}
			});
		}
		// Only the first row of a group carries the header; for spids A, A, B the header appears
		// on rows 0 and 2.
		if (getPositionForSection((String) (data.get(position).get("spid"))) == position) {
			title_lay.setVisibility(View.VISIBLE);
			ImageView shop_all = (ImageView) view.findViewById(R.id.shop_all);
			TextView prompt = (TextView) view.findViewById(R.id.prompt);
			// The prompt view is hidden when the row's prompt is the empty string.
			if (data.get(position).get("prompt").equals("")) {
				prompt.setVisibility(View.GONE);
			} else {
				prompt.setVisibility(View.VISIBLE);
			}
			ListView DeliveryTimeLinear=(ListView) view.findViewById(R.id.DeliveryTimeLinear);
			@SuppressWarnings("unchecked")
			List<Map<String,String>> _dtlst=(List<Map<String, String>>) data.get(position).get("_dtlst");
			// The delivery-time list gets its own adapter over the row's _dtlst maps and is sized
			// by ListViewFuns.SetListViewHeight; a null or empty list hides it.
			if (_dtlst!=null&&_dtlst.size()>0) {
				DeliveryTimeLinear.setVisibility(View.VISIBLE);
				DeliveryTimeListAdapter  dtAdapter=new DeliveryTimeListAdapter(context, DeliveryTimeLinear, _dtlst);
				DeliveryTimeLinear.setAdapter(dtAdapter);
				// 设置列表高度
				ListViewFuns.SetListViewHeight(DeliveryTimeLinear);
				
			}else {
				DeliveryTimeLinear.setVisibility(View.GONE);
			}
			TextView spn = (TextView) view.findViewById(R.id.spn);
			// For rows whose ats is "1" the header is not clickable; otherwise a tap opens
			// ShopActivity with the group's spid as "id".
			if (!data.get(position).get("ats").equals("1")) {
				spn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ShopActivity.class);
						intent.putExtra("id",
								(String) data.get(position).get("spid"));
						context.startActivity(intent);
					}
				});
			} else {
				spn.setOnClickListener(null);
			}

			// The select-all icon reflects ifChooseAll, and a tap sets every row of the group to
			// the opposite state, then sends type 0.
			if (this.ifChooseAll((String) (data.get(position).get("spid")))) {
				shop_all.setImageResource(R.drawable.but_bg2);
				shop_all.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setCHoose(
								(String) ShopcardAdapter.this.data.get(position).get("spid"), false);
						myNotify(0);
					}
				});
			} else {
				shop_all.setImageResource(R.drawable.but_bg1);
				shop_all.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setCHoose(
								(String) ShopcardAdapter.this.data.get(position).get("spid"), true);
						myNotify(0);
					}
				});
			}
			// Headers after the first row get a top gap of 10 times Configuration.DENSITY to
			// separate the groups.
			if (position != 0) {
				title_lay.setPadding(0, (int) (10 * Configuration.DENSITY), 0,
						0);
			} else {
				title_lay.setPadding(0, 0, 0, 0);
			}
		} else {
			title_lay.setVisibility(View.GONE);
		}

		ImageButton pop_minus = (ImageButton) view.findViewById(R.id.pop_minus);
		ImageButton pop_add = (ImageButton) view.findViewById(R.id.pop_add);
		final EditText text_count = (EditText) view.findViewById(R.id.text_count1);
		// Rows whose ats is "1" cannot change quantity, so both buttons only show a toast instead
		// of sending a request.
		if (!data.get(position).get("ats").equals("1")) {
			pop_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An emptied field counts as the row's quantity.
					int tc = Integer.parseInt(text_count.getText().length() > 0 ? text_count.getText()
							.toString() : qut);
					// No upper limit is checked here; a reply whose result is not 0 is shown as a
					// toast, and the row data keeps the old count.
					tc++;
					// The new count is written first because the request reads it back from
					// text_count. The row is redrawn from its data when the server rejects the
					// change or the request fails.
					text_count.setText(tc + "");
					// The row's current cp and type1 texts are passed as the new tcp and skun
					// values, and the empty cp argument makes addShopcard keep the row's stored
					// cp.
					addShopcard((String) data.get(position).get("atid"),
							(String) data.get(position).get("id"), skuid,
							text_count.getText().toString(), cp.getText()
									.toString(), type1.getText().toString(),
							"", position);
				}
			});
		} else {
			pop_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "一元秒杀商品数量不能修改",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
		if (!data.get(position).get("ats").equals("1")) {
			pop_minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An emptied field counts as the row's quantity.
					int tc = Integer.parseInt(text_count.getText().length() > 0 ? text_count.getText()
							.toString() : qut);
					// The pre-decrement keeps 1 as the floor: at 1 the count becomes 0, the test
					// fails and nothing is sent or shown.
					if(--tc >=1){
						text_count.setText(tc + "");
						addShopcard((String) data.get(position).get("atid"),
								(String) data.get(position).get("id"), skuid,
								text_count.getText().toString(), cp.getText()
										.toString(), type1.getText().toString(),
								"", position);
					}
				}
			});
		} else {
			pop_minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "一元秒杀商品数量不能修改",
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		Button delete = (Button) view.findViewById(R.id.delete);
		// Deletes by the row's "id"; the row leaves the list only after a successful reply.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 delate((String)data.get(position).get("id"),position);
			}
		});
	}
	/**
	 * Redraws the list, then sends the type as the message's what code: 0 for selection changes, 1
	 * after edit-on and after data updates, 2 after edit-off, and 3 as soon as a cart reply
	 * arrives or an edit request fails.
	 */
	private void myNotify(int type){
		notifyDataSetChanged();
		if(handler!=null){
			handler.sendEmptyMessage(type);
		}
	}
	/**
	 * A linear scan that returns the first index whose spid equals the section, or -1 when none
	 * does; iniview compares the result with the row position to place headers.
	 */
	public int getPositionForSection(String section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = (String) data.get(i).get("spid");
			if (section.equals(sortStr)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Builds and shows a bottom dialog for picking a spec and a count for one row; the buttons
	 * change only the dialog until submit.
	 */
	private void showPop(String skuid,final List<typeEntity> typeEntitys,
			final String gdn, final String gpurl, final String tcp,
			final String qut, final String unit, final String id,
			final int position) {
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(R.layout.buy_pop);

		ImageView icon = (ImageView) dialog
				.findViewById(R.id.icon);
		TextView cp = (TextView) dialog
				.findViewById(R.id.cp);

		TextView pp = (TextView) dialog
				.findViewById(R.id.pp);
		LinearLayout type_lay = (LinearLayout) dialog.findViewById(
				R.id.type_lay);

		ImageButton pop_minus = (ImageButton) dialog.findViewById(
				R.id.pop_minus);
		ImageButton pop_add = (ImageButton) dialog.findViewById(
				R.id.pop_add);

		ImageButton close = (ImageButton) dialog.findViewById(
				R.id.close);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final EditText text_count = (EditText) dialog.findViewById(
				R.id.text_count);
		Button submit = (Button) dialog.findViewById(R.id.submit);

		pp.setText(gdn);
		cp.setText(tcp);
		text_count.setText(qut);
		// Preselects the spec whose id equals the row's skuid; when none matches, index 0 stays
		// selected.
		int qutIndex=0;
		for(int m=0;m<typeEntitys.size();m++){
			if(typeEntitys.get(m).id.equals(skuid)){
				qutIndex=m;
				break;
			}
		}
		((App)((Activity)context).getApplication()).display(icon, gpurl);
		
		// Draws one button per spec and selects qutIndex; choseTypepop then writes the selected
		// spec's price into cp and its stock text into pp, replacing the name set above.
		addTypeViewForPop(type_lay,cp, pp, typeEntitys,qutIndex);
		WindowManager.LayoutParams lp;
		Window mWindow = dialog.getWindow();
		// The window is pinned to the bottom, Configuration.SCWIDTH wide and as tall as its
		// content.
		lp = mWindow.getAttributes();
		mWindow.setGravity(Gravity.BOTTOM);
		lp.width = Configuration.SCWIDTH;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindow.setAttributes(lp);

		pop_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int tc = Integer.parseInt(text_count.getText().length() > 0 ? text_count.getText().toString() : qut);
				tc++;
				text_count.setText(tc + "");
			}
		});
		// Unlike the row's minus button, this one clamps at 1 instead of ignoring the tap, and
		// neither dialog button sends a request.
		pop_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int tc = Integer.parseInt(text_count.getText().length() > 0 ? text_count.getText().toString() : qut);
				tc--;
				if (tc < 1) {
					tc = 1;
				}
				text_count.setText(tc + "");
			}
		});

		// Sends the spec held in current with the dialog count; the price text is built as
		// ￥cp/unit, so cp 12 and unit box give ￥12/box, and entity.cp is passed so that the row's
		// cp is replaced too.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typeEntity entity=typeEntitys.get(current);
				addShopcard((String)data.get(position).get("atid"),id,typeEntitys.get(current).id,text_count.getText().toString(),"￥"+entity.cp+"/"+entity.unit,entity.name,entity.cp,position);
				// The dialog closes at once, and the row updates later, when the reply arrives.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * With a result of 0 the row at postion is removed and type 1 is sent; any other result shows
	 * the reply's data text, while malformed replies and failures only close the progress dialog.
	 */
	private void delate(String scid,final int postion){
		DataUtil dataUtil = new DataUtil();
		dataUtil.DelShoppingCart(scid , new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(context, "", "删除商品...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				myNotify(3);
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						data.remove(postion);
						myNotify(1);
					}else{
						Toast.makeText(context, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, (Activity)context);
	}
	/**
	 * Sends the new spec and quantity for one cart entry; only with a result of 0 are skuid, qut,
	 * tcp and skun copied into the row map, and cp only when it is not empty.
	 */
	private void addShopcard(String atid,String scid, final String skuid, final String qua,
			final String tcp, final String skun, final String cp,final int postion) {
		DataUtil dataUtil = new DataUtil();
		dataUtil.EditShoppingCart(atid, scid, skuid, qua,
				new TaskCallback() {
					Dialog dialog;

					@Override
					public void start() {
						dialog = DialogUtil.showProgressDialog(context, "", "更新购物车...");
					}

					@Override
					public void processResp(String resp) {
						dialog.dismiss();
						// Type 3 goes out before parsing, so the handler hears of every reply,
						// rejected or malformed ones included.
						myNotify(3);
						try {
							JSONObject obj = new JSONObject(resp);
							if (obj.getInt("result") == 0) {
								data.get(postion).put("skuid",skuid);
								data.get(postion).put("qut", qua);
								data.get(postion).put("tcp", tcp);
								data.get(postion).put("skun", skun);
								if(!cp.equals("")){
									data.get(postion).put("cp", cp);
								}
								myNotify(1);
							}else{
								Toast.makeText(context, obj.getString("data"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {}
					}

					@Override
					public void fail() {
						dialog.dismiss();
						// Redraws the row from the unchanged data, dropping the count the server never got.
						myNotify(3);
					}
				}, (Activity)context);
	}

	/**
	 * One selectable spec: cp and unit form the shown price, stock feeds the stock text, and id is
	 * the value sent as skuid.
	 */
	public static class typeEntity {
		public String id;
		public String name;
		public String cp;
		public String mp;
		public int stock;
		public String unit;
	}

	/**
	 * Index of the spec selected in the open dialog; addTypeViewForPop and the spec taps write it,
	 * and choseTypepop and submit read it.
	 */
	int current = 0;

	/**
	 * Rebuilds type_lay with one white, centred button per spec, at least 50 times DENSITY wide
	 * and spaced 5 times DENSITY apart; a tap sets current to that button's index.
	 */
	private void addTypeViewForPop(LinearLayout type_lay,
			final TextView cp, final TextView kc,
			final List<typeEntity> typeEntitys, int current) {

		final List<TextView> typespop = new ArrayList<TextView>();
		this.current = current;
		typespop.clear();
		type_lay.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, (int) (5 * Configuration.DENSITY), 0);
		for (int j = 0; j < typeEntitys.size(); j++) {
			typeEntity entity = typeEntitys.get(j);
			TextView tv = new TextView(context);
			tv.setMinWidth((int)(50*Configuration.DENSITY));
			tv.setText(entity.name);
			tv.setTextSize(10);
			tv.setTextColor(Color.WHITE);
			tv.setPadding((int) (2 * Configuration.DENSITY),
					(int) (2 * Configuration.DENSITY),
					(int) (2 * Configuration.DENSITY),
					(int) (2 * Configuration.DENSITY));
			tv.setGravity(Gravity.CENTER);
			final int tvIndex = j;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShopcardAdapter.this.current = tvIndex;
					choseTypepop(cp, kc, typeEntitys, typespop);
				}
			});
			type_lay.addView(tv, params);

			typespop.add(tv);
		}
		choseTypepop(cp, kc, typeEntitys, typespop);
	}

	private void choseTypepop(TextView cp, TextView kc,
			List<typeEntity> typeEntitys, List<TextView> typespop) {
		// Shows the selected spec's price and stock and gives only the button at current the
		// goods_button_bg background; every button's tag is set to the selected spec's id.
		typeEntity entity = typeEntitys.get(this.current);
		cp.setText("￥" + entity.cp + "/" + entity.unit);
		kc.setText("库存:" + entity.stock);

		for (int j = 0; j < typespop.size(); j++) {
			TextView tv = typespop.get(j);
			tv.setTag(entity.id);
			if (j == this.current) {
				tv.setBackgroundResource(R.drawable.goods_button_bg);
			} else {
				tv.setBackgroundResource(R.drawable.goods_button_bg_);
			}
		}
	}
	/**
	 * Lists a group's delivery-time choices; an item counts as selected when its issel value is
	 * "1".
	 */
	class DeliveryTimeListAdapter extends ArrayAdapter<Map<String, String>> {
		private ListView mListView;
		private List<Map<String, String>> mListItem;

		public DeliveryTimeListAdapter(Context context, ListView listview,
				List<Map<String, String>> listItems) {
			super(context, 0, listItems);
			mListView = listview;
			mListItem = listItems;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh view rather than reusing convertView.
			final Activity activity = (Activity) getContext();

			// 获取数据
			final Map<String, String> map = getItem(position);
			// 加载布局
			View view = activity.getLayoutInflater().inflate(
					R.layout.layout_shoppingcart_deliverytime_item, null);

			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.DtCb = (ImageView) (view.findViewById(R.id.DtCb));
			viewHolder.DtName = (TextView) (view.findViewById(R.id.DtName));
			viewHolder.DtDesc = (ImageView) (view.findViewById(R.id.DtDesc));
			viewHolder.DtMoney = (TextView) (view.findViewById(R.id.DtMoney));
			view.setTag(viewHolder);
			if ("1".equals(map.get("issel"))) {
				viewHolder.DtCb.setBackgroundResource(R.drawable.but_bg2);
			} else {
				viewHolder.DtCb.setBackgroundResource(R.drawable.but_bg1);
			}

			viewHolder.DtCb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap first clears the other options, so that only this item is marked "1"
					// among the laid-out rows, then redraws the outer list with type 1.
					UnCheckAllDeliveryTime(mListView, mListItem);
					viewHolder.DtCb.setBackgroundResource(R.drawable.but_bg2);
					map.put("issel", "1");
					myNotify(1);
				}
			});

			viewHolder.DtName.setText(map.get("dtn"));
			viewHolder.DtMoney.setText("￥" + map.get("dtmy"));
			// The description icon shows the item's dtdesc text in a long toast.
			viewHolder.DtDesc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(activity, map.get("dtdesc"),
							Toast.LENGTH_LONG).show();
				}
			});
			return view;
		}
	}

	/**
	 * Holds the four views of a delivery-time row and is stored as that row's tag.
	 */
	static class ViewHolder {
		private ImageView DtCb;
		private TextView DtName;
		private ImageView DtDesc;
		private TextView DtMoney;
	}
	/**
	 * Clears the check icon and the issel value for each child view of the list, pairing child i
	 * with item i of ListItem.
	 */
	private  void UnCheckAllDeliveryTime(ListView DeliveryTimeList,
			List<Map<String, String>> ListItem) {
		int count = DeliveryTimeList.getChildCount();
		for (int i = 0; i < count; i++) {
			ImageView dtCb = (ImageView) (DeliveryTimeList.getChildAt(i)
					.findViewById(R.id.DtCb));
			dtCb.setBackgroundResource(R.drawable.but_bg1);
			ListItem.get(i).put("issel", "0");
		}
	}
}
