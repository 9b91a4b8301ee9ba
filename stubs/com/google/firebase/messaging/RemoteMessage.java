package com.google.firebase.messaging;

import java.util.Map;

/** Bản thay cho RemoteMessage của FCM: một tin đẩy do người gửi dựng. */
public final class RemoteMessage {
    private final Notification notification;
    private final Map<String, String> data;
    private final long sentTime;

    /**
     * Built from its parts, while the real RemoteMessage is built from a Bundle.
     */
    public RemoteMessage(final Notification notification, final Map<String, String> data,
            final long sentTime) {
        this.notification = notification;
        this.data = data;
        this.sentTime = sentTime;
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public long getSentTime() {
        return sentTime;
    }

    public static final class Notification {
        private final String title;
        private final String body;

        public Notification(final String title, final String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
