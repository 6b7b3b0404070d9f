/*
 * Stand-in for the telemetry collector, which can't be had here: a small HTTP server on the
 * loopback address. Start it with `java stubs/collector/Collector.java [port]` (default 8765).
 * Each POST body is decoded as a session envelope (see SessionData.encode). One that decodes is
 * kept and printed, and the answer is result code 1, a message and data naming the recorded
 * session; one that doesn't gets result code 0 and why. Answers are in java.io's DataOutput
 * conventions: result code (int), message (UTF), count (int) of key/value pairs (UTF each).
 */
package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Collector implements HttpHandler {
	/** One line for each session received, as printed. */
	public final List<String> received = new CopyOnWriteArrayList<String>();
	public HttpServer server;

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).server.getAddress().getPort();
		System.out.println("collector listening on port " + port);
	}

	/** Starts a collector on the loopback address; port 0 takes a free one. */
	public static Collector start(int port) throws IOException {
		Collector c = new Collector();
		c.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		c.server.createContext("/", c);
		c.server.start();
		return c;
	}

	public void handle(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
			String id = in.readUTF();
			StringBuilder s = new StringBuilder("session " + id + " start=" + in.readLong() + " end=" + in.readLong()
					+ " duration=" + in.readLong());
			for (int n = in.readInt(); n > 0; n--) {
				s.append(" location=" + in.readDouble() + "," + in.readDouble() + "@" + in.readLong());
			}
			if (in.readBoolean()) {
				s.append(" profile=age " + in.readInt() + " gender " + in.readUTF());
			}
			for (int n = in.readInt(); n > 0; n--) {
				s.append(" event=" + in.readUTF() + "@" + in.readLong());
			}
			if (in.available() > 0) {
				throw new IOException(in.available() + " bytes after the session");
			}
			received.add(s.toString());
			System.out.println(s);
			out.writeInt(1);
			out.writeUTF("recorded session " + id);
			out.writeInt(2);
			out.writeUTF("last_session");
			out.writeUTF(id);
			out.writeUTF("sessions_recorded");
			out.writeUTF(String.valueOf(received.size()));
		} catch (IOException e) {
			buf.reset();
			out.writeInt(0);
			out.writeUTF("cannot decode session: " + e);
			out.writeInt(0);
		}
		exchange.sendResponseHeaders(200, buf.size());
		exchange.getResponseBody().write(buf.toByteArray());
		exchange.close();
	}
}
