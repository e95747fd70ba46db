/*
 * Dispatches messages on the main looper by their what code: 1 shows a message dialog, 2 an edit
 * box dialog, and the others call GameApp for the splash, launch and run views and the game start.
 * Posts from other threads therefore touch views and dialogs only on the UI thread. The edit box
 * dialog maps the engine's numeric mode, flag and return type through the tables below and sends
 * the typed text back through IcefireHelper.
 */
package com.dorrolin.fantasy.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dorrolin.fantasy.update.UpdateEngineActivity;

/**
 * Runs on the main looper what GameApp and the engine post from other threads.
 */
public class IcefireHandler extends Handler {
	private final GameApp mApp;

	public IcefireHandler(GameApp app) {
		super(Looper.getMainLooper());
		mApp = app;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// msg.obj must be a DialogMessage; any other object makes the cast throw on the main
			// thread.
			DialogMessage dialog = (DialogMessage) msg.obj;
			// OK has no listener, so it only dismisses the dialog.
			new AlertDialog.Builder(mApp).setTitle(dialog.title).setMessage(dialog.message)
					.setPositiveButton(android.R.string.ok, null).create().show();
			break;
		case 2:
			showEditBoxDialog((EditBoxMessage) msg.obj);
			break;
		case 4:
			// Splash ended: go on with the start sequence in the mode GameAppImpl chose.
			mApp.setSplashEndFlag(true);
			if (mApp.delayInitSDk)
				mApp.initializeSDK();
			else
				mApp.CheckAndShowNetworkDialog();
			break;
		case 5:
			mApp.hideLaunchView();
			break;
		case 6:
			mApp.showRunView();
			break;
		case 7:
			mApp.hideRunView();
			break;
		case 8:
			mApp.clickRunView();
			break;
		case 9:
			// Once per process: startGame creates the update screen, which then exists.
			if (UpdateEngineActivity.getUpdateEngineActivity() == null)
				mApp.startGame();
			break;
		default:
			break;
		}
	}

	// Input modes, input flags and return types in the engine's edit box order.
	private static final int[] INPUT_MODES = { InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
			InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, InputType.TYPE_CLASS_PHONE,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
			InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
			InputType.TYPE_CLASS_TEXT };
	private static final int[] INPUT_FLAGS = { InputType.TYPE_TEXT_VARIATION_PASSWORD, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
			InputType.TYPE_TEXT_FLAG_CAP_WORDS, InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS };
	private static final int[] RETURN_TYPES = { EditorInfo.IME_ACTION_NONE, EditorInfo.IME_ACTION_DONE,
			EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_GO };

	private void showEditBoxDialog(EditBoxMessage box) {
		final EditText input = new EditText(mApp);
		// Out-of-range values fall back quietly. inputMode 6 with inputFlag 0 gives
		// TYPE_CLASS_TEXT with the password variation, while an inputMode of 9 or -1 gives plain
		// text and a bad flag adds nothing.
		int type = box.inputMode >= 0 && box.inputMode < INPUT_MODES.length ? INPUT_MODES[box.inputMode] : InputType.TYPE_CLASS_TEXT;
		if (box.inputFlag >= 0 && box.inputFlag < INPUT_FLAGS.length)
			type |= INPUT_FLAGS[box.inputFlag];
		input.setInputType(type);
		if (box.returnType >= 0 && box.returnType < RETURN_TYPES.length)
			input.setImeOptions(RETURN_TYPES[box.returnType]);
		// A maxLength of zero or less means no limit.
		if (box.maxLength > 0)
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(box.maxLength) });
		input.setText(box.content);
		// Not cancelable and with only an OK button, so back does not dismiss it and the text
		// reaches the engine when OK is pressed.
		new AlertDialog.Builder(mApp).setTitle(box.title).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						IcefireHelper.setEditTextDialogResult(input.getText().toString());
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * Payload of message 1.
	 */
	public static class DialogMessage {
		public String title;
		public String message;

		public DialogMessage(String title, String message) {
			this.title = title;
			this.message = message;
		}
	}

	/**
	 * Payload of message 2; invalid mode, flag, return type or length values are ignored as above.
	 */
	public static class EditBoxMessage {
		public String title;
		public String content;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;

		public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
			this.title = title;
			this.content = content;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}
}
