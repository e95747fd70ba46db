/*
 * Reply to a network request: either a parsed result of type T or an error string.
 */
package com.lanrato.riversdk.core.callback;

public interface NetCallback<T> {
    void callbackSuccess(T result);

    void callbackError(String error);
}
