// Stand-in for the analytics SDK's connector (AnalyticsConnector), for the example: it keeps the
// events in this process and delivers each one, on its own thread, to every registered listener.
// Only the members that AnalyticsBridge and its loggers call do any work.
package connector;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** An in-memory connector: one listener per origin; every logged event reaches each listener. */
public class InMemoryAnalyticsConnector implements AnalyticsConnector {
  private final Map<String, AnalyticsConnectorListener> listeners = new LinkedHashMap<>();
  private final ExecutorService delivery =
      Executors.newSingleThreadExecutor(
          runnable -> {
            Thread thread = new Thread(runnable, "analytics-connector");
            thread.setDaemon(true);
            return thread;
          });
  private int nextMessageId;

  /** Returns null when a listener is already registered for the origin. */
  @Override
  public synchronized AnalyticsConnectorHandle registerAnalyticsConnectorListener(
      String origin, AnalyticsConnectorListener listener) {
    if (listeners.containsKey(origin)) {
      return null;
    }
    listeners.put(origin, listener);
    return new AnalyticsConnectorHandle() {
      @Override
      public void registerEventNames(Set<String> eventNames) {
        throw notUsed();
      }

      @Override
      public void unregister() {
        // This throws here, whereas the real handle removes the listener so that the origin can
        // register again.
        throw notUsed();
      }

      @Override
      public void unregisterEventNames() {
        throw notUsed();
      }
    };
  }

  /** Hands the event to every listener: extras hold "name" and "params" (with "_o" = origin). */
  @Override
  public synchronized void logEvent(String origin, String name, Bundle params) {
    // Every origin and event name is taken, whereas the real connector drops events whose origin
    // or name it does not allow.
    Bundle eventParams = params == null ? new Bundle() : new Bundle(params);
    eventParams.putString("_o", origin);
    Bundle extras = new Bundle();
    extras.putString("name", name);
    extras.putBundle("params", eventParams);
    int id = ++nextMessageId;
    for (AnalyticsConnectorListener listener : listeners.values()) {
      delivery.execute(() -> listener.onMessageTriggered(id, extras));
    }
  }

  @Override
  public void setUserProperty(String origin, String name, Object value) {
    throw notUsed();
  }

  @Override
  public Map<String, Object> getUserProperties(boolean includeInternal) {
    throw notUsed();
  }

  @Override
  public void setConditionalUserProperty(ConditionalUserProperty property) {
    throw notUsed();
  }

  @Override
  public void clearConditionalUserProperty(String name, String clearEventName, Bundle clearEventParams) {
    throw notUsed();
  }

  @Override
  public List<ConditionalUserProperty> getConditionalUserProperties(String origin, String propertyNamePrefix) {
    throw notUsed();
  }

  @Override
  public int getMaxUserProperties(String origin) {
    throw notUsed();
  }

  /**
   * Every member that throws this does nothing else, whereas the real connector carries out those
   * calls.
   */
  private static UnsupportedOperationException notUsed() {
    return new UnsupportedOperationException("not used by AnalyticsBridge");
  }
}
