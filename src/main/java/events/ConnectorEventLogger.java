/*
 * Adapts AnalyticsEventLogger onto AnalyticsConnector by passing every event straight through
 * under one fixed origin string, with no buffering, filtering or checks of its own.
 */
package events;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

/** Logs events through the connector under origin "clx". */
public class ConnectorEventLogger implements AnalyticsEventLogger {
  private static final String ORIGIN = "clx";
  private final AnalyticsConnector connector;

  public ConnectorEventLogger(AnalyticsConnector connector) {
    this.connector = connector;
  }

  @Override
  public void logEvent(String name, Bundle params) {
    connector.logEvent(ORIGIN, name, params);
  }
}
