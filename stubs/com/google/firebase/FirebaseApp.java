package com.google.firebase;

import android.content.Context;

import com.obrerex.app.R;

import java.util.Collections;
import java.util.List;

/** Bản thay cho FirebaseApp của Firebase SDK (cần Google Play services và máy chủ Google). */
public final class FirebaseApp {
    private FirebaseApp() {}

    /** Một app khi chuỗi {@code google_app_id} của app không rỗng, không thì không có. */
    public static List<FirebaseApp> getApps(final Context context) {
        return context.getString(R.string.google_app_id).isEmpty()
                ? Collections.emptyList()
                : Collections.singletonList(new FirebaseApp());
    }
}
