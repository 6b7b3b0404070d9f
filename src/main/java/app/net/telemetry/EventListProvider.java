package app.net.telemetry;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the events that the app recorded: a JSON array under {@link #KEY_EVENTS}, each event an
 * object with "name" and "time".
 */
public class EventListProvider {
	public static final String KEY_EVENTS = "events";

	/**
	 * Returns the recorded events, or null when there are none, and empties the entry.
	 */
	public static List<EventItem> getEvents(SharedPreferences sp) {
		String json = sp.getString(KEY_EVENTS, null);
		if (json == null) {
			return null;
		}
		sp.edit().remove(KEY_EVENTS).commit();

		List<EventItem> events = new ArrayList<EventItem>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				events.add(new EventItem(o.getString("name"), o.getLong("time")));
			}
		} catch (JSONException e) {
			Logger.warn("EventListProvider", "recorded events are not a JSON array of events", e);
		}
		return events;
	}
}
