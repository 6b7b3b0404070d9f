package app.net.telemetry;

/**
 * An event the app recorded: its name and time.
 */
public class EventItem {
	final String name;
	final long time;

	public EventItem(String name, long time) {
		this.name = name;
		this.time = time;
	}
}
