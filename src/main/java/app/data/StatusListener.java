package app.data;

/**
 * Callbacks of playback: a stream started over, loading started and finished, and audio playback
 * started.
 */
public interface StatusListener {
	void onStart();
	void onLoadingFinished();
	void onLoadingStarted();
	void onAudioPlaybackStarted();
}
