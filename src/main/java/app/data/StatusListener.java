package app.data;

/**
 * Callbacks for the start, completion and failure of an operation.
 */
public interface StatusListener {
	void onStart();
	void onFinish();
	void onError();
	void onAudioPlaybackStarted();
}
