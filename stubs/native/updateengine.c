/* Stand-in for the update engine libupdateengine (not the real engine): checks the resource version file on the update server through the Java entry points, downloads, verifies and installs the listed files, and ends with NotifyEnd (or NotifyFail). */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define UEA "com/dorrolin/fantasy/update/UpdateEngineActivity"
#define AFD "com/dorrolin/fantasy/update/AsynFileDownloader"
#define STR "Ljava/lang/String;"

static char s_root[1024], s_url[1024], s_dl[1024];
static char s_files[64][256];
static int s_count, s_local, s_remote;
static long s_total, s_done;

static jmethodID staticMethod(JNIEnv *env, jclass *c, const char *cls, const char *name, const char *sig)
{
	*c = (*env)->FindClass(env, cls);
	return *c ? (*env)->GetStaticMethodID(env, *c, name, sig) : NULL;
}

static void callV(JNIEnv *env, const char *cls, const char *name)
{
	jclass c; jmethodID m = staticMethod(env, &c, cls, name, "()V");
	if (m) (*env)->CallStaticVoidMethod(env, c, m);
}

static void callI(JNIEnv *env, const char *cls, const char *name, int i)
{
	jclass c; jmethodID m = staticMethod(env, &c, cls, name, "(I)V");
	if (m) (*env)->CallStaticVoidMethod(env, c, m, i);
}

static void notifyStepRange(JNIEnv *env, int spro, int epro, int sec)
{
	jclass c; jmethodID m = staticMethod(env, &c, UEA, "NotifyStep", "(III)V");
	if (m) (*env)->CallStaticVoidMethod(env, c, m, spro, epro, sec);
}

static void callS(JNIEnv *env, const char *cls, const char *name, const char *s)
{
	jclass c; jmethodID m = staticMethod(env, &c, cls, name, "(" STR ")V");
	if (m) (*env)->CallStaticVoidMethod(env, c, m, (*env)->NewStringUTF(env, s));
}

static void callSI(JNIEnv *env, const char *cls, const char *name, const char *s, int i)
{
	jclass c; jmethodID m = staticMethod(env, &c, cls, name, "(" STR "I)V");
	if (m) (*env)->CallStaticVoidMethod(env, c, m, (*env)->NewStringUTF(env, s), i);
}

static jboolean callSS(JNIEnv *env, const char *cls, const char *name, const char *sig, const char *a, const char *b)
{
	jclass c; jmethodID m = staticMethod(env, &c, cls, name, sig);
	if (!m) return JNI_FALSE;
	jstring ja = (*env)->NewStringUTF(env, a), jb = (*env)->NewStringUTF(env, b);
	if (sig[strlen(sig) - 1] == 'V') {
		(*env)->CallStaticVoidMethod(env, c, m, ja, jb);
		return JNI_TRUE;
	}
	return (*env)->CallStaticBooleanMethod(env, c, m, ja, jb);
}

static int callStr(JNIEnv *env, const char *name, char *out, size_t n)
{
	jclass c; jmethodID m = staticMethod(env, &c, UEA, name, "()" STR);
	jstring s = m ? (jstring)(*env)->CallStaticObjectMethod(env, c, m) : NULL;
	if (!s || (*env)->ExceptionCheck(env)) return 0;
	const char *u = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, n, "%s", u);
	(*env)->ReleaseStringUTFChars(env, s, u);
	return 1;
}

static char *readFile(const char *path)
{
	FILE *f = fopen(path, "rb");
	if (!f) return NULL;
	char *buf = calloc(1, 65536);
	fread(buf, 1, 65535, f);
	fclose(f);
	return buf;
}

/* integer attribute of the root element of an XML text, or -1 */
static long rootAttr(const char *xml, const char *attr)
{
	const char *p = xml;
	while ((p = strchr(p, '<')) && (p[1] == '?' || p[1] == '!')) p++;
	if (!p) return -1;
	const char *end = strchr(p, '>');
	char key[64];
	snprintf(key, sizeof key, " %s=", attr);
	const char *a = strstr(p, key);
	if (!a || (end && a > end)) return -1;
	a += strlen(key) + 1;
	return atol(a);
}

static long versionOf(const char *path)
{
	char file[1100];
	snprintf(file, sizeof file, "%s/version.meta", path);
	char *xml = readFile(file);
	long v = xml ? rootAttr(xml, "version") : -1;
	free(xml);
	return v;
}

static void endOk(JNIEnv *env)
{
	callI(env, UEA, "NotifyStep", 100);
	callV(env, UEA, "NotifyEnd");
}

static void install(JNIEnv *env)
{
	char a[1400], b[1400];
	callV(env, UEA, "NotifyDownloadEnd");
	callS(env, UEA, "NotifyMsg", "Verifying resources");
	for (int i = 0; i < s_count; i++) {
		snprintf(a, sizeof a, "%s%s", s_dl, s_files[i]);
		snprintf(b, sizeof b, "%s%s.md5", s_dl, s_files[i]);
		if (!callSS(env, UEA, "CheckMD5", "(" STR STR ")Z", a, b)) {
			callV(env, UEA, "NotifyFail");
			return;
		}
	}
	for (int i = 0; i < s_count; i++) {
		const char *n = s_files[i];
		size_t l = strlen(n);
		snprintf(a, sizeof a, "%s%s", s_dl, n);
		if (l > 4 && !strcmp(n + l - 4, ".zip")) {
			callSS(env, UEA, "unZipFileToTargetDir", "(" STR STR ")Z", a, s_root);
		} else {
			snprintf(b, sizeof b, "%s/artres/%s", s_root, n);
			callSS(env, UEA, "copyLib", "(" STR STR ")V", a, b);
		}
	}
	snprintf(a, sizeof a, "%sversion.meta", s_dl);
	snprintf(b, sizeof b, "%s/artres/version.meta", s_root);
	callSS(env, UEA, "copyLib", "(" STR STR ")V", a, b);
	callS(env, UEA, "RemoveDir", s_dl);
	if ((*env)->ExceptionCheck(env)) return;
	endOk(env);
}

static void download(JNIEnv *env)
{
	char n[300];
	if (s_count == 0) {
		install(env);
		return;
	}
	callS(env, UEA, "NotifyMsg", "Downloading resources");
	callV(env, AFD, "Clear");
	callSS(env, AFD, "InitUrlAndDestdir", "(" STR STR ")V", s_url, s_dl);
	for (int i = 0; i < s_count; i++) {
		callS(env, AFD, "DownloadOneFileAsyn", s_files[i]);
		snprintf(n, sizeof n, "%s.md5", s_files[i]);
		callS(env, AFD, "DownloadOneFileAsyn", n);
	}
	callV(env, AFD, "StartDownload");
}

JNIEXPORT jint JNICALL Java_com_dorrolin_fantasy_update_UpdateEngineActivity_getDocResVersion(JNIEnv *env, jclass cls, jstring path)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	long v = versionOf(p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return (jint)v;
}

JNIEXPORT jint JNICALL Java_com_dorrolin_fantasy_update_UpdateEngineActivity_nativemountArtresTest(JNIEnv *env, jclass cls, jstring path)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_dorrolin_fantasy_update_UpdateEngineActivity_nativeStartResourceUpdate(JNIEnv *env, jclass cls)
{
	char buf[64], vf[1100];
	s_count = 0;
	s_total = s_done = 0;
	callS(env, UEA, "NotifyStart", "Checking resources");
	if (!callStr(env, "getAssetsOutDir", s_root, sizeof s_root)) return;
	snprintf(vf, sizeof vf, "%s/artres", s_root);
	s_local = (int)versionOf(vf);
	snprintf(buf, sizeof buf, "%d", s_local);
	callS(env, UEA, "NotifyLocalVersion", buf);

	jclass c; jmethodID m = staticMethod(env, &c, UEA, "needToSelectUpdateUrl", "()Z");
	if (m && (*env)->CallStaticBooleanMethod(env, c, m)) callV(env, UEA, "saveHaveSelectUpdateUrl");
	if (!callStr(env, "getResourceUpdateUrl", s_url, sizeof s_url)) return;
	snprintf(s_dl, sizeof s_dl, "%s/download/", s_root);
	m = staticMethod(env, &c, UEA, "IsDirectoryExisting", "(" STR ")Z");
	if (m && !(*env)->CallStaticBooleanMethod(env, c, m, (*env)->NewStringUTF(env, s_dl))) callS(env, UEA, "CreateDir", s_dl);

	notifyStepRange(env, 0, 10, 1);
	char src[1100], dst[1100];
	snprintf(src, sizeof src, "%sversion.meta", s_url);
	snprintf(dst, sizeof dst, "%sversion.meta", s_dl);
	jboolean ok = callSS(env, "com/dorrolin/fantasy/update/FileDownloader", "DownloadOneFile", "(" STR STR "Z)Z", src, dst);
	if ((*env)->ExceptionCheck(env)) return;
	notifyStepRange(env, 10, 10, 0);
	char *xml = ok ? readFile(dst) : NULL;
	s_remote = xml ? (int)rootAttr(xml, "version") : -1;
	if (s_remote < 0) {
		free(xml);
		callV(env, UEA, "NotifyFail");
		return;
	}
	snprintf(buf, sizeof buf, "%d", s_remote);
	callS(env, UEA, "NotifyLatestVersion", buf);
	if (s_remote <= s_local) {
		free(xml);
		endOk(env);
		return;
	}
	s_total = rootAttr(xml, "size");
	long large = rootAttr(xml, "large");
	for (const char *p = xml; (p = strstr(p, "<file name=\"")) && s_count < 64; ) {
		p += 12;
		const char *q = strchr(p, '"');
		if (!q) break;
		snprintf(s_files[s_count++], 256, "%.*s", (int)(q - p), p);
	}
	free(xml);
	if (large == 1 || large == 2) {
		snprintf(buf, sizeof buf, "%.2f", s_total / 1048576.0);
		callSI(env, UEA, "NotifyDownLoadSizeTooLarge", buf, (int)large);
		return;
	}
	download(env);
}

JNIEXPORT void JNICALL Java_com_dorrolin_fantasy_update_UpdateEngineActivity_nativeContinueResourceUpdate(JNIEnv *env, jclass cls)
{
	download(env);
}

JNIEXPORT jboolean JNICALL Java_com_dorrolin_fantasy_update_FileDownloader_nativeProgressCallBack(JNIEnv *env, jclass cls, jint progress)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_dorrolin_fantasy_update_AsynFileDownloader_nativeNotifyDownFileSuc(JNIEnv *env, jclass cls, jstring key)
{
}

JNIEXPORT void JNICALL Java_com_dorrolin_fantasy_update_AsynFileDownloader_nativeNotifyDownSizeChanged(JNIEnv *env, jclass cls, jint size, jstring key)
{
	char buf[64];
	s_done += size;
	if (s_total <= 0) return;
	long pct = 10 + s_done * 89 / s_total;
	callI(env, UEA, "NotifyStep", (int)(pct > 99 ? 99 : pct));
	snprintf(buf, sizeof buf, "%ld kb/%ld kb", s_done / 1024, s_total / 1024);
	callS(env, UEA, "NotifyDownLoadSize", buf);
}

JNIEXPORT void JNICALL Java_com_dorrolin_fantasy_update_AsynFileDownloader_nativeNotifyDownFileFail(JNIEnv *env, jclass cls, jstring key)
{
}

JNIEXPORT void JNICALL Java_com_dorrolin_fantasy_update_AsynFileDownloader_nativeNotifyCompleted(JNIEnv *env, jclass cls)
{
	install(env);
}

JNIEXPORT void JNICALL Java_com_dorrolin_fantasy_update_AsynFileDownloader_nativeNotifyCompletedFailed(JNIEnv *env, jclass cls)
{
	callV(env, UEA, "NotifyFail");
}
