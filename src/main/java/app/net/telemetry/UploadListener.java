package app.net.telemetry;

/**
 * Told by {@link LogUploader} of each try: the request's start and finish, then whether the URL
 * answered.
 */
public interface UploadListener {
	void onRequestStart();

	void onRequestFinish();

	void onUploadSucceeded();

	void onUploadFailed();
}
