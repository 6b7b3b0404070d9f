package app.net.telemetry;

import android.content.Context;

/**
 * Hands out the app's one {@link Store}.
 */
public class StoreFactory {
	private static Store store;

	public static synchronized Store getStore(Context context) {
		Context app = context.getApplicationContext();
		if (store == null || store.context != app) {
			store = new Store(app);
		}
		return store;
	}
}
