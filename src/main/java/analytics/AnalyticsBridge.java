/*
 * Lets callers log analytics events and register event handlers before the Firebase
 * AnalyticsConnector exists, then switches both to live implementations once it arrives. The
 * constructor subscribes to the deferred connector. Until the callback fires, the facades from
 * createEventLogger and createListenerRegistrar use the starting logger and registrar, and
 * handlers added in the meantime are queued. When the connector arrives, a breadcrumb listener is
 * registered with it, the queued handlers move into a dispatching receiver, and the logger and
 * registrar fields are replaced together under the object's lock.
 */
package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import events.AnalyticsEventLogger;
import events.ConnectorEventLogger;
import events.DispatchingEventReceiver;
import events.TimeoutEventLogger;
import events.UnavailableEventLogger;

import handlers.EventHandler;
import handlers.EventHandlerRegistrar;
import handlers.InactiveHandlerRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import log.Logger;

/** Defers event logging and handler registration until the AnalyticsConnector is available. */
public class AnalyticsBridge {
  /**
   * Volatile so the facade returned by createEventLogger sees the replacement written by the
   * connector callback without taking the lock.
   */
  private volatile AnalyticsEventLogger eventLogger;
  private final Deferred<AnalyticsConnector> analyticsProvider;
  /**
   * Holds handlers recorded while the registrar is inactive; they are replayed into the new
   * registrar when the connector arrives and are not cleared afterwards.
   */
  private final List<EventHandler> pendingListeners;
  private volatile EventHandlerRegistrar handlerRegistrar;

  /** Subscribes to the connector becoming available. */
  private void subscribeToConnector() {
    // The callback receives a provider rather than the connector itself, which
    // onConnectorAvailable unwraps with get().
    analyticsProvider.whenAvailable(
        connector -> {
          onConnectorAvailable(connector);
        });
  }

  /** Forwards an event to the current event logger. */
  private void forwardEvent(String tag, Bundle eventParams) {
    eventLogger.logEvent(tag, eventParams);
  }

  /** Registers a handler; handlers added before the connector is available are kept for later. */
  private void addListener(EventHandler handler) {
    synchronized (this) {
      // Checked under the same lock as the swap, so a handler is either queued before the pending
      // list is replayed or given to the new registrar; it is also passed to the current registrar
      // below.
      if (handlerRegistrar instanceof InactiveHandlerRegistrar) {
        pendingListeners.add(handler);
      }
      handlerRegistrar.register(handler);
    }
  }

  /** Call this method when the Analytics Connector is ready. */
  private void onConnectorAvailable(Provider connectorProvider) {
    Logger.getLogger().debug("AnalyticsConnector now available.");
    AnalyticsConnector connector = (AnalyticsConnector) connectorProvider.get();

    ConnectorEventLogger firebaseEventLogger = new ConnectorEventLogger(connector);
    AnalyticsEventListener breadcrumbHandler = new AnalyticsEventListener();
    AnalyticsConnector.AnalyticsConnectorHandle registration = registerCrashlyticsListener(connector, breadcrumbHandler);

    // If neither origin could be registered, the logger and registrar stay as they were and queued
    // handlers are not replayed.
    if (registration == null) {
      Logger.getLogger().warn("Could not register Firebase Analytics listener; a listener is already registered.");
      return;
    }

    Logger.getLogger().debug("Registered Firebase Analytics listener.");
    DispatchingEventReceiver listenerRegistrar = new DispatchingEventReceiver();
    TimeoutEventLogger timeoutLogger = new TimeoutEventLogger(firebaseEventLogger, 500, TimeUnit.MILLISECONDS);
    synchronized (this) {
      for (EventHandler pendingListener : pendingListeners) {
        listenerRegistrar.register(pendingListener);
      }
      // Events whose origin parameter is clx go to the timeout logger, and all others go to the
      // dispatching receiver that holds the handlers.
      breadcrumbHandler.setCrashListener(listenerRegistrar);
      breadcrumbHandler.setClxListener(timeoutLogger);
      this.handlerRegistrar = listenerRegistrar;
      this.eventLogger = timeoutLogger;
    }
  }

  private static AnalyticsConnector.AnalyticsConnectorHandle registerCrashlyticsListener(
      AnalyticsConnector connector, AnalyticsEventListener breadcrumbHandler) {
    // Tries the clx origin first and the crash origin as a fallback; null from both means the
    // listener was not registered.
    AnalyticsConnector.AnalyticsConnectorHandle registration = connector.registerAnalyticsConnectorListener("clx", breadcrumbHandler);
    if (registration != null) {
      return registration;
    }
    Logger.getLogger().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
    registration = connector.registerAnalyticsConnectorListener("crash", breadcrumbHandler);
    if (registration != null) {
      Logger.getLogger()
          .warn(
              "A new version of the Google Analytics for Firebase SDK is now available. For improved "
                  + "performance and compatibility with Crashlytics, please update to the latest "
                  + "version.");
    }
    return registration;
  }

  public AnalyticsBridge(
      Deferred<AnalyticsConnector> analyticsProvider, EventHandlerRegistrar handlerRegistrar, AnalyticsEventLogger eventLogger) {
    this.analyticsProvider = analyticsProvider;
    this.handlerRegistrar = handlerRegistrar;
    this.pendingListeners = new ArrayList<>();
    this.eventLogger = eventLogger;
    subscribeToConnector();
  }

  public AnalyticsBridge(Deferred<AnalyticsConnector> analyticsProvider) {
    this(analyticsProvider, new InactiveHandlerRegistrar(), new UnavailableEventLogger());
  }

  /** Create analytics event logger. */
  public AnalyticsEventLogger createEventLogger() {
    // Each call reads eventLogger through forwardEvent, so the returned logger keeps working after
    // the swap.
    return (s, bundle) -> forwardEvent(s, bundle);
  }

  /** Creates listener registrar. */
  public EventHandlerRegistrar createListenerRegistrar() {
    return handler -> addListener(handler);
  }
}
