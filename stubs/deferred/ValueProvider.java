// Stand-in for the dependency-injection library's provider interface, which the host program
// hands in: only the member that AnalyticsBridge calls.
package deferred;

/** Gives the value once it is available. */
public interface ValueProvider<T> {
  T get();
}
