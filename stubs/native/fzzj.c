/* Stand-in for the game engine library libfzzj (not the real engine): a plain native library that
 * lets the Java side run. It keeps the paths it is given, reports initGame as done, ignores input,
 * logs each Lua call and edit box result it gets and answers Lua calls with 0 (not handled). */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char s_artres[1024], s_apk[1024], s_writable[1024];

static void copy_str(JNIEnv *env, jstring s, char *buf, size_t len)
{
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, len, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static void log_d(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "fzzj"), (*env)->NewStringUTF(env, text));
}

#define GAME(name) Java_com_dorrolin_fantasy_game_GameJNILib_##name
#define NOOP(name, ...) JNIEXPORT void JNICALL GAME(name)(JNIEnv *env, jclass cls, ##__VA_ARGS__) {}

JNIEXPORT void JNICALL GAME(setAssetsPath)(JNIEnv *env, jclass cls, jstring artres, jstring apk)
{
	copy_str(env, artres, s_artres, sizeof s_artres);
	copy_str(env, apk, s_apk, sizeof s_apk);
}

JNIEXPORT void JNICALL GAME(setWritablePath)(JNIEnv *env, jclass cls, jstring path)
{
	copy_str(env, path, s_writable, sizeof s_writable);
}

JNIEXPORT jboolean JNICALL GAME(initGame)(JNIEnv *env, jclass cls, jobject assets, jint w, jint h)
{
	char msg[2200];
	snprintf(msg, sizeof msg, "initGame %dx%d artres=%s writable=%s", w, h, s_artres, s_writable);
	log_d(env, msg);
	return JNI_TRUE;
}

NOOP(tick)
NOOP(onResume)
NOOP(onPause)
NOOP(onBatteryPowerChange, jint level)
NOOP(touchBegin, jint id, jint x, jint y, jint n)
NOOP(touchEnd, jint id, jint x, jint y, jint n)
NOOP(touchMove, jint id, jint x, jint y, jint n)
NOOP(nativeKeyDown, jint key)
NOOP(nativehandleMotionController, jfloat lsX, jfloat lsY, jfloat rsX, jfloat rsY, jfloat lTrigger, jfloat rTrigger)
NOOP(nativeInsertText, jstring text)
NOOP(nativeDeleteBackward)
NOOP(onArcVoiceInitFinish)
NOOP(onArcVoiceInitFailed)
NOOP(onFileUploadResult, jstring name, jboolean ok)
NOOP(onFileDownLoadResult, jstring name, jboolean ok)
NOOP(onFinishPlayVoiceResult, jboolean ok)
NOOP(onStartRecordResult, jboolean ok)
NOOP(onStopPlayVoiceResult, jboolean ok)
NOOP(onStopRecordResult, jboolean ok)
NOOP(OnTakePhotoFinish, jstring path)
NOOP(OnQiniuUploadResult, jstring key, jboolean ok)
NOOP(OnQiniuDownloadSeccess, jstring key, jint status)
NOOP(OnQiniuDownloadFail, jstring key, jint code)
NOOP(OnDownloadURLSuc, jstring key, jint index)
NOOP(OnDownloadURLFailed, jstring key, jint index)

JNIEXPORT void JNICALL Java_com_dorrolin_fantasy_game_IcefireHelper_nativeSetEditTextDialogResult(JNIEnv *env, jclass cls, jstring text)
{
	char val[512], msg[600];
	copy_str(env, text, val, sizeof val);
	snprintf(msg, sizeof msg, "edit result %s", val);
	log_d(env, msg);
}

JNIEXPORT jint JNICALL Java_com_dorrolin_fantasy_game_Cocos2dxLuaJavaBridge_callLuaGlobalFunctionWithString(JNIEnv *env, jclass cls, jstring func, jstring value)
{
	char name[256], val[512], msg[800];
	copy_str(env, func, name, sizeof name);
	copy_str(env, value, val, sizeof val);
	snprintf(msg, sizeof msg, "lua %s(%s)", name, val);
	log_d(env, msg);
	return 0;
}
