/*
 * Plays one background track at a time through a single MediaPlayer, prepared synchronously on the
 * calling thread. Playing the path already loaded rewinds and restarts the same player; a new path
 * releases the old player first. mPaused records a pause made by pauseBackgroundMusic, so resume
 * starts only a paused track, not a stopped or finished one.
 */
package com.dorrolin.fantasy.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Background music. A relative path names an APK asset. Every call is safe after end().
 */
public class IcefireMusic {
	private static final String TAG = "IcefireMusic";
	private final Context mContext;
	private MediaPlayer mPlayer = null;
	private String mCurrentPath = null;
	private boolean mPaused = false;

	public IcefireMusic(Context context) {
		mContext = context;
	}

	public void playBackgroundMusic(String path, boolean isLoop) {
		// If preparing failed earlier, mPlayer is null and the same path is tried again.
		if (mPlayer == null || !path.equals(mCurrentPath)) {
			end();
			mPlayer = createMediaPlayer(path);
			mCurrentPath = path;
		}
		if (mPlayer == null)
			return;
		try {
			mPlayer.setLooping(isLoop);
			mPlayer.seekTo(0);
			mPlayer.start();
			mPaused = false;
		} catch (Exception e) {
			Log.e(TAG, "playBackgroundMusic: " + e);
		}
	}

	public void stopBackgroundMusic() {
		end();
	}

	public void pauseBackgroundMusic() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			mPaused = true;
		}
	}

	public void resumeBackgroundMusic() {
		if (mPlayer != null && mPaused) {
			mPlayer.start();
			mPaused = false;
		}
	}

	public void end() {
		if (mPlayer != null)
			mPlayer.release();
		mPlayer = null;
		mCurrentPath = null;
		mPaused = false;
	}

	private MediaPlayer createMediaPlayer(String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			if (path.startsWith("/")) {
				player.setDataSource(path);
			} else {
				AssetFileDescriptor afd = mContext.getAssets().openFd(path);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
			player.prepare();
			return player;
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + path + ": " + e);
			player.release();
			// Returning null leaves the class with no player, and the caller then skips playback.
			return null;
		}
	}
}
