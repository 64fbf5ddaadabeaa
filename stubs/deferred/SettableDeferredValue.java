// Stand-in for the host program's Deferred, for the example: the value is set by hand, and the
// handlers waiting for it run then.
package deferred;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.List;

/** A Deferred that becomes available when set. */
public class SettableDeferredValue<T> implements Deferred<T> {
  private final List<DeferredHandler<T>> waiting = new ArrayList<>();
  private Provider<T> provider;

  @Override
  public void whenAvailable(DeferredHandler<T> handler) {
    Provider<T> available;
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
    Provider<T> available = () -> value;
    List<DeferredHandler<T>> handlers;
    synchronized (this) {
      provider = available;
      handlers = new ArrayList<>(waiting);
      waiting.clear();
    }
    for (DeferredHandler<T> handler : handlers) {
      handler.handle(available);
    }
  }
}
