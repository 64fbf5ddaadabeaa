/*
 * Fans each received event out to every registered handler, in registration order.
 */
package events;

import android.os.Bundle;

import handlers.EventHandler;
import handlers.EventHandlerRegistrar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the handlers registered with it and hands every event it receives to each. */
public class DispatchingEventReceiver implements AnalyticsEventReceiver, EventHandlerRegistrar {
  /**
   * Copy-on-write lets register run while onAnalyticsEvent iterates. Each loop works on a
   * snapshot, so a handler added during a dispatch gets only later events. A handler registered
   * twice is called twice.
   */
  private final List<EventHandler> handlers = new CopyOnWriteArrayList<>();

  @Override
  public void register(EventHandler handler) {
    handlers.add(handler);
  }

  @Override
  public void onAnalyticsEvent(String name, Bundle params) {
    for (EventHandler handler : handlers) {
      handler.handleEvent(name, params);
    }
  }
}
