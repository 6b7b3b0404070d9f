package app.net.telemetry;

/**
 * Where the app was, and when.
 */
public class LocationPoint {
	final double latitude;
	final double longitude;
	final long time;

	public LocationPoint(double latitude, double longitude, long time) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
	}
}
