/*
 * Builds one alert dialog with a date picker above a 24-hour time picker in a scroll view, where
 * the library slides between separate pages. 确定 passes the picked day and minute, with seconds
 * cleared, to the listener; 取消 or a cancel calls onDateTimeCancel.
 */
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the SlideDateTimePicker library (not served by Maven Central): one dialog with a
 * date picker and a 24-hour time picker; "确定" hands the chosen Date to the listener.
 */
public class SlideDateTimePicker {
	private final Builder builder;

	private SlideDateTimePicker(Builder builder) {
		this.builder = builder;
	}

	public void show() {
		PickerFragment fragment = new PickerFragment();
		fragment.builder = builder;
		fragment.show(builder.manager, "SlideDateTimePicker");
	}

	public static class Builder {
		private final FragmentManager manager;
		private SlideDateTimeListener listener;
		private Date initialDate = new Date(), minDate;

		public Builder(FragmentManager manager) {
			this.manager = manager;
		}

		public Builder setListener(SlideDateTimeListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setInitialDate(Date initialDate) {
			this.initialDate = initialDate;
			return this;
		}

		public Builder setMinDate(Date minDate) {
			this.minDate = minDate;
			return this;
		}

		public SlideDateTimePicker build() {
			return new SlideDateTimePicker(this);
		}
	}

	public static class PickerFragment extends DialogFragment implements DialogInterface.OnClickListener {
		Builder builder;
		private DatePicker date;
		private TimePicker time;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar c = Calendar.getInstance();
			c.setTime(builder.initialDate);
			date = new DatePicker(getActivity());
			if (builder.minDate != null)
				date.setMinDate(builder.minDate.getTime());
			date.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
			time = new TimePicker(getActivity());
			time.setIs24HourView(true);
			time.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
			time.setCurrentMinute(c.get(Calendar.MINUTE));
			LinearLayout lay = new LinearLayout(getActivity());
			lay.setOrientation(LinearLayout.VERTICAL);
			lay.addView(date);
			lay.addView(time);
			ScrollView scroll = new ScrollView(getActivity());
			scroll.addView(lay);
			return new AlertDialog.Builder(getActivity()).setView(scroll).setPositiveButton("确定", this).setNegativeButton("取消", this).create();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which != DialogInterface.BUTTON_POSITIVE) {
				builder.listener.onDateTimeCancel();
				return;
			}
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute());
			builder.listener.onDateTimeSet(c.getTime());
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			builder.listener.onDateTimeCancel();
		}
	}
}
