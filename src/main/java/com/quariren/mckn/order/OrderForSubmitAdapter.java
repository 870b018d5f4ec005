/*
 * Binds the rows of the order-submit list, where rows sharing a spid form one group, with a header
 * shown on its first row and a footer on its last. Row callbacks open SetTextActivity (request
 * codes 1 and 2) and ChooseDYQActivity (code 3) through the hosting activity, passing the row
 * position as an extra. Other callbacks toggle the useint flag or set an arvtime chosen in a
 * date-time picker. Both the toggle and the picker write into the shared data list and then call
 * notifyDataSetChanged, so every row is rebound.
 */
package com.quariren.mckn.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvimex.cbgr.R;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.quariren.mckn.SetTextActivity;
import com.quariren.mckn.adapter.MyBaseAdapter;
import com.quariren.mckn.config.Configuration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OrderForSubmitAdapter  extends MyBaseAdapter{
	/**
	 * One formatter serves every picker listener, with minute precision in the form yyyy-MM-dd
	 * HH:mm.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");  

	List<Map<String, Object>> data;
	/**
	 * The callbacks cast this to OrderForSubmit, Activity and FragmentActivity, so it must be all
	 * three or they throw ClassCastException.
	 */
	Context context;
	
	public OrderForSubmitAdapter(Context context,
			List<Map<String, Object>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.data=data;
		this.context=context;
	}
	
	@Override
	public void iniview(View view, final int position,final List<? extends Map<String, ?>> data) {
		LinearLayout title_lay=(LinearLayout) view.findViewById(R.id.title_lay);
		LinearLayout bottom_lay=(LinearLayout) view.findViewById(R.id.bottom_lay);
		
		// Captured when the row is bound. The listener picks the new value from this capture,
		// which notifyDataSetChanged refreshes after each toggle.
		final Object useint=data.get(position).get("useint");
		TextView jfdk1=(TextView) view.findViewById(R.id.jfdk1);
		TextView jfdk2=(TextView) view.findViewById(R.id.jfdk2);
		ImageView jfdk_check=(ImageView) view.findViewById(R.id.jfdk_check);
		
		// A flag of "1" shows the box checked with intmny; otherwise it shows unchecked with
		// intdec, and an absent flag counts as off.
		if(useint!=null && useint.equals("1")){
			jfdk_check.setImageResource(R.drawable.checkbox_);
			jfdk2.setText((String)data.get(position).get("intmny"));
			jfdk1.setText("");
		}else{
			jfdk1.setText((String)data.get(position).get("intdec"));
			jfdk2.setText("");
			jfdk_check.setImageResource(R.drawable.checkbox);
		}
		
		jfdk_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tspid=(String) data.get(position).get("spid");
				
				// Finds the first row with the clicked row's spid, which is its group's first row.
				// It flips useint there and on the clicked row, then calls reload on the hosting
				// OrderForSubmit. The break stops after that first match.
				for(Map<String, Object> tm:OrderForSubmitAdapter.this.data){
					String spid=(String) tm.get("spid");
					if(tspid.equals(spid)){
						if("1".equals(useint)){
							tm.put("useint","0");
							OrderForSubmitAdapter.this.data.get(position).put("useint","0");
							((OrderForSubmit)context).reload();
						}else{
							tm.put("useint","1");
							OrderForSubmitAdapter.this.data.get(position).put("useint","1");
							((OrderForSubmit)context).reload();
						}
						break;
					}
				}
				
				notifyDataSetChanged();
			}
		});
		
		LinearLayout fptt_lay=(LinearLayout) view.findViewById(R.id.fptt_lay);
		
		LinearLayout time_lay=(LinearLayout) view.findViewById(R.id.time_lay);
		
		TextView cx=(TextView) view.findViewById(R.id.cx);
		cx.setText(Html.fromHtml((String) data.get(position).get("cx")));
		
		fptt_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,SetTextActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("type", 1);
				
				((Activity) context).startActivityForResult(intent, 1);
			}
		});
		
		LinearLayout bz_lay=(LinearLayout) view.findViewById(R.id.bz_lay);
		bz_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,SetTextActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("type", 2);
				
				((Activity) context).startActivityForResult(intent, 2);
			}
		});
		
		LinearLayout dyq_lay=(LinearLayout) view.findViewById(R.id.dyq_lay);
		dyq_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,ChooseDYQActivity.class);
				intent.putExtra("position", position);
				// Passes the row's raw _cplst JSON as resp, which ChooseDYQActivity parses as its
				// coupon list.
				intent.putExtra("resp", (String) data.get(position).get("_cplst"));
				((Activity) context).startActivityForResult(intent, 3);
			}
		});
		time_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker starts at the current time and forbids earlier dates. The chosen
				// value goes to a MySlideDateTimeListener bound to this row.
				new SlideDateTimePicker.Builder(((FragmentActivity)context).getSupportFragmentManager())
				.setListener(new MySlideDateTimeListener(position))
				.setInitialDate(new Date())
				.setMinDate(new Date())
				.build()
				.show();
			}
		});
		
		
		// Example for spids A, A, B: row 0 shows only the header, with no top padding; row 1 shows
		// only the footer; row 2 shows both, with 10 density-scaled pixels of top padding.
		if(getPositionForSection((String)data.get(position).get("spid"))==position){
			title_lay.setVisibility(View.VISIBLE);
			if(position!=0){
				title_lay.setPadding(0, (int)(10 * Configuration.DENSITY), 0, 0);
			}else{
				title_lay.setPadding(0, 0, 0, 0);
			}
		}else{
			title_lay.setVisibility(View.GONE);
		}
		if(getPositionForLast((String)data.get(position).get("spid"))==position){
			bottom_lay.setVisibility(View.VISIBLE);
		}else{
			bottom_lay.setVisibility(View.GONE);
		}
	}
	
	private void myNotify(){
		this.notifyDataSetChanged();
	}
	
	/**
	 * Both lookups scan all getCount() rows. This one returns the lowest index with the spid and
	 * getPositionForLast returns the highest; both return -1 when the spid is absent.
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
	public int getPositionForLast(String id) {
		int index=-1;
		for (int i = 0; i < getCount(); i++) {
			String sortStr = (String) data.get(i).get("spid");
			if (id.equals(sortStr)) {
				index=i;
			}
		}
		return index;
	}
	
	class MySlideDateTimeListener extends SlideDateTimeListener{
		int index;
		public MySlideDateTimeListener(int index){
			this.index=index;
		}
		@Override
		public void onDateTimeSet(Date date) {
			String spid=(String)OrderForSubmitAdapter.this.data.get(index).get("spid");
			// Sets the same arvtime on every row of the picked row's group, then rebinds so each
			// row shows it.
			for(Map<String, Object> tm:data){
				if(tm.get("spid").equals(spid)){
					tm.put("arvtime", mFormatter.format(date));
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public void onDateTimeCancel() {
			
		}
	}
}
