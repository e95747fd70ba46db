/*
 * Shows URLs and dialogs through the activity given to setActivity. setActivity must be called
 * first, since both methods use that activity unchecked.
 */
package com.dorrolin.fantasy.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class SystemUIUtil {
	private static Activity s_activity = null;

	public static void setActivity(Activity activity) {
		s_activity = activity;
	}

	public static void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Runs on the calling thread; only showDialog switches to the UI thread.
		s_activity.startActivity(intent);
	}

	public static void showDialog(final String title, final String message,
			final String positiveText, final DialogInterface.OnClickListener positive,
			final String negativeText, final DialogInterface.OnClickListener negative,
			final boolean cancelable) {
		// Posted to the UI thread so it can be called from any thread; a null listener just
		// dismisses the dialog on that button.
		s_activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(s_activity)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(positiveText, positive)
						.setNegativeButton(negativeText, negative)
						.setCancelable(cancelable)
						.create().show();
			}
		});
	}
}
