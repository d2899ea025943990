/*
 * Stand-in for the native target tracker behind com.valdelix.macrochip.sdk.JNIManage. It keeps the
 * folder of model files it is given. Its tracking is plain: the target stays where it was chosen,
 * inside the frame, and is reported lost when the frame is empty. A frame whose size is not given (a
 * compressed frame, such as JPEG) keeps the box as long as it holds bytes.
 */
#include <jni.h>
#include <string.h>

static char handFilePath[1024];
static jint box[4];

JNIEXPORT void JNICALL Java_com_valdelix_macrochip_sdk_JNIManage_initHandFilePath(JNIEnv *env, jclass cls, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    strncpy(handFilePath, p, sizeof(handFilePath) - 1);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT jboolean JNICALL Java_com_valdelix_macrochip_sdk_JNIManage_setYUVData(JNIEnv *env, jclass cls, jbyteArray frame,
        jint width, jint height, jintArray result, jboolean ready, jintArray config) {
    if (ready) {
        (*env)->GetIntArrayRegion(env, config, 0, 4, box);
    }
    jsize length = (*env)->GetArrayLength(env, frame);
    if (length == 0 || (width > 0 && height > 0 && length < width * height)) {
        return JNI_TRUE;
    }
    (*env)->SetIntArrayRegion(env, result, 0, 4, box);
    return JNI_FALSE;
}
