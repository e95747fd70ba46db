/*
 * Hosts the OpenGL ES 2 renderer and turns Android input into calls on the LordRender given to
 * setLordRenderer. Each handler copies what it needs out of the event on the UI thread. It then
 * queues a Runnable, so the renderer sees the input on the GL thread in arrival order. The
 * IcefireEditText set here gets this view back, so its text changes take the same route.
 */
package com.dorrolin.fantasy.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The game's GL surface. Touch, key and controller input go to the renderer on the GL thread.
 */
public class GameView extends GLSurfaceView {
	LordRender mlordrender = null;
	private IcefireEditText mEditText = null;

	public GameView(Context context) {
		super(context);
		// Must come before setRenderer, which GLSurfaceView allows only once per view.
		setEGLContextClientVersion(2);
		setFocusableInTouchMode(true);
	}

	public boolean hasLordRenderer() {
		return mlordrender != null;
	}

	public void setLordRenderer(LordRender renderer) {
		mlordrender = renderer;
		setRenderer(renderer);
	}

	public boolean hasIcefireEditText() {
		return mEditText != null;
	}

	public void setIcefireEditText(IcefireEditText editText) {
		mEditText = editText;
		editText.setGameView(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pointer data is copied into arrays because the MotionEvent is recycled after this method
		// returns, long before the queued Runnable runs.
		final int count = event.getPointerCount();
		final int[] ids = new int[count];
		final float[] xs = new float[count];
		final float[] ys = new float[count];
		for (int i = 0; i < count; i++) {
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		// The action index picks the pointer that changed. A second finger going down gives count
		// 2 and index 1, so id is ids[1]. For a move, all pointers are sent instead.
		final int index = event.getActionIndex();
		final int id = ids[index];
		final float x = xs[index];
		final float y = ys[index];
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// The running-bear view lies over the game; its hit test runs on the UI thread.
			GameApp.getApp().touchBegin((int) x, (int) y);
			queueEvent(new Runnable() {
				public void run() {
					mlordrender.handleActionDown(id, x, y, count);
				}
			});
			break;
		case MotionEvent.ACTION_MOVE:
			queueEvent(new Runnable() {
				public void run() {
					mlordrender.handleActionMove(ids, xs, ys, count);
				}
			});
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			queueEvent(new Runnable() {
				public void run() {
					mlordrender.handleActionUp(id, x, y, count);
				}
			});
			break;
		case MotionEvent.ACTION_CANCEL:
			queueEvent(new Runnable() {
				public void run() {
					mlordrender.handleActionCancel(ids, xs, ys);
				}
			});
			break;
		default:
			break;
		}
		// Always consumed, so the later events of the gesture keep coming here.
		return true;
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		queueEvent(new Runnable() {
			public void run() {
				mlordrender.handleKeyDown(keyCode);
			}
		});
		// Not consumed, so the activity still sees the key (back opens the exit screen).
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Only joystick moves are taken: the sticks come from AXIS_X/Y and AXIS_Z/RZ and the
		// triggers from the trigger axes. Anything else goes to the default handling.
		if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) != 0 && event.getAction() == MotionEvent.ACTION_MOVE) {
			final float lsX = event.getAxisValue(MotionEvent.AXIS_X);
			final float lsY = event.getAxisValue(MotionEvent.AXIS_Y);
			final float rsX = event.getAxisValue(MotionEvent.AXIS_Z);
			final float rsY = event.getAxisValue(MotionEvent.AXIS_RZ);
			final float lt = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
			final float rt = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);
			queueEvent(new Runnable() {
				public void run() {
					mlordrender.handleMotionController(lsX, lsY, rsX, rsY, lt, rt);
				}
			});
			return true;
		}
		return super.onGenericMotionEvent(event);
	}
}
