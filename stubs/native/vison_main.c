/*
 * Stand-in for the camera maker's native library libvison_main (Java side: com.valdelix.sdk.VNDK).
 * It collects the bytes the video link receives and cuts them into frames: for a JPEG stream a
 * frame runs from FF D8 to FF D9; for the H.264 types each received chunk is handed on as it came.
 * H.264 decoding is the renderer's work and is not done here: decodeH264 returns no picture.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define STREAM_JPEG 0
#define MAX_PENDING (8 * 1024 * 1024)

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t arrived = PTHREAD_COND_INITIALIZER;
static unsigned char *buf;
static size_t len, cap;
static int streamType = STREAM_JPEG;

static void add(JNIEnv *env, jbyteArray data, jint length) {
    pthread_mutex_lock(&lock);
    if (len + length > MAX_PENDING) {
        len = 0; /* no frame end in sight: drop what is held */
    }
    if (len + length > cap) {
        cap = (len + length) * 2;
        buf = realloc(buf, cap);
    }
    (*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) buf + len);
    len += length;
    pthread_cond_signal(&arrived);
    pthread_mutex_unlock(&lock);
}

/* Start and length of the first whole frame held, or 0 when there is none yet. */
static size_t nextFrame(size_t *start) {
    if (streamType != STREAM_JPEG) {
        *start = 0;
        return len;
    }
    size_t i = 0;
    while (i + 1 < len && !(buf[i] == 0xFF && buf[i + 1] == 0xD8)) i++;
    if (i > 0) { /* bytes before a frame start are of no use */
        memmove(buf, buf + i, len - i);
        len -= i;
    }
    for (size_t j = 2; j + 1 < len; j++) {
        if (buf[j] == 0xFF && buf[j + 1] == 0xD9) {
            *start = 0;
            return j + 2;
        }
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_addStream(JNIEnv *env, jclass cls, jbyteArray data, jint length) {
    add(env, data, length);
}

JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_add872Stream(JNIEnv *env, jclass cls, jbyteArray data, jint length) {
    add(env, data, length);
}

JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_createStream(JNIEnv *env, jclass cls, jint sourceId) {
    pthread_mutex_lock(&lock);
    streamType = sourceId;
    len = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_releaseStream(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    len = 0;
    pthread_cond_broadcast(&arrived);
    pthread_mutex_unlock(&lock);
}

/* The next whole frame, or null after waiting up to 20 ms for one. */
JNIEXPORT jbyteArray JNICALL Java_com_valdelix_sdk_VNDK_getOneFrame(JNIEnv *env, jclass cls) {
    jbyteArray frame = NULL;
    size_t start, n;
    pthread_mutex_lock(&lock);
    n = nextFrame(&start);
    if (n == 0) {
        struct timespec until;
        clock_gettime(CLOCK_REALTIME, &until);
        until.tv_nsec += 20 * 1000000L;
        if (until.tv_nsec >= 1000000000L) {
            until.tv_sec++;
            until.tv_nsec -= 1000000000L;
        }
        pthread_cond_timedwait(&arrived, &lock, &until);
        n = nextFrame(&start);
    }
    if (n > 0) {
        frame = (*env)->NewByteArray(env, (jsize) n);
        (*env)->SetByteArrayRegion(env, frame, 0, (jsize) n, (jbyte *) buf + start);
        memmove(buf, buf + start + n, len - start - n);
        len -= start + n;
    }
    pthread_mutex_unlock(&lock);
    return frame;
}

JNIEXPORT jboolean JNICALL Java_com_valdelix_sdk_VNDK_initDecodeH264(JNIEnv *env, jclass cls) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_releaseDecode(JNIEnv *env, jclass cls) {
}

JNIEXPORT jobject JNICALL Java_com_valdelix_sdk_VNDK_decodeH264(JNIEnv *env, jclass cls, jbyteArray data) {
    jclass info = (*env)->FindClass(env, "com/valdelix/sdk/Define$FrameInfo");
    jmethodID init = (*env)->GetMethodID(env, info, "<init>", "([BII)V");
    return (*env)->NewObject(env, info, init, NULL, 0, 0);
}
