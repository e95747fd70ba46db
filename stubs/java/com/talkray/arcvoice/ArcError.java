// Stand-in for the ArcVoice SDK error codes (not the real SDK).
package com.talkray.arcvoice;

public enum ArcError {
	REGISTER_FAILED, RECORDING_FAILED, PLAYBACK_FAILED, UPLOAD_FAILED, DOWNLOAD_FAILED
}
