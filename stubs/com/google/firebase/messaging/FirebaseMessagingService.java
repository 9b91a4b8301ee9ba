package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Bản thay cho FirebaseMessagingService của FCM. */
public abstract class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * Only direct calls reach these here, while the real service gets them from FCM.
     */
    public void onNewToken(final String token) {}

    public void onMessageReceived(final RemoteMessage message) {}
}
