/*
 * Stand-in for the maker's native converter libdataConvert-lib (Java side: com.sj.convert.DataUtils).
 * convertGetFlyInfo unpacks the remote controller's block (SJ sub-command 0e) into a FlyInfo: its
 * ten fields in declared order, one byte each. A short block leaves the remaining fields at 0.
 */
#include <jni.h>

static const char *fields[] = {"UD", "LRS", "FB", "LR", "ZTP", "UZ", "Vido", "Photo", "ZoomInOut", "PlacSt", 0};

JNIEXPORT jobject JNICALL Java_com_sj_convert_DataUtils_convertGetFlyInfo(JNIEnv *env, jclass c, jbyteArray bytes) {
    jclass cls = (*env)->FindClass(env, "com/sj/convert/model/FlyInfo");
    jobject info = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    jsize length = (*env)->GetArrayLength(env, bytes);
    jbyte in[10];
    (*env)->GetByteArrayRegion(env, bytes, 0, length < 10 ? length : 10, in);
    for (int i = 0; fields[i] && i < length; i++) {
        (*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, fields[i], "I"), in[i] & 0xFF);
    }
    return info;
}
