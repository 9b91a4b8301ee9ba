package com.google.firebase;

import android.content.Context;

import com.obrerex.app.R;

import java.util.Collections;
import java.util.List;

/** Bản thay cho FirebaseApp của Firebase. */
public final class FirebaseApp {
    private FirebaseApp() {}

    /** Một app khi có {@code google_app_id}. */
    public static List<FirebaseApp> getApps(final Context context) {
        // Looks only at the google_app_id string, while the real getApps lists the apps already
        // initialized.
        return context.getString(R.string.google_app_id).isEmpty()
                ? Collections.emptyList()
                : Collections.singletonList(new FirebaseApp());
    }
}
