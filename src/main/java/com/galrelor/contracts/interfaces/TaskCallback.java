package com.galrelor.contracts.interfaces;

/**
 * Callback for a finished task. Callers that have no result call the no-argument form, which
 * hands null to the one-argument form.
 */
public interface TaskCallback<T> {

    void onTaskComplete(T result);

    default void onTaskComplete() {
        onTaskComplete(null);
    }
}
