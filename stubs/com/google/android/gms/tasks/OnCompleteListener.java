package com.google.android.gms.tasks;

/** Bản thay cho OnCompleteListener của Play services. */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
