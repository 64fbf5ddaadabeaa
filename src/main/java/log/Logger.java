/*
 * Process-wide singleton that forwards messages at three levels to android.util.Log, all under one
 * fixed tag.
 */
package log;

import android.util.Log;

/** Writes the analytics bridge's messages through android.util.Log, each at its level. */
public class Logger {
  private static final String TAG = "AnalyticsBridge";
  /**
   * Created eagerly when the class loads, so getLogger never returns null.
   */
  private static final Logger LOGGER = new Logger();

  public static Logger getLogger() {
    return LOGGER;
  }

  public void verbose(String message) {
    Log.v(TAG, message);
  }

  public void debug(String message) {
    Log.d(TAG, message);
  }

  public void warn(String message) {
    Log.w(TAG, message);
  }
}
