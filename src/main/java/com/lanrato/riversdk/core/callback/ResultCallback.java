/*
 * Result with three outcomes: success with a value, failure, or error, each carrying a code.
 */
package com.lanrato.riversdk.core.callback;

public interface ResultCallback<T> {
    void onSuccess(int code, T result);

    void onFailure(int code, String msg);

    void onError(int code, String msg);
}
