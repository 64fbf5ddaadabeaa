/*
 * Single-method contract for handing an EventHandler to some holder.
 */
package handlers;

/** Takes event handlers. */
public interface EventHandlerRegistrar {
  void register(EventHandler handler);
}
