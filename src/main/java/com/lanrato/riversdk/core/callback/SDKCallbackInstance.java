/*
 * Keeps one pending callback for each flow in a map guarded by this object's lock; setting a flow
 * again replaces its earlier callback.
 */
package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/** the latest callback of each flow, answered later by the views that finish it */
public class SDKCallbackInstance {
    private static final SDKCallbackInstance INSTANCE = new SDKCallbackInstance();
    /**
     * Holds SDKCallback or ShowViewCallback values. Each getter checks the type, so asking for the
     * wrong kind returns null instead of throwing ClassCastException.
     */
    private final Map<SDKCallbackType, Object> callbacks = new EnumMap<>(SDKCallbackType.class);

    public enum SDKCallbackType {
        LOGIN, PURCHASE, SHARE, WEBVIEW
    }

    public static SDKCallbackInstance getInstance() {
        return INSTANCE;
    }

    public synchronized void setCallback(SDKCallbackType type, SDKCallback callback) {
        callbacks.put(type, callback);
    }

    public synchronized void setCallback(SDKCallbackType type, ShowViewCallback callback) {
        callbacks.put(type, callback);
    }

    public synchronized SDKCallback getCallback(SDKCallbackType type) {
        Object callback = callbacks.get(type);
        // Reading a callback does not remove it; it stays until a later set replaces it.
        return callback instanceof SDKCallback ? (SDKCallback) callback : null;
    }

    public synchronized ShowViewCallback getShowViewCallback(SDKCallbackType type) {
        Object callback = callbacks.get(type);
        return callback instanceof ShowViewCallback ? (ShowViewCallback) callback : null;
    }
}
