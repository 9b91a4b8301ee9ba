package com.google.android.gms.tasks;

/** Bản thay cho Task của Play services: việc đã xong. */
public final class Task<T> {
    private final T result;

    public Task(final T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return result != null;
    }

    public T getResult() {
        return result;
    }

    /**
     * Calls the listener at once on the calling thread, while the Play services Task calls it on
     * the main thread.
     */
    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
