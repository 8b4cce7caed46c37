package com.soldatec.android.streaming.notifications;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's notifications: each type calls the callbacks registered for it when it is fired. */
public enum NotificationType {
    /** data: a PlayerStatisticsData */
    PlayerStatisticsChange;

    private final List<WeakReference<Callback>> callbacks = new CopyOnWriteArrayList<>();

    public interface Callback {
        void onNotification(Object sender, Object data);
    }

    /** The callback lives as long as the listener that it is registered for. */
    public void register(INotificationListener listener, Callback callback) {
        listener.getRetainer().retain(callback);
        callbacks.add(new WeakReference<>(callback));
    }

    public void fire(Object sender, Object data) {
        for (WeakReference<Callback> reference : callbacks) {
            Callback callback = reference.get();
            if (callback == null) {
                callbacks.remove(reference);
            } else {
                callback.onNotification(sender, data);
            }
        }
    }
}
