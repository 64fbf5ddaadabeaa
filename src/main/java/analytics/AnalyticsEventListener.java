/*
 * Receives analytics messages from the connector, pulls out the event name and parameters, and
 * routes each event to one of two receivers by its origin parameter.
 */
package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import events.AnalyticsEventReceiver;

import java.util.Locale;

import log.Logger;

class AnalyticsEventListener implements AnalyticsConnector.AnalyticsConnectorListener {

  private AnalyticsEventReceiver crashListener;
  private AnalyticsEventReceiver clxListener;

  private void onEvent(String eventName, Bundle eventParams) {
    // An origin of clx selects clxListener; any other or missing origin selects crashListener.
    AnalyticsEventReceiver listener = "clx".equals(eventParams.getString("_o")) ? clxListener : crashListener;
    notifyListener(listener, eventName, eventParams);
  }

  private static void notifyListener(AnalyticsEventReceiver listener, String name, Bundle eventParams) {
    // A receiver that has not been set yet drops the event.
    if (listener == null) {
      return;
    }
    listener.onAnalyticsEvent(name, eventParams);
  }

  @Override
  public void onMessageTriggered(int id, Bundle extras) {
    Logger.getLogger()
        .verbose(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", id, extras));
    if (extras == null) {
      return;
    }
    String eventName = extras.getString("name");
    // Messages without a name are ignored; a missing params bundle becomes an empty one so onEvent
    // can still read the origin.
    if (eventName != null) {
      Bundle params = extras.getBundle("params");
      if (params == null) {
        params = new Bundle();
      }
      onEvent(eventName, params);
    }
  }

  public void setCrashListener(AnalyticsEventReceiver listener) {
    this.crashListener = listener;
  }

  public void setClxListener(AnalyticsEventReceiver clxListener) {
    this.clxListener = clxListener;
  }
}
