/*
 * Stand-in for the Qt C++ app's side of JNI (the host): the native methods of Pax and PaxReceiver.
 * Each writes its name and the values it received as text ("null" for null) through
 * android.util.Log under the tag QtAppNatives, so a run or a test sees what the Qt side got.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static void log_call(JNIEnv *env, const char *name, int count, jobject *values) {
    jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
    jmethodID toString = (*env)->GetMethodID(env, objectClass, "toString", "()Ljava/lang/String;");
    size_t size = strlen(name) + 3;
    const char *texts[4];
    jstring strings[4];
    for (int i = 0; i < count; i++) {
        strings[i] = values[i] == NULL ? NULL : (jstring) (*env)->CallObjectMethod(env, values[i], toString);
        texts[i] = strings[i] == NULL ? "null" : (*env)->GetStringUTFChars(env, strings[i], NULL);
        size += strlen(texts[i]) + 2;
    }
    char *message = malloc(size);
    strcpy(message, name);
    strcat(message, "(");
    for (int i = 0; i < count; i++) {
        if (i > 0) {
            strcat(message, ", ");
        }
        strcat(message, texts[i]);
        if (strings[i] != NULL) {
            (*env)->ReleaseStringUTFChars(env, strings[i], texts[i]);
        }
    }
    strcat(message, ")");
    jclass logClass = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, logClass, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, logClass, info, (*env)->NewStringUTF(env, "QtAppNatives"),
                                (*env)->NewStringUTF(env, message));
    free(message);
}

JNIEXPORT void JNICALL Java_eu_brivenex_brivenexAppManager_Pax_native_1setVarFromJava(
        JNIEnv *env, jclass cls, jstring varName, jstring varVal) {
    jobject values[] = {varName, varVal};
    log_call(env, "native_setVarFromJava", 2, values);
}

JNIEXPORT void JNICALL Java_eu_brivenex_brivenexAppManager_Pax_native_1setTerminalInfo(
        JNIEnv *env, jclass cls, jstring terminalInfo) {
    jobject values[] = {terminalInfo};
    log_call(env, "native_setTerminalInfo", 1, values);
}

JNIEXPORT void JNICALL Java_eu_brivenex_brivenexAppManager_PaxReceiver_native_1sendPax_1TRANSACTION_1RESULT_1EVENT(
        JNIEnv *env, jobject receiver, jstring posType, jobject transResult) {
    jobject values[] = {posType, transResult};
    log_call(env, "native_sendPax_TRANSACTION_RESULT_EVENT", 2, values);
}

JNIEXPORT void JNICALL Java_eu_brivenex_brivenexAppManager_PaxReceiver_native_1sendPax_1TRANSACTION_1STATUS_1EVENT(
        JNIEnv *env, jobject receiver, jstring statusEvent) {
    jobject values[] = {statusEvent};
    log_call(env, "native_sendPax_TRANSACTION_STATUS_EVENT", 1, values);
}
