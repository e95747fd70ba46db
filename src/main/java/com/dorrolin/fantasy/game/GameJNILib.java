/*
 * Loads the game's native library and declares the Java side of its JNI calls: lifecycle and frame
 * ticks, touch, key, controller and text input, and callbacks that report results of voice, file
 * and upload or download work. loadLib has to run before any native method here is called, or that
 * call throws UnsatisfiedLinkError.
 */
package com.dorrolin.fantasy.game;

import android.content.res.AssetManager;

import com.dorrolin.fantasy.update.UpdateEngineActivity;

import java.io.File;

/**
 * JNI surface of the game library.
 */
public class GameJNILib {

	/**
	 * Loads the library copied by the update engine when there is one, else the one in the APK.
	 */
	public static void loadLib() {
		String soName = GameApp.getApp().getString(R.string.gameso_name);
		// The updated copy is looked for at the update engine's private directory plus a path from
		// string resources, named "lib" followed by the resource name exactly. System.loadLibrary
		// instead maps the bare name to the platform's library file in the APK.
		File so = new File(UpdateEngineActivity.getAppPrivateDir()
				+ GameApp.getApp().getString(R.string.gameso_private_path) + "lib" + soName);
		if (so.exists())
			System.load(so.getAbsolutePath());
		else
			System.loadLibrary(soName);
	}

	/**
	 * Each native binds by this class's package, class and method name, so renaming or moving any
	 * of them breaks the link with the library.
	 */
	public static native void setAssetsPath(String artresDir, String apkPath);
	public static native void setWritablePath(String path);
	public static native boolean initGame(AssetManager assets, int width, int height);
	public static native void tick();
	public static native void onResume();
	public static native void onPause();
	public static native void onBatteryPowerChange(int level);
	public static native void touchBegin(int id, int x, int y, int touchCount);
	public static native void touchEnd(int id, int x, int y, int touchCount);
	public static native void touchMove(int id, int x, int y, int touchCount);
	public static native void nativeKeyDown(int keyCode);
	public static native void nativehandleMotionController(float lsX, float lsY, float rsX, float rsY, float lTrigger, float rTrigger);
	public static native void nativeInsertText(String text);
	public static native void nativeDeleteBackward();
	public static native void onArcVoiceInitFinish();
	public static native void onArcVoiceInitFailed();
	public static native void onFileUploadResult(String name, boolean ok);
	public static native void onFileDownLoadResult(String name, boolean ok);
	public static native void onFinishPlayVoiceResult(boolean ok);
	public static native void onStartRecordResult(boolean ok);
	public static native void onStopPlayVoiceResult(boolean ok);
	public static native void onStopRecordResult(boolean ok);
	public static native void OnTakePhotoFinish(String path);
	public static native void OnQiniuUploadResult(String key, boolean ok);
	public static native void OnQiniuDownloadSeccess(String key, int statusCode);
	public static native void OnQiniuDownloadFail(String key, int errorCode);
	public static native void OnDownloadURLSuc(String key, int index);
	public static native void OnDownloadURLFailed(String key, int index);
}
