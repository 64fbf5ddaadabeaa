// Stand-in for the dependency-injection library's deferred value interface, which the host
// program hands in: only the member that AnalyticsBridge calls.
package deferred;

/** A value that may become available later. */
public interface DeferredValue<T> {

  /** Calls the handler once the value is available: at once if it already is. */
  void whenAvailable(Handler<T> handler);

  /** Is given the provider of the value once it is available. */
  interface Handler<T> {
    void handle(ValueProvider<T> provider);
  }
}
