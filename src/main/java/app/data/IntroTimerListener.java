/*
 * A single no-argument callback, so implementers keep their own state.
 */
package app.data;

/**
 * Callback of DataLoader.fetchRemoteXml. It runs once the data has been loaded, from the server
 * or from a fallback copy.
 */
public interface IntroTimerListener {
	void onDataLoaded();
}
