package com.dorrolin.fantasy.game;

import android.app.Activity;

/**
 * What the engine calls back into: dialogs, edit boxes and work on the GL thread, handed to the
 * listener (the game activity). init runs before the game library is loaded, so it calls no
 * native method.
 */
public class IcefireHelper {
	private static IcefireHelperListener s_listener = null;

	public static void init(Activity activity, IcefireHelperListener listener) {
		s_listener = listener;
	}

	public static void showDialog(String title, String message) {
		s_listener.showDialog(title, message);
	}

	public static void showEditTextDialog(String title, String message, int inputMode, int inputFlag, int returnType, int maxLength) {
		s_listener.showEditTextDialog(title, message, inputMode, inputFlag, returnType, maxLength);
	}

	/** The text typed in the edit box dialog, handed back to the engine on the GL thread. */
	public static void setEditTextDialogResult(final String text) {
		s_listener.runOnGLThread(new Runnable() {
			public void run() {
				nativeSetEditTextDialogResult(text);
			}
		});
	}

	private static native void nativeSetEditTextDialogResult(String text);

	public interface IcefireHelperListener {
		void showDialog(String pTitle, String pMessage);
		void showEditTextDialog(String pTitle, String pMessage, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength);
		void runOnGLThread(Runnable pRunnable);
	}
}
