package com.google.android.gms.tasks;

/** Thay cho OnCompleteListener của Google Play services. */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
