/*
 * Opens app-private SharedPreferences, either under a name the caller gives or under a fixed name
 * built from a local character table.
 */
package app.net.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	private static short[] encryptedChars={ 3272,3280,3288,3283,3290,3298,3290,3288,3283,3288,3279,3292,3281,3298,3294,3282,3283,3291,3284,3290,9193,9201,9209,9202,9211,9155,9211,9209,9202,9209,9198,9213,9200,9155,9215,9203,9202,9210,9205,9211 };
	private static String unusedPrefsName=decodeString(20,40 ,9116);
	private PrefsHelper() {

	}

	public static SharedPreferences getNamedPrefs(
			Context context, String name) {

		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getDefaultPrefs(Context context) {
		// 采集器使用此preferences存放session数据
		return context.getSharedPreferences(
				decodeString(0, 20, 3261), Context.MODE_PRIVATE);
	}
	/**
	 * Same XOR scheme as the other helpers: character i is encryptedChars[start + i] ^ key, and
	 * ranges beyond the table throw.
	 */
	private static String decodeString(int start,int end ,int key){
		char [] chars = new char[end-start];
		for (int i = 0; i < end-start; i++) {
			chars[i] = (char) (encryptedChars[start+i] ^ key);
		}
		return new String(chars);
	}
}
