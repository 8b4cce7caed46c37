package com.soldatec.android.streaming.notifications;

/** Something that registers notification callbacks: they live as long as it does. */
public interface INotificationListener {
    NotificationCallbackRetainer getRetainer();
}
