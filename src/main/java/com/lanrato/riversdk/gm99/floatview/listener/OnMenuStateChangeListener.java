/*
 * Callbacks for the float view menu being shown or hidden.
 */
package com.lanrato.riversdk.gm99.floatview.listener;

public interface OnMenuStateChangeListener {

    void onMenushow();

    void onMenuHide();
}
