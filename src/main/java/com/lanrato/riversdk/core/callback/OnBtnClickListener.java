/*
 * Listener for a two-choice prompt, with one method for confirm and one for cancel.
 */
package com.lanrato.riversdk.core.callback;

public interface OnBtnClickListener {
    void onConfirm();

    void onCancel();
}
