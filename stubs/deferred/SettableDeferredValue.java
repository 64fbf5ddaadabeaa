// Stand-in for the host program's deferred value (DeferredValue), for the example: the value is
// set by hand, and the handlers waiting for it run then.
package deferred;

import java.util.ArrayList;
import java.util.List;

/** A DeferredValue that becomes available when set. */
public class SettableDeferredValue<T> implements DeferredValue<T> {
  private final List<Handler<T>> waiting = new ArrayList<>();
  private ValueProvider<T> provider;

  @Override
  public void whenAvailable(Handler<T> handler) {
    ValueProvider<T> available;
    synchronized (this) {
      available = provider;
      if (available == null) {
        waiting.add(handler);
        return;
      }
    }
    handler.handle(available);
  }

  /** Makes the value available and runs the handlers that wait for it. */
  public void set(T value) {
    ValueProvider<T> available = () -> value;
    List<Handler<T>> handlers;
    synchronized (this) {
      provider = available;
      handlers = new ArrayList<>(waiting);
      waiting.clear();
    }
    for (Handler<T> handler : handlers) {
      handler.handle(available);
    }
  }
}
