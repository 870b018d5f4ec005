package com.quariren.mckn.config;

import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.quariren.mckn.util.ShareUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide settings: request defaults, the current city, the server's config values and the
 * screen size. The session id is kept in ShareUtil so it survives a restart.
 */
public class Configuration {

	public static String ACC = "android";
	public static String APPT = "1";
	public static String DT = "1";

	public static String CURRENTCITY = "";
	public static String CURRENTAN = "";
	public static String CURRENTFAN = "";
	public static String LOCALCITY = "";
	public static String LOCALAN = "";

	public static String ABOUT_US = "";
	public static String GUIDE = "";
	public static String protocol = "";
	public static String servicetel = "";

	/** Corner badge code → image URL. */
	public static Map<String, String> ICONLIST = new HashMap<String, String>();

	/** Screen width in px and display density, taken from the display. */
	public static int SCWIDTH;
	public static float DENSITY;

	/** Banner interval in ms. */
	public static int TOPADVSLEEPTIME = 4000;

	public static String HEAD_DIR = Environment.getExternalStorageDirectory() + "/mckn/head";

	static {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		SCWIDTH = dm.widthPixels;
		DENSITY = dm.density;
	}

	public static String getSID() {
		return ShareUtil.get("sid");
	}

	public static void setSID(String sid) {
		ShareUtil.set("sid", sid);
	}
}
