/*
 * Stand-in for the SyncNow native library (libsyncnow), the outside code behind the methods
 * com.ellenia.syncnow.Core declares native; written from Core and its callers (SyncDetector,
 * AudioCapture). This stand-in holds no licences, so setLicenseJni always refuses
 * (DETECTOR_TYPE_ERROR) and detection stops there. The rest keeps the settings it is given, takes
 * the audio, and detects nothing. Built by the Maven build with gcc and the JDK's JNI headers.
 */
#include <jni.h>
#include <stdio.h>
#include <time.h>

/* AwmSyncDetector.SdkDetectorType.DETECTOR_TYPE_ERROR */
#define DETECTOR_TYPE_ERROR 0

static struct {
	int sampleRate, channels, format, frameSize;
	int mode, identifierBits, timeStampBits, timeStampLoop;
	int initialized;
} detector;

JNIEXPORT jboolean JNICALL Java_com_ellenia_syncnow_Core_setAudioParameters(JNIEnv *env, jobject self,
		jint sampleRate, jint channels, jint format, jint frameSize) {
	if (sampleRate <= 0 || channels <= 0 || frameSize <= 0)
		return JNI_FALSE;
	detector.sampleRate = sampleRate;
	detector.channels = channels;
	detector.format = format;
	detector.frameSize = frameSize;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_ellenia_syncnow_Core_initialize(JNIEnv *env, jobject self) {
	detector.initialized = detector.sampleRate > 0;
	return detector.initialized ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_ellenia_syncnow_Core_releaseNative(JNIEnv *env, jobject self) {
	detector.initialized = 0;
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_ellenia_syncnow_Core_setDetectorParameters(JNIEnv *env, jobject self,
		jint mode, jint identifierBits, jint timeStampBits, jboolean timeStampLoop) {
	if (mode != 1 && mode != 2)
		return JNI_FALSE;
	detector.mode = mode;
	detector.identifierBits = identifierBits;
	detector.timeStampBits = timeStampBits;
	detector.timeStampLoop = timeStampLoop;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_ellenia_syncnow_Core_setLogFilename(JNIEnv *env, jobject self, jstring filename) {
	return filename != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_ellenia_syncnow_Core_setRecorderFilename(JNIEnv *env, jobject self, jstring filename) {
	return filename != NULL ? JNI_TRUE : JNI_FALSE;
}

/* The licence check: refused, whatever the licence and the device. */
JNIEXPORT jint JNICALL Java_com_ellenia_syncnow_Core_setLicenseJni(JNIEnv *env, jobject self,
		jstring license, jstring deviceId) {
	return DETECTOR_TYPE_ERROR;
}

/* A time stamp is read as seconds since 1970-01-01 UTC. */
static void utc(double timeStamp, struct tm *out) {
	time_t seconds = (time_t) timeStamp;
	gmtime_r(&seconds, out);
}

JNIEXPORT jstring JNICALL Java_com_ellenia_syncnow_Core_convertTimeStampToUtcStringFormat(JNIEnv *env, jobject self,
		jdouble timeStamp) {
	struct tm t;
	char text[32];
	utc(timeStamp, &t);
	snprintf(text, sizeof text, "%04d-%02d-%02d %02d:%02d:%02d", t.tm_year + 1900, t.tm_mon + 1, t.tm_mday,
			t.tm_hour, t.tm_min, t.tm_sec);
	return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jstring JNICALL Java_com_ellenia_syncnow_Core_translateIntoAbsoluteTimeStringFormat(JNIEnv *env, jobject self,
		jdouble timeStamp) {
	struct tm t;
	char json[128];
	utc(timeStamp, &t);
	snprintf(json, sizeof json, "{\"year\":%d,\"month\":%d,\"day\":%d,\"hour\":%d,\"minute\":%d,\"second\":%d}",
			t.tm_year + 1900, t.tm_mon + 1, t.tm_mday, t.tm_hour, t.tm_min, t.tm_sec);
	return (*env)->NewStringUTF(env, json);
}

/* Takes the audio of an initialized detector; no watermark is ever found in it. */
JNIEXPORT jboolean JNICALL Java_com_ellenia_syncnow_Core_pushAudioBuffer(JNIEnv *env, jobject self,
		jbyteArray buffer, jint bytesInBuffer) {
	return detector.initialized && buffer != NULL && bytesInBuffer >= 0
			&& bytesInBuffer <= (*env)->GetArrayLength(env, buffer) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_ellenia_syncnow_Core_getWatermarkPresence(JNIEnv *env, jobject self) {
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_ellenia_syncnow_Core_resetHistoricDetection(JNIEnv *env, jobject self) {
	return JNI_TRUE;
}
