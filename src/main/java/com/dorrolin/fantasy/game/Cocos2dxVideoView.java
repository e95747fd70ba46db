/*
 * Plays video through a MediaPlayer and shows it on this view's surface, either in a pixel
 * rectangle or full screen. setVideoRect and setFullScreenEnabled request layout, and onMeasure
 * turns their values into a size and a translation. start releases any previous player, then opens
 * and prepares the new one synchronously. The SurfaceHolder callbacks attach or detach the display
 * as the surface comes and goes, so start may run before the surface exists.
 */
package com.dorrolin.fantasy.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays a video file (a relative name is an APK asset) on its surface; the listener gets event 3
 * when it has played to the end.
 */
public class Cocos2dxVideoView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "Cocos2dxVideoView";
	public static final int EVENT_COMPLETED = 3;

	/**
	 * Passed back with every event so that one listener can tell several views apart.
	 */
	private final int mTag;
	private String mFileName = null;
	private int mLeft, mTop, mWidth, mHeight;
	private boolean mFullScreen = false;
	private int mScreenWidth, mScreenHeight;
	private boolean mKeepRatio = false;
	private boolean mCanPause = true;
	private boolean mCanSeekPlay = true;
	private MediaPlayer mPlayer = null;
	private MediaPlayer.OnErrorListener mErrorListener = null;
	private OnVideoEventListener mEventListener = null;

	public Cocos2dxVideoView(Context context, int tag) {
		super(context);
		mTag = tag;
		getHolder().addCallback(this);
	}

	public void setVideoFileName(String fileName) {
		mFileName = fileName;
	}

	public void setVideoRect(int left, int top, int maxWidth, int maxHeight) {
		mLeft = left;
		mTop = top;
		mWidth = maxWidth;
		mHeight = maxHeight;
		requestLayout();
	}

	public void setFullScreenEnabled(boolean enabled, int width, int height) {
		mFullScreen = enabled;
		mScreenWidth = width;
		mScreenHeight = height;
		requestLayout();
	}

	public void setKeepRatio(boolean keepRatio) {
		mKeepRatio = keepRatio;
	}

	public void setCanPause(boolean canPause) {
		mCanPause = canPause;
	}

	public void setCanSeekPlay(boolean canSeekPlay) {
		mCanSeekPlay = canSeekPlay;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mErrorListener = listener;
	}

	public void setOnCompletionListener(OnVideoEventListener listener) {
		mEventListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = mFullScreen ? mScreenWidth : mWidth;
		int h = mFullScreen ? mScreenHeight : mHeight;
		// With keep-ratio on and the video size known, the box shrinks to the video's aspect by
		// the smaller scale. An 800x600 box and a 1920x1080 video give scale 0.4167, so the view
		// is 800x450. Before prepare the video size is 0, so the full box is used.
		if (mKeepRatio && mPlayer != null && mPlayer.getVideoWidth() > 0 && mPlayer.getVideoHeight() > 0) {
			float scale = Math.min((float) w / mPlayer.getVideoWidth(), (float) h / mPlayer.getVideoHeight());
			w = (int) (mPlayer.getVideoWidth() * scale);
			h = (int) (mPlayer.getVideoHeight() * scale);
		}
		// A size of zero or less falls back to what the parent's measure spec offers.
		setMeasuredDimension(w > 0 ? w : getDefaultSize(0, widthMeasureSpec), h > 0 ? h : getDefaultSize(0, heightMeasureSpec));
		// Position is applied as a translation, not through layout params; full screen pins the
		// view to the origin.
		setTranslationX(mFullScreen ? 0 : mLeft);
		setTranslationY(mFullScreen ? 0 : mTop);
	}

	public void start() {
		stop();
		mPlayer = new MediaPlayer();
		try {
			// A name starting with '/' is an absolute file path; anything else is read from the
			// APK assets. openFd fails for compressed assets, and that failure lands in the catch
			// below.
			if (mFileName.startsWith("/")) {
				mPlayer.setDataSource(mFileName);
			} else {
				AssetFileDescriptor afd = getContext().getAssets().openFd(mFileName);
				mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
			// If the surface is not ready yet, surfaceCreated attaches it later.
			if (getHolder().getSurface() != null && getHolder().getSurface().isValid())
				mPlayer.setDisplay(getHolder());
			mPlayer.setOnErrorListener(mErrorListener);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					if (mEventListener != null)
						mEventListener.onVideoEvent(mTag, EVENT_COMPLETED);
				}
			});
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + mFileName + ": " + e);
			stop();
			// The listener is called with a null MediaPlayer, so it must not dereference its first
			// argument.
			if (mErrorListener != null)
				mErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void stop() {
		if (mPlayer != null)
			mPlayer.release();
		mPlayer = null;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (mPlayer != null)
			mPlayer.setDisplay(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mPlayer != null)
			mPlayer.setDisplay(null);
	}

	public interface OnVideoEventListener {
		void onVideoEvent(int tag, int event);
	}
}
