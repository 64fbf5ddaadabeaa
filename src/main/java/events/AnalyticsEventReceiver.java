/*
 * Contract for taking one named event back with its parameter bundle.
 */
package events;

import android.os.Bundle;

/** Receives analytics events that come back from the connector. */
public interface AnalyticsEventReceiver {
  void onAnalyticsEvent(String name, Bundle params);
}
