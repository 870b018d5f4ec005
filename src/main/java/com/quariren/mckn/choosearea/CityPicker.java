/*
 * Three equal-width NumberPickers form a cascade. setData fills the province wheel, and each
 * province or city change refills the wheels below it from cityMap and counyMap, keyed by the
 * selected entry's id. Each refill resets its wheel to index 0, so the getters return indices into
 * the lists currently shown.
 */
package com.quariren.mckn.choosearea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 省、市、区县三级选择：市列表按所选省的编号取，区县列表按所选市的编号取。
 */
public class CityPicker extends LinearLayout {
	private NumberPicker province, city, couny;
	private List<Cityinfo> provinces = new ArrayList<Cityinfo>();
	private HashMap<String, List<Cityinfo>> cityMap = new HashMap<String, List<Cityinfo>>();
	private HashMap<String, List<Cityinfo>> counyMap = new HashMap<String, List<Cityinfo>>();
	private List<Cityinfo> cities = new ArrayList<Cityinfo>();

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		province = add(context);
		city = add(context);
		couny = add(context);
		province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				showCities();
			}
		});
		city.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				showCounies();
			}
		});
	}

	private NumberPicker add(Context context) {
		NumberPicker picker = new NumberPicker(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light));
		// Blocking descendant focus keeps the wheel's text field from taking focus and raising the
		// keyboard.
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	public void setData(List<Cityinfo> provinces, HashMap<String, List<Cityinfo>> cityMap,
			HashMap<String, List<Cityinfo>> counyMap) {
		this.provinces = provinces;
		this.cityMap = cityMap;
		this.counyMap = counyMap;
		fill(province, provinces);
		showCities();
	}

	private void showCities() {
		// With no provinces, or no map entry for the province's id, cities is null and the lower
		// wheels show one blank item.
		cities = provinces.isEmpty() ? null : cityMap.get(provinces.get(province.getValue()).getId());
		fill(city, cities);
		showCounies();
	}

	private void showCounies() {
		fill(couny, cities == null || cities.isEmpty() ? null : counyMap.get(cities.get(city.getValue()).getId()));
	}

	private static void fill(NumberPicker picker, List<Cityinfo> list) {
		// An empty or null list still gets one blank entry, so the range 0..0 stays valid.
		String[] names = new String[list == null || list.isEmpty() ? 1 : list.size()];
		names[0] = "";
		for (int i = 0; list != null && i < list.size(); i++) {
			names[i] = list.get(i).getCity_name();
		}
		// Displayed values are cleared before the range changes and set again after, because
		// NumberPicker rejects a values array shorter than its range. A province with 3 cities
		// ends with range 0..2 and 3 names.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(names.length - 1);
		picker.setDisplayedValues(names);
		picker.setValue(0);
		picker.setWrapSelectorWheel(false);
	}

	public int gettempProvinceIndex() {
		return province.getValue();
	}

	public int gettemCityIndex() {
		return city.getValue();
	}

	public int gettempCounyIndex() {
		return couny.getValue();
	}
}
