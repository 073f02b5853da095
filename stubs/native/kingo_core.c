/*
 * Stand-in for the native security library Kingo_core (not served; it holds the module's keys, which
 * this build does not have), built by gcc for the machine it runs on (pom, target/nlib): with no key
 * known here, every key it would give is empty and its handle is 0. The module server stand-in's
 * H5 package carries no password, so it unzips with the empty key.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_mitavan_zxjg_h5task_utils_Encryption_invoke1(JNIEnv *env, jclass cls, jlong handle,
        jstring p1, jstring p2, jstring p3, jstring text, jint mode) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_mitavan_zxjg_h5task_utils_Encryption_invoke2(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_mitavan_zxjg_h5task_utils_Encryption_invoke4(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jlong JNICALL Java_com_mitavan_zxjg_h5task_utils_Encryption_nativeHandle(JNIEnv *env, jobject self, jstring key) {
    return 0;
}
