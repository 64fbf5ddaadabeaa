/*
 * Callback taking an event's name and parameter bundle, returning nothing.
 */
package handlers;

import android.os.Bundle;

/** Handles analytics events of origins other than "clx". */
public interface EventHandler {
  void handleEvent(String name, Bundle params);
}
