/*
 * Stand-in for libhello-jni.so, the camera maker's native library that fBroad
 * (com.fenverio.video.ftrsdk.fBroad) loads in its static block with System.loadLibrary("hello-jni").
 * That library can't be had. fBroad declares three natives, init(String), start() and deinit();
 * they run only after fBroad.init(Context, Runnable) has found the phone on the camera's own
 * access point. Here each one does nothing and returns 0 (no board start-up is done).
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_fenverio_video_ftrsdk_fBroad_init(JNIEnv *env, jobject thiz, jstring arg)
{
    (void) env;
    (void) thiz;
    (void) arg;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_fenverio_video_ftrsdk_fBroad_start(JNIEnv *env, jobject thiz)
{
    (void) env;
    (void) thiz;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_fenverio_video_ftrsdk_fBroad_deinit(JNIEnv *env, jobject thiz)
{
    (void) env;
    (void) thiz;
    return 0;
}
