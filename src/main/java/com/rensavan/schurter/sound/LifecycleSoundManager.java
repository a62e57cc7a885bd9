/*
 * Ties the shared SoundManager's volume receiver to a lifecycle owner: it is registered on resume
 * and unregistered on pause, so volume changes are tracked only while the owner is resumed.
 */
package com.rensavan.schurter.sound;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class LifecycleSoundManager implements LifecycleObserver {

    public LifecycleSoundManager(Context context) {
        this.appContext = context;
    }
    private Context appContext;

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void registerReceivers() {
        SoundManager.getInstance(appContext).registerVolumeReceiver();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void unregisterReceivers() {
        SoundManager.getInstance(appContext).unregisterVolumeReceiver();
    }
}
