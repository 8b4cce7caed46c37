package com.soldatec.android.streaming.notifications;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds a listener's callbacks strongly, as the notification types hold them weakly only. */
public class NotificationCallbackRetainer {
    private final List<NotificationType.Callback> callbacks = new CopyOnWriteArrayList<>();

    void retain(NotificationType.Callback callback) {
        callbacks.add(callback);
    }
}
