/*
 * Keeps the last text seen and, on each change, turns the difference into backspaces and one
 * insertion for the renderer.
 */
package com.dorrolin.fantasy.game;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Hidden input target of in-game text entry: typed text and deletions go to the renderer on the
 * GL thread.
 */
public class IcefireEditText extends EditText {
	private GameView mView = null;
	private String mText = "";

	public IcefireEditText(Context context) {
		super(context);
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Common-prefix diff: old "abcd" and new "abxy" give same 2, so two deletions and
				// then "xy" inserted. mText is updated even without a view, so the next diff is
				// against the current text.
				int same = 0;
				while (same < text.length() && same < mText.length() && text.charAt(same) == mText.charAt(same))
					same++;
				final int deleted = mText.length() - same;
				final String inserted = text.substring(same);
				mText = text;
				if (mView == null)
					return;
				mView.queueEvent(new Runnable() {
					public void run() {
						for (int i = 0; i < deleted; i++)
							mView.mlordrender.handleDeleteBackward();
						if (inserted.length() > 0)
							mView.mlordrender.handleInsertText(inserted);
					}
				});
			}
		});
	}

	void setGameView(GameView view) {
		mView = view;
	}
}
