/*
 * Shows short toasts from a string resource name or from plain text, and can be called from any
 * thread.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    public static void toastByResName(Context context, String stringResName) {
        if (context == null || stringResName == null) {
            return;
        }
        // An unknown resource name gives id 0, and then nothing is shown.
        int id = ResourceUtils.getStringId(context, stringResName);
        if (id != 0) {
            toastByData(context, context.getString(id));
        }
    }

    public static void toastByData(final Context context, final String text) {
        if (context == null || StringVerifyUtil.isEmpty(text)) {
            return;
        }
        // Toasts have to be created on a thread with a Looper, so the work is posted to the main
        // thread; this also lets network callbacks call it from background threads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
