// Stand-in for the analytics SDK's connector (AnalyticsConnector), for the example: it keeps the
// events in this process and delivers each one, on its own thread, to every registered listener.
package connector;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** An in-memory connector: one listener per origin; every logged event reaches each listener. */
public class InMemoryAnalyticsConnector implements AnalyticsConnector {
  private final Map<String, Listener> listeners = new LinkedHashMap<>();
  private final ExecutorService delivery =
      Executors.newSingleThreadExecutor(
          runnable -> {
            Thread thread = new Thread(runnable, "analytics-connector");
            thread.setDaemon(true);
            return thread;
          });
  private int nextMessageId;

  @Override
  public synchronized ListenerHandle registerListener(String origin, Listener listener) {
    if (listeners.containsKey(origin)) {
      return null;
    }
    listeners.put(origin, listener);
    return new ListenerHandle() {};
  }

  @Override
  public synchronized void logEvent(String origin, String name, Bundle params) {
    Bundle eventParams = params == null ? new Bundle() : new Bundle(params);
    eventParams.putString("_o", origin);
    Bundle extras = new Bundle();
    extras.putString("name", name);
    extras.putBundle("params", eventParams);
    int id = ++nextMessageId;
    for (Listener listener : listeners.values()) {
      delivery.execute(() -> listener.onMessageReceived(id, extras));
    }
  }
}
