// Stand-in for Google Play services' completed task (a sign-in service, not rebuilt here).
package com.google.android.gms.tasks;

public class Task<T> {
    private final T mResult;
    private final Exception mError;

    public Task(T result, Exception error) {
        mResult = result;
        mError = error;
    }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (mError != null) {
            if (type.isInstance(mError)) {
                throw type.cast(mError);
            }
            throw new IllegalStateException(mError);
        }
        return mResult;
    }
}
