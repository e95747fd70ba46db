// Stand-in for the ArcVoice SDK file-transfer callbacks (not the real SDK).
package com.talkray.arcvoice;

public interface ArcMessagingEventHandler {
	void onAudioFileUploadSuccess(String downloadUrl, String filePath);

	void onAudioFileUploadFailure(String filePath, ArcError error);

	void onAudioFileDownloadSuccess(String downloadUrl, String filePath);

	void onAudioFileDownloadFailure(String downloadUrl, String filePath, ArcError error, Exception e);
}
