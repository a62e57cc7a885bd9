/*
 * Delivers messages to a listener held only through a weak reference, so a queued message does not
 * keep the listener reachable; once the listener has been collected, messages that arrive later
 * are dropped without effect.
 */
package com.rensavan.schurter.ttad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    private WeakReference<MessageListener> listenerRef;

    /**
     * Uses the looper of the constructing thread, so that thread must already have one.
     */
    public WeakHandler(MessageListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Binds message handling to the given looper instead of the constructing thread's looper.
     */
    public WeakHandler(Looper looper, MessageListener listener) {
        super(looper);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener listener = listenerRef.get();
        //keep null check in case the referred object has been gc'ed
        if (listener != null && msg != null) {
            listener.onMessage(msg);
        }
    }

    public interface MessageListener {
        void onMessage(Message msg);
    }
}
