package app.net.telemetry;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Reads the collector's binary layout, which follows java.io's DataInput conventions.
 */
public class BinaryProtocol extends DataInputStream {
	public BinaryProtocol(byte[] data) {
		super(new ByteArrayInputStream(data));
	}

	public static class Factory {
		public BinaryProtocol getProtocol(byte[] data) {
			return new BinaryProtocol(data);
		}
	}
}
