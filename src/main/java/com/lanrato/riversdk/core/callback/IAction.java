/*
 * Callback told that an action finished, with an integer tag and a Bundle of results.
 */
package com.lanrato.riversdk.core.callback;

import android.os.Bundle;

public interface IAction {
    void onFinished(int tag, Bundle bundle);
}
