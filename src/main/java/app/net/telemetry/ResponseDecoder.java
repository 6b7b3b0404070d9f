package app.net.telemetry;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fills a {@link ResponseMessage} from the collector's answer: result code (int), message (UTF),
 * then a count (int) of key/value pairs (UTF each).
 */
public class ResponseDecoder {
	private final BinaryProtocol.Factory factory;

	public ResponseDecoder(BinaryProtocol.Factory factory) {
		this.factory = factory;
	}

	public void decode(ResponseMessage msg, byte[] bytes) throws IOException {
		BinaryProtocol in = factory.getProtocol(bytes);
		msg.resultCode = in.readInt();
		msg.message = in.readUTF();
		Map<String, String> data = new HashMap<String, String>();
		for (int n = in.readInt(); n > 0; n--) {
			data.put(in.readUTF(), in.readUTF());
		}
		msg.data = data;
	}
}
