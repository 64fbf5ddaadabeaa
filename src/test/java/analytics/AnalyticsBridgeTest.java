/*
 * Checks AnalyticsBridge against an in-memory connector, and separately checks
 * AnalyticsEventListener's routing. Each bridge test first builds a bridge on an unset Deferred,
 * registers a handler and logs an early event, then sets the connector. The "app" listener records
 * what was actually logged on the connector. The handled list records what reached the bridge's
 * handler, tagged with its origin. The second test covers the case where the origins the bridge
 * asks for are already taken.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import connector.InMemoryAnalyticsConnector;
import deferred.SettableDeferredValue;
import events.AnalyticsEventLogger;
import handlers.EventHandlerRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** AnalyticsBridge before and after the connector arrives, and AnalyticsEventListener's routing. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgeTest {

    private final SettableDeferredValue<AnalyticsConnector> deferred = new SettableDeferredValue<>();
    private final InMemoryAnalyticsConnector connector = new InMemoryAnalyticsConnector();
    /** Names of the events that reach the handler registered through the bridge. */
    private final List<String> handled = new CopyOnWriteArrayList<>();
    /** Names of the events logged on the connector, as another origin's listener sees them. */
    private final List<String> logged = new CopyOnWriteArrayList<>();
    /**
     * Assigned in bridgeBeforeConnector, which must run before a test logs through it.
     */
    private AnalyticsEventLogger logger;

    /** A bridge on an unset connector, with a handler and an event given to it before the connector arrives. */
    private void bridgeBeforeConnector() {
        AnalyticsBridge bridge = new AnalyticsBridge(deferred);
        logger = bridge.createEventLogger();
        EventHandlerRegistrar registrar = bridge.createListenerRegistrar();
        registrar.register((name, params) -> handled.add(name + "/" + params.getString("_o")));
        // Registered before the Deferred is set. The later expectation that logged lacks "early"
        // therefore shows the pre-connector event was never sent.
        connector.registerAnalyticsConnectorListener("app", (id, extras) -> logged.add(extras.getString("name")));
        logger.logEvent("early", new Bundle());
    }

    private static void waitFor(List<String> list, String item) throws InterruptedException {
        // Polls every 10 ms for up to five seconds because delivery may run on another thread. The
        // final assertTrue prints the list's contents on a timeout.
        long end = System.currentTimeMillis() + 5000;
        while (!list.contains(item) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(list + " lacks " + item, list.contains(item));
    }

    @Test
    public void connectorArrivalRegistersClxReplaysHandlersAndLogsWithWait() throws Exception {
        bridgeBeforeConnector();
        deferred.set(connector);
        // A null return for a second "clx" registration is taken as proof that the bridge took
        // that origin when the Deferred was set.
        assertNull(connector.registerAnalyticsConnectorListener("clx", (id, extras) -> { }));

        logger.logEvent("late", new Bundle());
        // Matches the message TimeoutEventLogger writes when its latch is released in time,
        // proving the event made the round trip back through the bridge.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsBridge").stream()
                .anyMatch(log -> log.msg.equals("Event late came back from the connector.")));

        connector.logEvent("app", "other", new Bundle());
        waitFor(handled, "other/app");
        // Only "other" reaches the handler. "late", which went through the bridge, is not handed
        // to it, and "early" was skipped.
        assertEquals(List.of("other/app"), handled);
        // "early" is absent because the bridge skipped it before the connector existed; "late" and
        // "other" reached the connector in that order.
        assertEquals(List.of("late", "other"), logged);
    }

    @Test
    public void refusedClxFallsBackToCrashAndBothRefusedLeavesBridgeInactive() throws Exception {
        // Taking "clx" first pushes the bridge to its fallback, and the null below shows it
        // registered as "crash" instead.
        connector.registerAnalyticsConnectorListener("clx", (id, extras) -> { });
        bridgeBeforeConnector();
        deferred.set(connector);
        assertNull(connector.registerAnalyticsConnectorListener("crash", (id, extras) -> { }));
        connector.logEvent("app", "other", new Bundle());
        waitFor(handled, "other/app");

        // A second bridge on a connector where "clx" and "crash" are both held. It is expected to
        // register nothing, so its handler gets no events and its logger sends nothing.
        SettableDeferredValue<AnalyticsConnector> refusing = new SettableDeferredValue<>();
        AnalyticsBridge inactive = new AnalyticsBridge(refusing);
        List<String> never = new CopyOnWriteArrayList<>();
        inactive.createListenerRegistrar().register((name, params) -> never.add(name));
        refusing.set(connector);
        inactive.createEventLogger().logEvent("unsent", new Bundle());
        connector.logEvent("app", "after", new Bundle());
        // Waiting until the first bridge's handler has seen "after" ensures delivery has run
        // before checking that the inactive handler stayed empty.
        waitFor(handled, "after/app");
        assertTrue(never.isEmpty());
        assertFalse(logged.contains("unsent"));
    }

    @Test
    public void listenerRoutesClxAndOtherOriginsAndIgnoresNamelessMessages() {
        AnalyticsEventListener listener = new AnalyticsEventListener();
        List<String> clx = new CopyOnWriteArrayList<>();
        List<String> other = new CopyOnWriteArrayList<>();
        // Sent before any listener is set, so it is expected to be dropped, not buffered for
        // later.
        listener.onMessageTriggered(1, message("dropped", "clx"));
        listener.setClxListener((name, params) -> clx.add(name));
        listener.setCrashListener((name, params) -> other.add(name + "/" + params.getString("_o")));

        listener.onMessageTriggered(2, message("mine", "clx"));
        listener.onMessageTriggered(3, message("theirs", "app"));
        Bundle noParams = new Bundle();
        noParams.putString("name", "bare");
        // A message without a params bundle still reaches the crash listener, with a bundle
        // lacking "_o", hence "bare/null".
        listener.onMessageTriggered(4, noParams);
        // Nameless and null messages are expected to reach neither listener.
        listener.onMessageTriggered(5, message(null, "clx"));
        listener.onMessageTriggered(6, null);

        assertEquals(List.of("mine"), clx);
        // The order is asserted too: messages 3 and 4 must arrive in the order they were sent.
        assertEquals(List.of("theirs/app", "bare/null"), other);
    }

    private static Bundle message(String name, String origin) {
        Bundle params = new Bundle();
        params.putString("_o", origin);
        Bundle extras = new Bundle();
        extras.putString("name", name);
        extras.putBundle("params", params);
        return extras;
    }
}
