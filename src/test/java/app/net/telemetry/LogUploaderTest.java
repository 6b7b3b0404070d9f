package app.net.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.umeng.analytics.a;

import collector.Collector;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {
	private Collector collector;
	private String url;
	private Context app;
	private final StringBuilder calls = new StringBuilder();

	@Before
	public void setUp() throws IOException {
		collector = Collector.start(0);
		url = "http://localhost:" + collector.server.getAddress().getPort() + "/";
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		collector.server.stop(0);
	}

	private int upload(byte[] payload, String... urls) {
		a.f = urls;
		LogUploader uploader = new LogUploader(app);
		uploader.setListener(new UploadListener() {
			public void onRequestStart() {
				calls.append("start ");
			}

			public void onRequestFinish() {
				calls.append("finish ");
			}

			public void onUploadSucceeded() {
				calls.append("succeeded ");
			}

			public void onUploadFailed() {
				calls.append("failed ");
			}
		});
		return uploader.upload(payload);
	}

	private static byte[] session(String id) throws IOException {
		SessionData session = new SessionData();
		session.setId(id);
		return session.encode();
	}

	/** A URL on a port that nothing listens on. */
	private static String deadUrl() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://localhost:" + socket.getLocalPort() + "/";
	}

	private Map<String, ?> stored() {
		return PrefsHelper.getNamedPrefs(app, Store.PREFS_NAME).getAll();
	}

	@Test
	public void acceptedPayloadIsSentAndTheCollectorsDataSaved() throws IOException {
		assertEquals(LogUploader.STATUS_SENT, upload(session("s1"), url));
		assertEquals("start finish succeeded ", calls.toString());
		assertEquals("s1", stored().get("last_session"));
		assertEquals("1", stored().get("sessions_recorded"));
	}

	@Test
	public void undecodablePayloadIsRejectedAndNothingSaved() {
		assertEquals(LogUploader.STATUS_REJECTED, upload("not a session".getBytes(), url));
		assertTrue(collector.received.isEmpty());
		assertTrue(stored().isEmpty());
	}

	@Test
	public void failedUrlIsFollowedByTheNext() throws IOException {
		assertEquals(LogUploader.STATUS_SENT, upload(session("s2"), deadUrl(), url));
		assertEquals("start failed start finish succeeded ", calls.toString());
	}

	@Test
	public void noUrlAnsweringIsNoData() throws IOException {
		assertEquals(LogUploader.STATUS_NO_DATA, upload(session("s3"), deadUrl()));
		assertEquals("start failed ", calls.toString());
	}
}
