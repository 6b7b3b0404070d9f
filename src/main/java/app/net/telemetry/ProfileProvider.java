package app.net.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the user's profile that the app recorded in the default preferences under these keys.
 */
public class ProfileProvider {
	public static final String KEY_AGE = "profile_age";
	public static final String KEY_GENDER = "profile_gender";

	/**
	 * Returns null when the app recorded neither age nor gender; -1 and "" stand for the missing
	 * one.
	 */
	public static ProfileInfo getProfile(Context context) {
		SharedPreferences sp = PrefsHelper.getDefaultPrefs(context);
		if (!sp.contains(KEY_AGE) && !sp.contains(KEY_GENDER)) {
			return null;
		}
		return new ProfileInfo(sp.getInt(KEY_AGE, -1), sp.getString(KEY_GENDER, ""));
	}
}
