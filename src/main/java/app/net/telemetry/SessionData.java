package app.net.telemetry;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * A finished session as it is sent to the collector.
 */
public class SessionData {
	private String id;
	private long startTime;
	private long endTime;
	private long duration;
	private List<LocationPoint> locations;
	private ProfileInfo profile;
	private List<EventItem> events;

	public void setId(String id) {
		this.id = id;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setLocations(List<LocationPoint> locations) {
		this.locations = locations;
	}

	public void setProfile(ProfileInfo profile) {
		this.profile = profile;
	}

	public void setEvents(List<EventItem> events) {
		this.events = events;
	}

	public boolean hasLocations() {
		return locations != null && !locations.isEmpty();
	}

	public void addLocation(LocationPoint loc) {
		locations.add(loc);
	}

	/**
	 * Writes the session in java.io's DataOutput conventions: id (UTF), start, end and duration
	 * (long), the locations (int count, then latitude and longitude as double and time as long),
	 * whether a profile follows (boolean, then age as int and gender as UTF) and the events (int
	 * count, then name as UTF and time as long).
	 */
	public byte[] encode() throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		out.writeUTF(id);
		out.writeLong(startTime);
		out.writeLong(endTime);
		out.writeLong(duration);
		out.writeInt(locations == null ? 0 : locations.size());
		if (locations != null) {
			for (LocationPoint loc : locations) {
				out.writeDouble(loc.latitude);
				out.writeDouble(loc.longitude);
				out.writeLong(loc.time);
			}
		}
		out.writeBoolean(profile != null);
		if (profile != null) {
			out.writeInt(profile.age);
			out.writeUTF(profile.gender);
		}
		out.writeInt(events == null ? 0 : events.size());
		if (events != null) {
			for (EventItem event : events) {
				out.writeUTF(event.name);
				out.writeLong(event.time);
			}
		}
		out.flush();
		return buf.toByteArray();
	}
}
