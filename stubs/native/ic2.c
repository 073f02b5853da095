/*
 * Stand-in for the video SDK's native library IC2 (not shipped): the IC2Base calls that the live video, talk,
 * PTZ and preset paths reach, built by gcc for the machine it runs on (pom, target/nlib/libIC2.so). The cameras
 * are a device and the picture a renderer's work, neither rebuilt: on a session handle (the Java platform
 * stand-in opens them) a stream opens with a new handle and reports no frame yet, talk frames are taken,
 * PTZ and preset moves are accepted, and the notification poll finds nothing; handle 0 is refused as invalid.
 */
#include <jni.h>

#define IC_OK 0
#define IC_WOULD_BLOCK 4001
#define IC_INVALID_HANDLE (-4003)

static jlong last_stream = 0;

static jint open_stream(JNIEnv *env, int valid, jlongArray handle) {
    if (!valid) {
        return IC_INVALID_HANDLE;
    }
    jlong h = __sync_add_and_fetch(&last_stream, 1);
    (*env)->SetLongArrayRegion(env, handle, 0, 1, &h);
    return IC_OK;
}

JNIEXPORT jint JNICALL Java_com_garroto_vmssdk_nativeInterface_IC2Base_startStream(JNIEnv *env, jclass cls,
        jlong session, jstring dev, jstring chn, jint streamType, jint transMode, jlongArray handle) {
    return open_stream(env, session != 0, handle);
}

JNIEXPORT jint JNICALL Java_com_garroto_vmssdk_nativeInterface_IC2Base_startStreamEx(JNIEnv *env, jclass cls,
        jstring url, jlongArray handle) {
    return open_stream(env, url != NULL, handle);
}

JNIEXPORT jint JNICALL Java_com_garroto_vmssdk_nativeInterface_IC2Base_startCall(JNIEnv *env, jclass cls,
        jlong session, jstring dev, jstring chn, jint streamType, jlongArray handle) {
    return open_stream(env, session != 0, handle);
}

JNIEXPORT jint JNICALL Java_com_garroto_vmssdk_nativeInterface_IC2Base_getOneFrameData(JNIEnv *env, jclass cls,
        jlong stream, jbyteArray buffer, jintArray type, jintArray length, jintArray width) {
    return stream == 0 ? IC_INVALID_HANDLE : IC_WOULD_BLOCK;
}

JNIEXPORT jint JNICALL Java_com_garroto_vmssdk_nativeInterface_IC2Base_sendOneFrameData(JNIEnv *env, jclass cls,
        jlong stream, jbyteArray buffer, jint type, jint length) {
    return stream == 0 ? IC_INVALID_HANDLE : IC_OK;
}

JNIEXPORT jint JNICALL Java_com_garroto_vmssdk_nativeInterface_IC2Base_sendEndPackage(JNIEnv *env, jclass cls,
        jlong stream) {
    return stream == 0 ? IC_INVALID_HANDLE : IC_OK;
}

JNIEXPORT jint JNICALL Java_com_garroto_vmssdk_nativeInterface_IC2Base_stopStream(JNIEnv *env, jclass cls,
        jlong stream) {
    return stream == 0 ? IC_INVALID_HANDLE : IC_OK;
}

JNIEXPORT jint JNICALL Java_com_garroto_vmssdk_nativeInterface_IC2Base_directControl(JNIEnv *env, jclass cls,
        jlong session, jstring user, jstring dev, jstring chn, jint action, jint speedH, jint speedV) {
    return session == 0 ? IC_INVALID_HANDLE : IC_OK;
}

JNIEXPORT jint JNICALL Java_com_garroto_vmssdk_nativeInterface_IC2Base_focusControl(JNIEnv *env, jclass cls,
        jlong session, jstring user, jstring dev, jstring chn, jint action, jint direction, jint speed) {
    return session == 0 ? IC_INVALID_HANDLE : IC_OK;
}

JNIEXPORT jint JNICALL Java_com_garroto_vmssdk_nativeInterface_IC2Base_apertureControl(JNIEnv *env, jclass cls,
        jlong session, jstring user, jstring dev, jstring chn, jint action, jint direction, jint speed) {
    return session == 0 ? IC_INVALID_HANDLE : IC_OK;
}

JNIEXPORT jint JNICALL Java_com_garroto_vmssdk_nativeInterface_IC2Base_scale(JNIEnv *env, jclass cls,
        jlong session, jstring user, jstring dev, jstring chn, jint action, jint direction, jint speed) {
    return session == 0 ? IC_INVALID_HANDLE : IC_OK;
}

JNIEXPORT jint JNICALL Java_com_garroto_vmssdk_nativeInterface_IC2Base_moveToPresetPos(JNIEnv *env, jclass cls,
        jlong session, jstring user, jstring dev, jstring chn, jint action, jint preset) {
    return session == 0 ? IC_INVALID_HANDLE : IC_OK;
}

JNIEXPORT jint JNICALL Java_com_garroto_vmssdk_nativeInterface_IC2Base_receiveNotfiy(JNIEnv *env, jclass cls,
        jlong session, jobject notify) {
    return session == 0 ? IC_INVALID_HANDLE : IC_WOULD_BLOCK;
}
