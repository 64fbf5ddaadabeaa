// Stand-in for the analytics SDK's connector interface, which the host program hands in (it is
// not served by any registry): only the members that AnalyticsBridge and its loggers call.
package connector;

import android.os.Bundle;

/** Logs analytics events under an origin and passes logged events on to registered listeners. */
public interface AnalyticsConnector {

  /**
   * Registers the listener for the origin. Returns null when a listener is already registered for
   * that origin.
   */
  ListenerHandle registerListener(String origin, Listener listener);

  /** Logs the event; it reaches the listeners with "_o" = origin in its params. */
  void logEvent(String origin, String name, Bundle params);

  /** Receives logged events: extras hold "name" and "params" (a Bundle with "_o"). */
  interface Listener {
    void onMessageReceived(int id, Bundle extras);
  }

  /** The registration of a listener. */
  interface ListenerHandle {}
}
