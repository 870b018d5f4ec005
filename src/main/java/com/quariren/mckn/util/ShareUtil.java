package com.quariren.mckn.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quariren.mckn.App;

/**
 * Persistent key/value strings in the App's SharedPreferences; an absent key reads as "".
 */
public class ShareUtil {

	private static SharedPreferences prefs() {
		return App.get().getSharedPreferences("mckn", Context.MODE_PRIVATE);
	}

	public static String get(String key) {
		return prefs().getString(key, "");
	}

	public static void set(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}
}
