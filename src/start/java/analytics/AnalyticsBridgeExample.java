/*
 * Walks AnalyticsBridge through its lifecycle and prints each step. The logger and registrar are
 * taken while the Deferred is still empty, and a handler and an early event are given to them at
 * that point. Setting the Deferred to an in-memory connector is expected to register the bridge's
 * "clx" listener and replay the pending handler. A bridge event is then timed against the 500 ms
 * wait, and an "app" event logged directly on the connector shows the handler receiving other
 * origins.
 */
package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import connector.InMemoryAnalyticsConnector;

import deferred.SettableDeferredValue;

import events.AnalyticsEventLogger;

import handlers.EventHandlerRegistrar;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Example (not a test): AnalyticsBridge before and after the analytics connector arrives. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AnalyticsBridgeExample {

  @Test
  public void run() throws InterruptedException {
    // Sends Robolectric's captured android.util.Log output to stdout, so the bridge's Logger lines
    // appear among the printed steps.
    ShadowLog.stream = System.out;

    SettableDeferredValue<AnalyticsConnector> deferredConnector = new SettableDeferredValue<>();
    AnalyticsBridge bridge = new AnalyticsBridge(deferredConnector);
    AnalyticsEventLogger logger = bridge.createEventLogger();
    EventHandlerRegistrar registrar = bridge.createListenerRegistrar();
    System.out.println("1. Bridge created on an unset Deferred.");

    CountDownLatch handled = new CountDownLatch(1);
    registrar.register(
        (name, params) -> {
          // The event's origin travels in params under "_o".
          System.out.println("   handler got event '" + name + "' of origin '" + params.getString("_o") + "'");
          handled.countDown();
        });
    System.out.println("2. Handler registered while the connector is unavailable (kept pending).");

    System.out.println("3. Event logged before the connector arrives:");
    logger.logEvent("early_event", new Bundle());

    InMemoryAnalyticsConnector connector = new InMemoryAnalyticsConnector();
    connector.registerAnalyticsConnectorListener(
        "app",
        (id, extras) ->
            System.out.println("   connector delivered message " + id + ": '" + extras.getString("name")
                + "', origin '" + extras.getBundle("params").getString("_o") + "'"));
    System.out.println("4. The connector arrives:");
    deferredConnector.set(connector);
    // A null return from the registration is read as refusal, showing that the bridge already
    // holds "clx".
    System.out.println("   a second \"clx\" listener is refused: "
        + (connector.registerAnalyticsConnectorListener("clx", (id, extras) -> {}) == null));

    System.out.println("5. Event logged through the bridge:");
    Bundle params = new Bundle();
    params.putString("reason", "example");
    long start = System.nanoTime();
    logger.logEvent("bridge_event", params);
    // Milliseconds between the call and its return. A value under 500 means the event came back
    // before the wait ran out.
    long waited = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
    System.out.println("   logEvent returned after " + waited + " ms (came back within the 500 ms wait: "
        + (waited < 500) + ")");

    System.out.println("6. Event of another origin (\"app\") logged on the connector:");
    connector.logEvent("app", "app_event", new Bundle());
    // Waits up to two seconds on the handler's latch, since delivery may happen on another thread.
    // Prints false if the event never arrives.
    System.out.println("   the replayed handler got it: " + handled.await(2, TimeUnit.SECONDS));
  }
}
