package app.net.telemetry;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.umeng.analytics.AnalyticsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does a host app's part, with Robolectric as the Android host. Start the collector stand-in,
 * then run {@code mvn -q test -Dtest=Example}.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The app's manifest gives <meta-data android:name="TELEMETRY_APPKEY" android:value="..."/>
		Bundle meta = new Bundle();
		meta.putString(AnalyticsConfig.APPKEY_META, "example-app-key");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		AnalyticsConfig.setLocation(52.52, 13.405);
		PrefsHelper.getDefaultPrefs(app).edit().putInt(ProfileProvider.KEY_AGE, 34)
				.putString(ProfileProvider.KEY_GENDER, "female")
				.putString(EventListProvider.KEY_EVENTS, "[{\"name\":\"open_settings\",\"time\":" + System.currentTimeMillis() + "}]")
				.commit();
		AnalyticsConfig.kContinueSessionMillis = 1000;

		SessionManager sessions = new SessionManager();
		sessions.saveSessionStart(app); // onResume
		sessions.resetSessionTimes(app); // onPause
		Thread.sleep(1500);
		sessions.saveSessionStart(app); // onResume after the window: the first session is sent
		System.out.println("collector's answer, as stored: " + PrefsHelper.getNamedPrefs(app, Store.PREFS_NAME).getAll());
	}
}
