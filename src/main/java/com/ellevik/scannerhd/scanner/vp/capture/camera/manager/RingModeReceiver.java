/*
 * Turns ringer-mode-change broadcasts into callbacks: on each matching intent it reads the current
 * ringer mode from AudioManager and passes it to the listener set through setListener.
 */
package com.ellevik.scannerhd.scanner.vp.capture.camera.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class RingModeReceiver extends BroadcastReceiver {
    public interface RingModeListener {
        void onRingerModeChanged(int audioMode);
    }
    private RingModeListener listener;

    public void setListener(RingModeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (this) {
            if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // The intent's extras are not read; the value forwarded is whatever AudioManager
                // reports at the moment the broadcast is handled.
                int ringerMode = audioManager.getRingerMode();
                if (listener != null) {
                    listener.onRingerModeChanged(ringerMode);
                }
            }
        }
    }
}
