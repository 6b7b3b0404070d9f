package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Settings the app gives the library: its app key, its last location and the session rules.
 */
public class AnalyticsConfig {
	/** The name of the app manifest's {@code <meta-data>} entry that holds the app key. */
	public static final String APPKEY_META = "TELEMETRY_APPKEY";

	/** When set, a pause with no resume before it is only warned about. */
	public static boolean ACTIVITY_DURATION_OPEN = true;

	/** A resume within this time of the last pause keeps the session. */
	public static long kContinueSessionMillis = 30 * 1000L;

	private static double[] location;

	/**
	 * Returns the app key from the app's manifest, or null when it gives none.
	 */
	public static String getAppkey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(APPKEY_META);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void setLocation(double latitude, double longitude) {
		location = new double[] { latitude, longitude };
	}

	/**
	 * Returns {latitude, longitude} as the app last gave them, or null.
	 */
	public static double[] getLocation() {
		return location;
	}
}
