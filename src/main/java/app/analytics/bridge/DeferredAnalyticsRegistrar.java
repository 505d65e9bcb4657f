/*
 * Connects event logging and subscriber registration to an analytics connector that may only
 * become available later. Until then, events go to the initial EventLogger and subscribers go to
 * the initial registrar. While that registrar is a PendingSubscriberRegistrar, subscribers are
 * also kept in a list. When the connector arrives, a message listener is registered on it, the
 * kept subscribers are moved to an EventForwarder, and both fields are swapped to connector-backed
 * objects. The lambdas from createEventLogger and createListenerRegistrar read the fields on every
 * call, so they follow that swap.
 */
package app.analytics.bridge;

import android.os.Bundle;

import connector.AnalyticsConnector;

import deferred.ComponentProvider;
import deferred.DeferredComponent;

import events.AnalyticsEventLogger;
import events.DefaultEventLogger;
import events.EventForwarder;
import events.EventLogger;
import events.TimedEventLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nativecrash.bridge.Logger;

import subscribers.EventSubscriber;
import subscribers.PendingSubscriberRegistrar;
import subscribers.SubscriberRegistrar;

public class DeferredAnalyticsRegistrar {
    private final DeferredComponent<AnalyticsConnector> analyticsProvider;
    private final List<EventSubscriber> pendingListeners;
    /**
     * These two fields are replaced once the connector is ready. They are volatile so that lambdas
     * running on other threads see the new objects.
     */
    private volatile SubscriberRegistrar analyticsPublisher;
    private volatile EventLogger eventLogger;

    public DeferredAnalyticsRegistrar(DeferredComponent<AnalyticsConnector> deferredComponent) {
        this(deferredComponent, new PendingSubscriberRegistrar(), new DefaultEventLogger());
    }

    public DeferredAnalyticsRegistrar(DeferredComponent<AnalyticsConnector> deferredComponent, SubscriberRegistrar subscriberRegistrar, EventLogger logger) {
        this.analyticsProvider = deferredComponent;
        this.analyticsPublisher = subscriberRegistrar;
        this.pendingListeners = new ArrayList();
        this.eventLogger = logger;
        this.registerListener();
    }

    private void registerListener() {
        this.analyticsProvider.whenAvailable((provider) -> this.onAnalyticsAvailable(provider));
    }

    private void forwardEvent(String eventName, Bundle params) {
        this.eventLogger.logEvent(eventName, params);
    }

    /**
     * Holds the same lock as the swap in onAnalyticsAvailable. A subscriber added during the swap
     * is either in the list before it is copied or goes straight to the new forwarder.
     */
    private void addPendingListener(EventSubscriber listener) {
        synchronized (this) {
            // The subscriber is kept for the later move only while the initial registrar is
            // pending, and it is registered with the current registrar in both cases.
            if (this.analyticsPublisher instanceof PendingSubscriberRegistrar) {
                this.pendingListeners.add(listener);
            }
            this.analyticsPublisher.register(listener);
        }
    }

    private void onAnalyticsAvailable(ComponentProvider componentProvider) {
        Logger.getLogger().debug("AnalyticsConnector now available.");
        AnalyticsConnector connector = (AnalyticsConnector) componentProvider.get();
        AnalyticsEventLogger logger = new AnalyticsEventLogger(connector);
        AnalyticsMessageListener listener = new AnalyticsMessageListener();
        AnalyticsConnector.ListenerHandle registration = registerAnalyticsListener(connector, listener);
        // A null handle means neither origin could be registered. All fields are then left alone,
        // so events keep reaching the initial logger and registrar.
        if (registration == null) {
            Logger.getLogger().warn("Could not register Firebase Analytics listener; a listener is already registered.");
        } else {
            Logger.getLogger().debug("Registered Firebase Analytics listener.");
            EventForwarder newPublisher = new EventForwarder();
            // Messages with the "clx" origin are routed to this logger, and it also becomes the
            // logger behind createEventLogger. It wraps the connector-backed logger with a 500 ms
            // setting.
            TimedEventLogger timedLogger = new TimedEventLogger(logger, 500, TimeUnit.MILLISECONDS);
            synchronized (this) {
                Iterator iterator = this.pendingListeners.iterator();

                while (iterator.hasNext()) {
                    EventSubscriber pending = (EventSubscriber) iterator.next();
                    newPublisher.register(pending);
                }

                listener.setAnalyticsListener(newPublisher);
                listener.setCrashlyticsListener(timedLogger);
                this.analyticsPublisher = newPublisher;
                this.eventLogger = timedLogger;
            }

        }
    }

    /**
     * Tries the "clx" origin first and falls back to "crash" only when that returns null. The
     * result is null only when both attempts fail.
     */
    private static AnalyticsConnector.ListenerHandle registerAnalyticsListener(AnalyticsConnector connector, AnalyticsMessageListener listener) {
        AnalyticsConnector.ListenerHandle registration = connector.registerListener("clx", listener);
        if (registration == null) {
            Logger.getLogger().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            registration = connector.registerListener("crash", listener);
            if (registration != null) {
                Logger.getLogger().warn("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }

        return registration;
    }

    public EventLogger createEventLogger() {
        return (name, extras) -> this.forwardEvent(name, extras);
    }

    public SubscriberRegistrar createListenerRegistrar() {
        return (listener) -> {
            this.addPendingListener(listener);
        };
    }
}
