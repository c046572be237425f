package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task, which no registry here serves: a task that is already
 * complete and hands its result to each listener as it is added.
 */
public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        // Runs the listener on the caller's thread at once; Play services' Task posts it to the
        // main thread.
        listener.onSuccess(this.result);
        return this;
    }
}
