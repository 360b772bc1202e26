/*
 * Stand-in for the game's native code (libgame), which is not rebuilt. It holds the native methods
 * of com.tortatix.wmsj.AndroidSdkManager: isUseSdk answers true (this build uses the SDK),
 * setLogPath keeps the path, and the login, logout and pay results are reported with their
 * arguments through android.util.Log.i with tag "game", which is how a test or a run sees what the
 * game received.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char log_path[1024];

/* Logs msg through android.util.Log.i("game", msg). */
static void report(JNIEnv *env, const char *msg)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) {
        return;
    }
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    if (i == NULL) {
        return;
    }
    jstring tag = (*env)->NewStringUTF(env, "game");
    jstring text = (*env)->NewStringUTF(env, msg);
    (*env)->CallStaticIntMethod(env, log, i, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string (null as "null") into buf. */
static void copy_string(JNIEnv *env, jstring s, char *buf, size_t size)
{
    if (s == NULL) {
        snprintf(buf, size, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT jboolean JNICALL
Java_com_tortatix_wmsj_AndroidSdkManager_isUseSdk(JNIEnv *env, jclass clazz)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_tortatix_wmsj_AndroidSdkManager_setLogPath(JNIEnv *env, jclass clazz, jstring path)
{
    copy_string(env, path, log_path, sizeof(log_path));
}

JNIEXPORT void JNICALL
Java_com_tortatix_wmsj_AndroidSdkManager_loginSuccess(JNIEnv *env, jclass clazz, jstring userId,
        jstring token, jstring timestamp, jstring sign)
{
    char u[256], t[512], ts[128], s[256], msg[1400];
    copy_string(env, userId, u, sizeof(u));
    copy_string(env, token, t, sizeof(t));
    copy_string(env, timestamp, ts, sizeof(ts));
    copy_string(env, sign, s, sizeof(s));
    snprintf(msg, sizeof(msg), "loginSuccess userId=%s token=%s timestamp=%s sign=%s", u, t, ts, s);
    report(env, msg);
}

JNIEXPORT void JNICALL
Java_com_tortatix_wmsj_AndroidSdkManager_loginFailed(JNIEnv *env, jclass clazz, jstring errinfo)
{
    char e[512], msg[600];
    copy_string(env, errinfo, e, sizeof(e));
    snprintf(msg, sizeof(msg), "loginFailed errinfo=%s", e);
    report(env, msg);
}

JNIEXPORT void JNICALL
Java_com_tortatix_wmsj_AndroidSdkManager_loginCancel(JNIEnv *env, jclass clazz)
{
    report(env, "loginCancel");
}

JNIEXPORT void JNICALL
Java_com_tortatix_wmsj_AndroidSdkManager_logoutSuccess(JNIEnv *env, jclass clazz)
{
    report(env, "logoutSuccess");
}

JNIEXPORT void JNICALL
Java_com_tortatix_wmsj_AndroidSdkManager_logoutFailed(JNIEnv *env, jclass clazz)
{
    report(env, "logoutFailed");
}

JNIEXPORT void JNICALL
Java_com_tortatix_wmsj_AndroidSdkManager_paySucceed(JNIEnv *env, jclass clazz, jstring cporderid)
{
    char o[256], msg[300];
    copy_string(env, cporderid, o, sizeof(o));
    snprintf(msg, sizeof(msg), "paySucceed order=%s", o);
    report(env, msg);
}

JNIEXPORT void JNICALL
Java_com_tortatix_wmsj_AndroidSdkManager_payFailed(JNIEnv *env, jclass clazz, jstring cporderid,
        jint errcode, jstring errinfo)
{
    char o[256], e[512], msg[840];
    copy_string(env, cporderid, o, sizeof(o));
    copy_string(env, errinfo, e, sizeof(e));
    snprintf(msg, sizeof(msg), "payFailed order=%s code=%d ext=%s", o, (int) errcode, e);
    report(env, msg);
}
