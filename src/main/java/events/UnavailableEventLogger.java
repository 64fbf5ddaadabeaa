/*
 * Drops every event and writes a debug line naming it, so calls made before the connector exists
 * do nothing beyond logging.
 */
package events;

import android.os.Bundle;

import log.Logger;

/** The logger used until the connector is available: it skips the event. */
public class UnavailableEventLogger implements AnalyticsEventLogger {
  @Override
  public void logEvent(String name, Bundle params) {
    Logger.getLogger().debug("AnalyticsConnector not available; skipped event " + name + ".");
  }
}
