/*
 * Turns an asynchronous round trip into a blocking call. logEvent hands the event to its delegate,
 * then blocks the caller until an event of the same name arrives on onAnalyticsEvent or the
 * timeout expires. The shared lock serializes concurrent logEvent calls. The volatile fields are
 * how the returning side finds the latch of the event currently waited for.
 */
package events;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import log.Logger;

/**
 * Logs through its delegate, then waits until the event comes back through onAnalyticsEvent, at
 * most the timeout.
 */
public class TimeoutEventLogger implements AnalyticsEventLogger, AnalyticsEventReceiver {
  private final AnalyticsEventLogger delegate;
  private final int timeout;
  private final TimeUnit unit;
  private final Object lock = new Object();
  /**
   * Written under lock but read without it in onAnalyticsEvent, hence volatile.
   */
  private volatile String pendingName;
  private volatile CountDownLatch eventReturned;

  public TimeoutEventLogger(AnalyticsEventLogger delegate, int timeout, TimeUnit unit) {
    this.delegate = delegate;
    this.timeout = timeout;
    this.unit = unit;
  }

  @Override
  public void logEvent(String name, Bundle params) {
    // One event at a time: the latch is set before logging, so an event that comes back at once
    // is not missed.
    synchronized (lock) {
      pendingName = name;
      eventReturned = new CountDownLatch(1);
      delegate.logEvent(name, params);
      try {
        if (eventReturned.await(timeout, unit)) {
          Logger.getLogger().verbose("Event " + name + " came back from the connector.");
        } else {
          Logger.getLogger().warn("Event " + name + " did not come back within " + timeout + " " + unit + ".");
        }
      } catch (InterruptedException e) {
        // Restores the interrupt flag so code further up the stack still sees the interruption.
        Thread.currentThread().interrupt();
        Logger.getLogger().warn("Interrupted while waiting for event " + name + ".");
      }
      // Clearing the latch means that if the event returns after a timeout, nothing is counted
      // down.
      eventReturned = null;
    }
  }

  @Override
  public void onAnalyticsEvent(String name, Bundle params) {
    CountDownLatch latch = eventReturned;
    // Matches by name only, so any returning event with the pending name releases the wait,
    // whatever its params.
    if (latch != null && name.equals(pendingName)) {
      latch.countDown();
    }
  }
}
