package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/** Bản thay cho FirebaseMessaging của FCM. */
public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /** Token của bản cài: ngẫu nhiên, tạo một lần. */
    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Always succeeds with a random per-process token, while the real getToken asks FCM and can
     * fail.
     */
    public Task<String> getToken() {
        return new Task<>(token);
    }
}
