/*
 * No-op registrar: handlers passed in are dropped and never called.
 */
package handlers;

/** The registrar used until the connector is available: it keeps nothing. */
public class InactiveHandlerRegistrar implements EventHandlerRegistrar {
  @Override
  public void register(EventHandler handler) {}
}
