package app.net.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the data that the collector hands back, in app-private preferences. Get it from
 * {@link StoreFactory}.
 */
public class Store {
	static final String PREFS_NAME = "telemetry_store";

	final Context context;
	private final Map<String, String> data = new HashMap<String, String>();

	Store(Context context) {
		this.context = context;
	}

	/**
	 * Merges the collector's data over what the store holds; save() writes it.
	 */
	public void update(Map<String, String> newData) {
		if (newData != null) {
			data.putAll(newData);
		}
	}

	public void save() {
		SharedPreferences.Editor e = PrefsHelper.getNamedPrefs(context, PREFS_NAME).edit();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			e.putString(entry.getKey(), entry.getValue());
		}
		e.commit();
	}
}
