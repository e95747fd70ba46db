/*
 * Bridges the game's native code to the ArcVoice SDK for recording, playing, uploading and
 * downloading voice clips kept as files in one audio directory. InitSdkAndUserInfo must run first.
 * It sets the file suffixes and the directory, deletes and recreates that directory, registers
 * with the SDK, and obtains the recorder that the play, record and stop methods use. Callers pass
 * bare file names, and each method builds the full path as directory, slash, name and suffix. SDK
 * callbacks turn full paths back into bare names through getFileNameByFilePath and report results
 * to GameJNILib, mostly by queueing them onto GameApp.mView.
 */
package com.dorrolin.fantasy.game;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.dorrolin.fantasy.update.UpdateEngineActivity;
import com.talkray.arcvoice.ArcError;
import com.talkray.arcvoice.ArcMessagingEventHandler;
import com.talkray.arcvoice.ArcRegion;
import com.talkray.arcvoice.ArcVoice;
import com.talkray.arcvoice.ArcVoiceEventHandler;

import java.io.File;
import java.util.Map;

public class ArcVoiceManager {
	
	// App Info created in ArcVoice dashboard
	private static final String mAppId				= "YOUR_ARCVOICE_APP_ID";
	private static final String mAppCredentials		= "YOUR_ARCVOICE_APP_CREDENTIALS";
	
	// User info
	private static String mTmfSuffix				= "";
	private static String mPcmSuffix				= "";
	/**
	 * Holds the URL of the most recent successful upload and is overwritten on each success. It
	 * stays empty until the first upload succeeds.
	 */
	static String mDownloadUrl						= "";
	/**
	 * Set in InitSdkAndUserInfo; every path built here, and the prefix length that
	 * getFileNameByFilePath strips, depend on it.
	 */
	private static String mAudioFileDirectory		= "";
	private static String mUserId					= "";

	/**
	 * Kept across InitSdkAndUserInfo calls so the instance is fetched only once, although register
	 * is still called on every init.
	 */
	private static ArcVoice mArcVoice = null;
	/**
	 * Null until InitSdkAndUserInfo has finished, so the play, record and stop methods must not be
	 * called before it.
	 */
	private static ArcVoice.AudioRecorder mAudioRecorder = null;

	
	// 0: granted, otherwise the permission check result; -1 when there is no current activity
	public static int checkAudioPermission()
	{
		// Below Android M there are no runtime permissions, so the check is skipped and 0 is
		// returned. Apps targeting M or later use the ordinary self-permission check. Older
		// targets go through PermissionChecker, which also takes the app-op state into account.
		int result;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M){
	        result = 0;
		}
    	else if (JniProxy.currentActivity != null){
			if (JniProxy.currentActivity.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.M) {
				result = ContextCompat.checkSelfPermission(JniProxy.currentActivity, android.Manifest.permission.RECORD_AUDIO);
			}
			else {
				result = PermissionChecker.checkSelfPermission(JniProxy.currentActivity, android.Manifest.permission.RECORD_AUDIO);
			}
    	}
    	else {
    		result = -1;
    	}
       	
		return result;
	}
	
	public static void InitSdkAndUserInfo(String sUserId)
	{
		mUserId = sUserId;
		// The suffixes start empty and are only set here, so any path built before init would have
		// no extension.
		mTmfSuffix = ".tmf";
		mPcmSuffix = ".pcm";
        // The directory must be set before cleanAllAudioFiles, because the removal targets this
        // field.
        mAudioFileDirectory = UpdateEngineActivity.getAssetsOutDir() + "/AudioFiles";
        
        
        cleanAllAudioFiles(); // remove audio files left from earlier sessions
        
        {
	        File file = new File(mAudioFileDirectory);
	        // mkdir creates only the last level, so the assets output directory must already exist
	        // for this to succeed.
	        if  (!file.exists())
	        	file.mkdir();
        }
        
        
		/******************************************
		 *	Init Arc SDK
		 ******************************************/

		ArcVoiceEventHandler arcVoiceEventHandler = new ArcVoiceEventHandler() {

		    // Registration success and failure reach native code directly on the SDK's callback
		    // thread, unlike the file and recorder results below, which are queued.
		    @Override
		    public void onRegister() {
		    	GameJNILib.onArcVoiceInitFinish();
		        Log.d("ArcVoiceManager", "onRegister");
		    }

		    @Override
		    public void onError(ArcError arcError) {
		    	
		    	GameJNILib.onArcVoiceInitFailed();
		        Log.d("ArcVoiceManager", "onError");
		    }

		    // The call status callbacks only log; nothing is forwarded to native code.
		    @Override
		    public void onCallStatusUpdate(Map memberStatusMap) {
		        Log.d("ArcVoiceManager", "onCallStatusUpdate");
		    }

		    @Override
		    public void onCallDisconnected() {
		        Log.d("ArcVoiceManager", "onCallDisconnected");
		    }

		    @Override
		    public void onCallConnected() {
		        Log.d("ArcVoiceManager", "onCallConnected");
		    }
		    
		};
		
		/******************************************
		 *	Init Arc Message Handler for File Transfer
		 ******************************************/
		
		ArcMessagingEventHandler arcMessagingEventHandler = new ArcMessagingEventHandler() {

		    @Override
		    public void onAudioFileUploadSuccess(String downloadUrl, final String filePath) {
		        Log.d("ArcVoiceManager", "onAudioFileUploadSuccess: " + downloadUrl);
		        // Stored before the native callback is queued, so GetDownLoadUrl already returns
		        // this URL when onFileUploadResult runs.
		        mDownloadUrl = downloadUrl;
		        // The path is reduced to the bare name the caller used. For example, directory +
		        // "/abc.tmf" becomes "abc", so native code can match the result to its request.
		        GameApp.mView.queueEvent(new Runnable(){
                	
					@Override
					public void run() {
						GameJNILib.onFileUploadResult(getFileNameByFilePath(filePath), true);
					}
                	
                });

		    }
		    
		    @Override
		    public void onAudioFileUploadFailure(final String filePath, ArcError error) {
		        Log.d("ArcVoiceManager", "onAudioFileUploadFailure with error: " + error.name());
		        GameApp.mView.queueEvent(new Runnable(){
                	
					@Override
					public void run() {
						GameJNILib.onFileUploadResult(getFileNameByFilePath(filePath), false);
					}
                	
                });
		    };

		    @Override
		    public void onAudioFileDownloadSuccess(String downloadUrl, final String filePath) {
		        Log.d("ArcVoiceManager", "onAudioFileDownloadSuccess: " + filePath);
                GameApp.mView.queueEvent(new Runnable(){
                	
					@Override
					public void run() {
						GameJNILib.onFileDownLoadResult(getFileNameByFilePath(filePath), true);
					}
                	
                });
		    }

			// A download failure reports false with the same bare-name mapping as a success.
			@Override
			public void onAudioFileDownloadFailure(String downloadUrl, final String filePath, ArcError error, Exception e) {
		        Log.d("ArcVoiceManager", "onAudioMessageReceiveFailure  with error: " + error.name());
                GameApp.mView.queueEvent(new Runnable(){
                	
					@Override
					public void run() {
						GameJNILib.onFileDownLoadResult(getFileNameByFilePath(filePath), false);
					}
                	
                });
			}
			
		};
        
		if (mArcVoice == null) {
			mArcVoice = ArcVoice.getInstance();
		}
        // The SDK is given the same audio directory that the path builders use, and the messaging
        // handler receives the upload and download results for files there.
        mArcVoice.register(GameApp.getApp(), mAppId, mAppCredentials, ArcRegion.BEIJING, mUserId, arcVoiceEventHandler, mAudioFileDirectory, arcMessagingEventHandler);
        
		/******************************************
		 *	Init Arc Audio Recorder
		 ******************************************/
		ArcVoice.AudioRecorderHandler audioRecordingHandler = new ArcVoice.AudioRecorderHandler() {

			// Normal end and failure both go to onFinishPlayVoiceResult, so native code gets one
			// result per playback either way; a failure always reports false.
			@Override
			public void onAudioPlaybackFinished(String filePath, final boolean didFinishPlaying) {
				Log.d("ArcVoiceManager", "audioPlaybackFinished" + filePath);
                GameApp.mView.queueEvent(new Runnable(){
                	
					@Override
					public void run() {
						GameJNILib.onFinishPlayVoiceResult(didFinishPlaying);
					}
                	
                });
			}

			@Override
			public void onAudioPlaybackFailed(String filePath, ArcError error) {
				Log.d("ArcVoiceManager", "onAudioPlaybackFailed palying:" + filePath);
                GameApp.mView.queueEvent(new Runnable(){
                	
					@Override
					public void run() {
						GameJNILib.onFinishPlayVoiceResult(false);
					}
                	
                });
			}

			// Recording start success and failure feed onStartRecordResult, the same callback
			// StartRecordingAudio uses when permission is missing.
			@Override
			public void onAudioRecordingStartSuccess(String filePath) {
				Log.d("ArcVoiceManager", "onAudioRecordingStartSuccess recording:" + filePath);
                GameApp.mView.queueEvent(new Runnable(){
                	
					@Override
					public void run() {
						GameJNILib.onStartRecordResult(true);
					}
                	
                });
			}

			@Override
			public void onAudioRecordingFailed(String filePath, ArcError error) {
				Log.d("ArcVoiceManager", "onAudioRecordingFailed recording to:" + filePath);
                GameApp.mView.queueEvent(new Runnable(){
                	
					@Override
					public void run() {
						GameJNILib.onStartRecordResult(false);
					}
                	
                });
			}

		};
		
		// The recorder is bound to this handler; all later recorder calls report through it.
		mAudioRecorder = ArcVoice.getInstance().getAudioRecorder(audioRecordingHandler);
	}
	
	/**
	 * Deletes the audio directory itself, not just its files, which is why InitSdkAndUserInfo
	 * recreates it right afterwards.
	 */
	private static void cleanAllAudioFiles()
	{
		Log.d("ArcVoiceManager", "cleanAllAudioFiles");
		UpdateEngineActivity.RemoveDir(mAudioFileDirectory);
	}
	
	/**
	 * filePath must start with the audio directory plus one separator; that prefix is dropped,
	 * then everything from the first dot. For example, "/d/AudioFiles/abc.tmf" with directory
	 * "/d/AudioFiles" gives "abc.tmf", then "abc". A name such as "a.b" comes back as "a", and
	 * with no dot at all indexOf returns -1 and substring throws.
	 */
	static String getFileNameByFilePath(String filePath){
		String fileNameWithSuffix = filePath.substring(mAudioFileDirectory.length() + 1);
    	String fileName = fileNameWithSuffix.substring(0, fileNameWithSuffix.indexOf("."));
    	return fileName;
	}
	
	/**
	 * Uploads directory/fileName.tmf. The outcome arrives later through the messaging handler,
	 * which sets mDownloadUrl on success.
	 */
	public static void UploadArcAudio(String fileName)
    {
    	String currentUploadFile = mAudioFileDirectory + "/" + fileName + mTmfSuffix;
    	mArcVoice.uploadArcAudioFile(currentUploadFile);
    }
    
    /**
     * Saves into the same directory/name.tmf layout, so the same name can later be passed to
     * StartPlayingAudioRecording.
     */
    public static void DownloadArcAudioFromUrl(String downLoadUrl, String fileName)
    {
    	String currentDownloadFile = mAudioFileDirectory + "/" + fileName + mTmfSuffix;
    	mArcVoice.downloadArcAudioFile(downLoadUrl, currentDownloadFile);
    }
    
    /**
     * The outcome arrives later through onAudioPlaybackFinished or onAudioPlaybackFailed.
     */
    public static void StartPlayingAudioRecording(String fileName)
    {
    	String currentPlayingFile = mAudioFileDirectory + "/" + fileName + mTmfSuffix;
    	mAudioRecorder.startPlayingAudioRecording(currentPlayingFile);
    }
    
    /**
     * The .tmf and .pcm outputs take separate names, each with its own suffix. Whether recording
     * started is reported later by the recorder handler.
     */
    public static void StartRecordingAudio(String tmfFileName, String pcmFileName)
    {
    	// requestPermissions returns without waiting for the user's answer, so without the
    	// permission this start fails; the user starts recording again once it is granted.
    	if (checkAudioPermission() != 0)
    	{
			//...If we don't have it, ask the user
			String[] perm = {Manifest.permission.RECORD_AUDIO};
			if (JniProxy.currentActivity != null)
				ActivityCompat.requestPermissions(JniProxy.currentActivity, perm, 1);
			Log.e("InitSdkAndUserInfo", "requestPermissions RECORD_AUDIO");
			GameApp.mView.queueEvent(new Runnable(){
				@Override
				public void run() {
					GameJNILib.onStartRecordResult(false);
				}
			});
			// Returns so the recorder is never started without the permission.
			return;
    	}
		String currentRecordingTmfFile = mAudioFileDirectory + "/" + tmfFileName + mTmfSuffix;
    	String currentRecordingPcmFile = mAudioFileDirectory + "/" + pcmFileName + mPcmSuffix;
    	mAudioRecorder.startRecordingAudio(currentRecordingTmfFile, currentRecordingPcmFile);
    }
    
    /**
     * Reports true to native code right after asking the recorder to stop, without waiting for any
     * SDK callback.
     */
    public static void StopPlayingAudioRecording()
    {
    	mAudioRecorder.stopPlayingAudioRecording();
		GameApp.mView.queueEvent(new Runnable(){
        	
			@Override
			public void run() {
				GameJNILib.onStopPlayVoiceResult(true);
			}
        	
        });
    }
    
    /**
     * Like StopPlayingAudioRecording, this reports true as soon as the stop call returns.
     */
    public static void StopRecordingAudio()
    {
    	mAudioRecorder.stopRecordingAudio();
		GameApp.mView.queueEvent(new Runnable(){
        	
			@Override
			public void run() {
				GameJNILib.onStopRecordResult(true);
			}
        	
        });
    }

	/**
	 * Returns the URL from the last successful upload, or the empty string if there has been none;
	 * a later failure does not clear it.
	 */
	public static String GetDownLoadUrl() {
		return mDownloadUrl;
	}
	
}
