/*
 * Keeps one analytics session in the default preferences. saveSessionStart either continues the
 * stored session or, when isSessionExpired says so, calls createSession. createSession makes a new
 * id, reads the previous session through loadSession, stores the new id and times, then hands the
 * previous session to SessionSender. resetSessionTimes zeroes the start time and stamps two other
 * time keys with the current time. loadSession copies stored fields, location, profile and events
 * into a SessionData and then clears them.
 */
package app.net.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.AnalyticsConfig;

import java.util.Arrays;
import java.util.List;

/**
 * Session Manager
 */
public class SessionManager {
	private static short[] encryptedChars={ 4077,4051,4095,4088,4077,4094,4088,4051,4088,4069,4065,4073,3562,3540,3566,3557,3567,3540,3583,3554,3558,3566,3385,3375,3385,3385,3363,3365,3364,3349,3363,3374,6018,6036,6018,6018,6040,6046,6047,6062,6018,6021,6032,6019,6021,6062,6021,6040,6044,6036,959,937,959,959,933,931,930,915,937,930,936,915,952,933,929,937,5020,5002,5020,5020,4998,4992,4993,5040,5020,5019,5006,5021,5019,5040,5019,4998,4994,5002,778,796,778,778,784,790,791,806,796,791,797,806,781,784,788,796,1079,1057,1079,1079,1069,1067,1066,1051,1069,1056,379,325,361,366,379,360,366,325,366,371,375,383,870,856,866,873,867,856,883,878,874,866,7954,7952,7943,7962,7941,7962,7943,7962,7958,7936,6504,6486,6522,6525,6504,6523,6525,6486,6525,6496,6500,6508,7504,7534,7508,7519,7509,7534,7493,7512,7516,7508,5960,5994,5991,5990,5993,5996,5990,5998,5956,5986,5984,5995,6001,3183,3182,3154,3173,3187,3189,3181,3173,3104,3171,3169,3180,3180,3173,3172,3104,3170,3173,3174,3183,3186,3173,3104,3183,3182,3152,3169,3189,3187,3173,6849,6871,6849,6849,6875,6877,6876,6893,6875,6870,949,931,949,949,943,937,936,921,949,946,935,948,946,921,946,943,939,931,3502,3512,3502,3502,3508,3506,3507,3458,3512,3507,3513,3458,3497,3508,3504,3512,2765,2812,2812,2791,2793,2805,2732,2789,2815,2732,2786,2809,2784,2784,2732,2787,2814,2732,2793,2785,2812,2808,2805,2720,2732,2780,2784,2793,2797,2815,2793,2732,2799,2788,2793,2799,2791,2732,2765,2786,2792,2814,2787,2789,2792,2753,2797,2786,2789,2794,2793,2815,2808,2722,2804,2785,2784,603,633,628,629,634,639,629,637,599,625,627,632,610,3495,3456,3477,3462,3456,3540,3482,3473,3459,3540,3463,3473,3463,3463,3485,3483,3482,3534,3540,6731,6749,6731,6731,6737,6743,6742,6759,6737,6748,7330,7327,7315,7298,7305,7299,7367,7300,7314,7317,7317,7298,7305,7315,7367,7316,7298,7316,7316,7310,7304,7305,7389,7367,9998,10032,10012,10011,9998,10013,10011,10032,10011,9990,9986,9994,4114,4140,4118,4125,4119,4140,4103,4122,4126,4118,3713,3775,3731,3732,3713,3730,3732,3775,3732,3721,3725,3717,4739,4769,4780,4781,4770,4775,4781,4773,4751,4777,4779,4768,4794,9930,9931,9973,9924,9936,9942,9920,9861,9926,9924,9929,9929,9920,9921,9861,9927,9920,9923,9930,9943,9920,9861,9930,9931,9975,9920,9942,9936,9928,9920,9892,9882,9888,9899,9889,9882,9905,9900,9896,9888,9727,9705,9727,9727,9701,9699,9698,9683,9705,9698,9704,9683,9720,9701,9697,9705,594,580,594,594,584,590,591,638,594,597,576,595,597,638,597,584,588,580,8539,8525,8539,8539,8513,8519,8518,8567,8525,8518,8524,8567,8540,8513,8517,8525,7837,7819,7837,7837,7815,7809,7808,7857,7815,7818,9301,9303,9280,9309,9282,9309,9280,9309,9297,9287 };

	private final String unusedName1=decodeString(0,12, 3980);
	private final String unusedName2=decodeString(12,22, 3467);

	private static String unusedKey1 = decodeString(477,495,545);
	private static String unusedKey2 = decodeString(495,511,8488);
	private static String unusedKey3 = decodeString(511,521,7918);
	private static String unusedKey4=decodeString(521,531,9268);

	/**
	 * Returns null when no session id is stored; otherwise it returns a filled SessionData and, as
	 * a side effect, clears the stored session fields.
	 */
	public SessionData loadSession(Context context) {

		SharedPreferences sp = PrefsHelper.getDefaultPrefs(context);

		String sid = sp.getString(decodeString(207,217,6834), null);
		if (sid == null) {
			return null;
		}

		long start = sp.getLong(decodeString(217,235,966), 0);
		long duration = 0;
		long end = sp.getLong(decodeString(235,251,3549), 0);
		// Duration is end - start only when an end time exists, and it is dropped to 0 beyond 24
		// hours in either direction. For example, start 1000 and end 61000 give 60000 ms, and end
		// 0 gives 0.
		if (end != 0) {
			duration = end - start;
			if (Math.abs(duration) > 86400000L) {
				duration = 0;
			}
		}

		SessionData session = new SessionData();

		session.setId(sid);
		session.setStartTime(start);
		session.setEndTime(end);
		session.setDuration(duration);

		// The location array is read as latitude and longitude at indexes 0 and 1 and stamped with
		// the current time.
		double[] location = AnalyticsConfig.getLocation();
		if (null != location) {
			LocationPoint loc = new LocationPoint(location[0], location[1],
					System.currentTimeMillis());

			if (session.hasLocations()) {
				session.addLocation(loc);
			} else {
				session.setLocations(Arrays.asList(loc));
			}
		}

		// Add profile info
		ProfileInfo profile = ProfileProvider.getProfile(context);
		if (null != profile) {
			session.setProfile(profile);
		}

		List<EventItem> events=EventListProvider.getEvents(sp);
		// An empty event list is treated like null and leaves the session's events unset.
		if (events != null && events.size() > 0) {
			session.setEvents(events);
		}

		// Must run after every field has been copied into session, because reads after the commit
		// would return defaults.
		clearSessionPrefs(sp);

		return session;
	}

	private void clearSessionPrefs(SharedPreferences sp) {
		SharedPreferences.Editor e = sp.edit();
		e.remove(decodeString(66,84,5103));
		e.remove(decodeString(84,100,889));
		e.remove(decodeString(100,110,1092));
		e.remove(decodeString(110,122,282));
		e.remove( decodeString(122, 132,775));
		e.putString(decodeString(132, 142,8051), "");
		e.commit();
	}

	/**
	 * Throws if no appkey is configured. Otherwise the current time, appkey and device id are
	 * concatenated into one string and hashed, so ids differ from one millisecond to the next.
	 */
	public String generateSessionId(Context context) {
		String devInfo = DeviceInfo.getDeviceId(context);
		String appkey = AnalyticsConfig.getAppkey(context);

		long time = System.currentTimeMillis();

		if (null == appkey) {
			throw new RuntimeException(decodeString(251,308, 2700));
		}

		return CodecUtils.hash(time + appkey + devInfo);
	}

	/**
	 * The start time is written in a second commit after createSession has committed its own
	 * values, so it overwrites the start createSession set.
	 */
	public void saveSessionStart(Context context) {
		SharedPreferences sp = PrefsHelper.getDefaultPrefs(context);
		if (null == sp) {
			return;
		}

		String sid = null;

		String tag=decodeString(308,321, 534);
		if (isSessionExpired(sp)) {
			sid = createSession(context, sp);
			Logger.debug(tag, decodeString(321,340, 3572) + sid);
		} else {
			sid = sp.getString(decodeString(340,350, 6712), null);

			Logger.debug(tag, decodeString(350,374, 7399) + sid);
		}

		SharedPreferences.Editor e = sp.edit();
		long sessionStart = System.currentTimeMillis();
		e.putLong(decodeString(374,386, 10095), sessionStart); // session
																		// start
																		// millis
		e.putLong(decodeString(386,396, 4211), 0);
		e.commit();
	}

	/**
	 * Used when a session is paused. If no start is stored and activity duration tracking is on,
	 * it only logs a warning and writes nothing.
	 */
	public void resetSessionTimes(Context context) {
		SharedPreferences sp = PrefsHelper.getDefaultPrefs(context);

		if (sp == null) {
			return;
		}

		String startKey = decodeString(396,408, 3808);
		long start = sp.getLong(startKey, 0);
		if (start == 0 && AnalyticsConfig.ACTIVITY_DURATION_OPEN) {
			Logger.warn(decodeString(408,421, 4814),decodeString(421,451, 9893));
			return;
		}

		long now = System.currentTimeMillis();
		SharedPreferences.Editor e = sp.edit();
		e.putLong(startKey, 0);
		e.putLong(decodeString(451,461, 9925), now);
		e.putLong(decodeString(461,477, 9612), now);

		e.commit();
	}

	/**
	 * The session continues when a pause time exists and is within kContinueSessionMillis of now;
	 * otherwise it expires once the start is older than that window. For example, with a 30000 ms
	 * window, a pause 10 s ago gives false, and pause 0 with start 0 gives true.
	 */
	private boolean isSessionExpired(SharedPreferences sp) {
		long now = System.currentTimeMillis();
		long pause = sp.getLong(decodeString(142,154, 6409), 0);
		long start = sp.getLong(decodeString(154,164, 7473), 0);
		if (pause != 0
				&& now - pause < AnalyticsConfig.kContinueSessionMillis) {
			Logger
					.warn(decodeString(164,177, 5893),
							decodeString(177,207, 3072));
			return false;
		}
		if (now - start > AnalyticsConfig.kContinueSessionMillis) {
			return true;
		}
		return false;
	}

	/**
	 * loadSession runs before the new id is written, so it reads and clears the previous session
	 * rather than the one being created.
	 */
	private String createSession(Context context, SharedPreferences sp) {
		SessionSender sender = SessionSender.getInstance(context);

		String sid = generateSessionId(context);

		SessionData lastSession = loadSession(context);

		SharedPreferences.Editor e = sp.edit();
		e.putString(decodeString(22,32, 3402), sid);
		long now = System.currentTimeMillis();
		e.putLong(decodeString(32,50, 6129), now);
		e.putLong(decodeString(50,66, 972), 0);

		e.commit();

		// send last session
		if (lastSession != null) {
			// send receives null when no previous session was stored.
			sender.send(lastSession);
		} else {
			sender.send(null);
		}

		return sid;
	}


	private static String decodeString(int start,int end ,int key){
		char [] chars = new char[end-start];
		for (int i = 0; i < end-start; i++) {
			chars[i] = (char) (encryptedChars[start+i] ^ key);
		}
		return new String(chars);
	}
}
