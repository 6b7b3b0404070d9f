package app.net.telemetry;

import java.util.Map;

/**
 * The collector's answer: a result code (1 when it accepted the upload), a message and its data.
 */
public class ResponseMessage {
	public int resultCode;
	String message;
	Map<String, String> data;

	public String getMessage() {
		return message;
	}

	public Map<String, String> getData() {
		return data;
	}
}
