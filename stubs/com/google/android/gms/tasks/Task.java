package com.google.android.gms.tasks;

/** Bản thay cho Task của Google Play services: một việc đã xong, thành công khi có kết quả. */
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

    /** Việc đã xong nên listener chạy ngay. */
    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
