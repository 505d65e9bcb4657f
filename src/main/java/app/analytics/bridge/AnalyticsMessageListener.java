/*
 * Receives messages from an analytics connector, pulls the event name and its params out of the
 * extras bundle, and hands each event to one of two receivers chosen by the params' "_o" origin
 * value. The receivers are set afterwards through the setters, and an event whose receiver is
 * still unset is dropped.
 */
package app.analytics.bridge;

import android.os.Bundle;

import connector.AnalyticsConnector;

import nativecrash.bridge.Logger;

import events.EventReceiver;

import java.util.Locale;

/* package */ class AnalyticsMessageListener implements AnalyticsConnector.Listener {
  private EventReceiver analyticsListener;
  private EventReceiver crashlyticsListener;

  @Override
  public void onMessage(int i, Bundle bundle) {
    Logger.getLogger().verbose(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", new Object[]{Integer.valueOf(i), bundle}));
    // A message with no bundle or no "name" is ignored. Missing params become an empty Bundle, so
    // dispatch can read "_o" without a null check.
    if (bundle != null) {
      String string = bundle.getString("name");
      if (string != null) {
        Bundle bundle2 = bundle.getBundle("params");
        if (bundle2 == null) {
          bundle2 = new Bundle();
        }
        dispatch(string, bundle2);
      }
    }
  }

  private static void notifyReceiver(EventReceiver receiver, String str, Bundle bundle) {
    if (receiver != null) {
      receiver.onEvent(str, bundle);
    }
  }

  // Events tagged with the Crashlytics origin go to the Crashlytics listener.
  private void dispatch(String str, Bundle bundle) {
    notifyReceiver("clx".equals(bundle.getString("_o")) ? this.crashlyticsListener : this.analyticsListener, str, bundle);
  }

  public void setAnalyticsListener(EventReceiver receiver) {
    this.analyticsListener = receiver;
  }

  public void setCrashlyticsListener(EventReceiver receiver) {
    this.crashlyticsListener = receiver;
  }
}
