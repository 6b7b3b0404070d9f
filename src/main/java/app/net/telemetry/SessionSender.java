package app.net.telemetry;

import android.content.Context;

import java.io.IOException;

/**
 * Sends a finished session to the collector through {@link LogUploader}.
 */
public class SessionSender {
	private static SessionSender instance;

	private final Context context;

	private SessionSender(Context context) {
		this.context = context;
	}

	public static synchronized SessionSender getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new SessionSender(app);
		}
		return instance;
	}

	/**
	 * Encodes and uploads the session; null is nothing to send.
	 */
	public void send(SessionData session) {
		if (session == null) {
			return;
		}
		try {
			new LogUploader(context).upload(session.encode());
		} catch (IOException e) {
			Logger.warn("SessionSender", "cannot encode session", e);
		}
	}
}
