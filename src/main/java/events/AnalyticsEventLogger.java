/*
 * Contract for sending one named event together with a bundle of parameters.
 */
package events;

import android.os.Bundle;

/** Logs an analytics event. */
public interface AnalyticsEventLogger {
  void logEvent(String name, Bundle params);
}
