package app.net.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.a;

import collector.Collector;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
	private static final Pattern SESSION = Pattern.compile("session (\\w+) start=(\\d+) end=(\\d+) duration=(\\d+)"
			+ " location=1.5,2.5@\\d+ profile=age 30 gender f event=click@123");

	private Collector collector;
	private Context app;
	private final SessionManager sessions = new SessionManager();

	@Before
	public void setUp() throws IOException {
		collector = Collector.start(0);
		a.f = new String[] { "http://localhost:" + collector.server.getAddress().getPort() + "/" };
		app = RuntimeEnvironment.getApplication();
		AnalyticsConfig.kContinueSessionMillis = 30 * 1000L;
	}

	@After
	public void tearDown() {
		collector.server.stop(0);
	}

	/** Gives the app key as the app's manifest would. */
	private void giveAppKey() {
		Bundle meta = new Bundle();
		meta.putString(AnalyticsConfig.APPKEY_META, "test-app-key");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
	}

	@Test
	public void resumeAfterTheWindowSendsThePreviousSession() throws Exception {
		giveAppKey();
		AnalyticsConfig.setLocation(1.5, 2.5);
		PrefsHelper.getDefaultPrefs(app).edit().putInt(ProfileProvider.KEY_AGE, 30)
				.putString(ProfileProvider.KEY_GENDER, "f")
				.putString(EventListProvider.KEY_EVENTS, "[{\"name\":\"click\",\"time\":123}]").commit();
		long before = System.currentTimeMillis();
		sessions.saveSessionStart(app);
		sessions.resetSessionTimes(app);
		sessions.saveSessionStart(app);
		assertTrue("a resume within the window keeps the session", collector.received.isEmpty());

		AnalyticsConfig.kContinueSessionMillis = 50;
		Thread.sleep(100);
		sessions.saveSessionStart(app);
		assertEquals(1, collector.received.size());
		Matcher first = SESSION.matcher(collector.received.get(0));
		assertTrue(collector.received.get(0), first.matches());
		long start = Long.parseLong(first.group(2));
		long end = Long.parseLong(first.group(3));
		assertTrue(before <= start && start <= end);
		assertEquals(end - start, Long.parseLong(first.group(4)));

		Thread.sleep(100);
		sessions.saveSessionStart(app);
		assertEquals(2, collector.received.size());
		String second = collector.received.get(1);
		assertFalse("a new session has a new id", second.startsWith("session " + first.group(1)));
		assertFalse("events are sent once", second.contains("event="));
	}

	@Test
	public void pauseWithoutResumeWritesNothing() {
		sessions.resetSessionTimes(app);
		assertTrue(PrefsHelper.getDefaultPrefs(app).getAll().isEmpty());
	}

	@Test
	public void loadSessionClearsTheStoredSession() {
		assertNull(sessions.loadSession(app));
		giveAppKey();
		sessions.saveSessionStart(app);
		assertNotNull(sessions.loadSession(app));
		assertNull(sessions.loadSession(app));
	}

	@Test(expected = RuntimeException.class)
	public void sessionIdNeedsAnAppKey() {
		sessions.generateSessionId(app);
	}
}
