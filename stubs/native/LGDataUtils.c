/*
 * Stand-in for the flight controller maker's native converter libLGDataUtils (Java side:
 * com.valdelix.macrochip.sdk.LGDataUtils). It packs the beans' fields into the bytes of the
 * HACK_FLY frames and unpacks the drone's payloads into beans: fields in declared order,
 * little-endian, each in the size given in the tables below (shorts 2 bytes, floats 4, names and
 * ids their fixed lengths, other numbers 1 byte unless their range needs 2 or 4). A payload that is
 * too short leaves the remaining fields at their defaults. The drone stand-in uses the same layouts.
 */
#include <jni.h>
#include <string.h>

typedef struct {
    const char *name;
    char kind; /* 'I' int, 'S' short, 'F' float, 'B' byte[] of size bytes, 'A' int[] of size int16s */
    int size;
} Field;

static const Field planeHy[] = {
    {"AttitudeRoll", 'S', 2}, {"AttitudePitch", 'S', 2}, {"AttitudeYaw", 'S', 2},
    {"InsInitOk", 'I', 1}, {"BaroInitOk", 'I', 1}, {"MagInitOk", 'I', 1}, {"GpsInitOk", 'I', 1},
    {"FlowInitOk", 'I', 1}, {"InsCalib", 'I', 1}, {"MagXYCalib", 'I', 1}, {"MagZCalib", 'I', 1},
    {"CalibProgress", 'I', 1}, {"BatVal", 'I', 1}, {"LowBat", 'I', 1}, {"TempOver", 'I', 1},
    {"CurrOver", 'I', 1}, {"Armed", 'I', 1}, {"FlyMode", 'I', 1}, {"GoHomeStatu", 'I', 1},
    {"Photo", 'I', 1}, {"Camera", 'I', 1}, {"VideoOn", 'I', 1}, {"Takeoff", 'I', 1},
    {"AutoLand", 'I', 1}, {"LandFinish", 'I', 1}, {"GpsNum", 'I', 1}, {"GpsFine", 'I', 1},
    {"GpsQuality", 'I', 1}, {"modeGps", 'I', 1}, {"RcFastMode", 'I', 1}, {"PTZadj", 'I', 1}, {0}
};

static const Field planeGps[] = {
    {"AirplaneLon", 'F', 4}, {"AirplaneLat", 'F', 4}, {"Altitude", 'S', 2}, {"Distance", 'S', 2},
    {"Speed", 'I', 2}, {"Velocity", 'I', 2}, {0}
};

static const Field info9B[] = {
    {"Acc", 'A', 3}, {"Gyr", 'A', 3}, {"Mag", 'A', 3}, {"baro", 'I', 4}, {"ImuTemp", 'I', 1},
    {"BaroTemp", 'I', 1}, {"Roll", 'I', 1}, {"Pitch", 'I', 1}, {"Thor", 'I', 1}, {"Yaw", 'I', 1},
    {"Motor", 'A', 4}, {0}
};

static const Field info9C[] = {
    {"MagInterference", 'I', 1}, {"BatVal", 'I', 2}, {"GpsQuality", 'I', 1}, {"IndoorMode", 'I', 1},
    {"BatPer", 'I', 1}, {"IsUseLongDis", 'I', 1}, {"Distance", 'I', 2}, {"RmoteVol", 'I', 1},
    {"IMUAccFlag", 'I', 1}, {"YawRotate", 'I', 1}, {"MagErr", 'I', 1}, {"HeighLimt", 'I', 1},
    {"DistanceLimit", 'I', 1}, {"WiFiTestMode", 'I', 1}, {"OAWarn", 'I', 1}, {"OADis", 'I', 2},
    {"MagNeedCal", 'I', 1}, {"SportMode", 'I', 1}, {"OASensor", 'I', 1}, {"ZoomInOut", 'I', 1},
    {"AutoMode", 'I', 1}, {"RtlSetp", 'I', 1}, {"Reserve", 'I', 1}, {0}
};

static const Field getSetting[] = {
    {"UavName", 'B', 32}, {"UavVersion", 'B', 16}, {"Maxhigh", 'I', 2}, {"Maxdistance", 'I', 2},
    {"Gohomehigh", 'I', 2}, {0}
};

static const Field uuid[] = {
    {"RcUUID", 'B', 12}, {"UavUUID", 'B', 12}, {"RcName", 'B', 16}, {"RcVersion", 'B', 16}, {0}
};

static const Field setting[] = {
    {"Limhigh", 'S', 2}, {"Limdistance", 'S', 2}, {"Gohomehigh", 'S', 2}, {0}
};

static const Field cycle[] = {
    {"CircleGpsLon", 'S', 2}, {"CircleGpsLat", 'S', 2}, {"CircleSpeed", 'S', 2},
    {"CircleAltitude", 'S', 2}, {"CircleRadius", 'S', 2}, {"CircleNumber", 'S', 2}, {0}
};

static void putLE(unsigned char *out, unsigned int value, int size) {
    for (int i = 0; i < size; i++) out[i] = (unsigned char) (value >> (8 * i));
}

static unsigned int getLE(const unsigned char *in, int size) {
    unsigned int value = 0;
    for (int i = 0; i < size; i++) value |= (unsigned int) in[i] << (8 * i);
    return value;
}

static jbyteArray toArray(JNIEnv *env, const unsigned char *bytes, int n) {
    jbyteArray array = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, array, 0, n, (const jbyte *) bytes);
    return array;
}

/* Numbers only: the beans packed here hold no arrays. */
static jbyteArray pack(JNIEnv *env, jobject bean, const Field *f) {
    unsigned char out[64] = {0};
    int n = 0;
    jclass cls = (*env)->GetObjectClass(env, bean);
    for (; f->name; f++) {
        unsigned int v;
        if (f->kind == 'S') {
            v = (unsigned short) (*env)->GetShortField(env, bean, (*env)->GetFieldID(env, cls, f->name, "S"));
        } else if (f->kind == 'F') {
            jfloat x = (*env)->GetFloatField(env, bean, (*env)->GetFieldID(env, cls, f->name, "F"));
            memcpy(&v, &x, 4);
        } else {
            v = (unsigned int) (*env)->GetIntField(env, bean, (*env)->GetFieldID(env, cls, f->name, "I"));
        }
        putLE(out + n, v, f->size);
        n += f->size;
    }
    return toArray(env, out, n);
}

static jobject unpack(JNIEnv *env, jbyteArray value, const char *className, const Field *f) {
    jclass cls = (*env)->FindClass(env, className);
    jobject bean = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    jsize length = (*env)->GetArrayLength(env, value);
    unsigned char in[256] = {0};
    if (length > (jsize) sizeof(in)) length = sizeof(in);
    (*env)->GetByteArrayRegion(env, value, 0, length, (jbyte *) in);
    int n = 0;
    for (; f->name; f++) {
        int size = f->kind == 'A' ? f->size * 2 : f->size;
        if (n + size > length) break;
        const unsigned char *p = in + n;
        if (f->kind == 'S') {
            (*env)->SetShortField(env, bean, (*env)->GetFieldID(env, cls, f->name, "S"), (jshort) getLE(p, 2));
        } else if (f->kind == 'F') {
            jfloat x;
            memcpy(&x, p, 4);
            (*env)->SetFloatField(env, bean, (*env)->GetFieldID(env, cls, f->name, "F"), x);
        } else if (f->kind == 'I') {
            (*env)->SetIntField(env, bean, (*env)->GetFieldID(env, cls, f->name, "I"), (jint) getLE(p, f->size));
        } else if (f->kind == 'B') {
            (*env)->SetObjectField(env, bean, (*env)->GetFieldID(env, cls, f->name, "[B"), toArray(env, p, f->size));
        } else {
            jint values[8];
            for (int i = 0; i < f->size; i++) values[i] = (jshort) getLE(p + 2 * i, 2);
            jintArray array = (*env)->NewIntArray(env, f->size);
            (*env)->SetIntArrayRegion(env, array, 0, f->size, values);
            (*env)->SetObjectField(env, bean, (*env)->GetFieldID(env, cls, f->name, "[I"), array);
        }
        n += size;
    }
    return bean;
}

static const char *controlValues[] = {"rocker1", "rocker2", "rocker3", "rocker4", "leftRightTrim", "upDownTrim",
        "ctrlPanel", "display", 0};
static const char *controlFlags[] = {"goHome", "stop", "autoTakeoff", "autoLand", "followMe", "circleFly",
        "popublicFly", "gpsMode", "video", "VisionFollow", 0};

/* 13 bytes: the eight sticks, trims and panel values one byte each, then one bit per flag in
 * declared order (bit 0 of byte 8 is goHome, bit 1 of byte 9 is VisionFollow); bytes 10-12 are 0. */
JNIEXPORT jbyteArray JNICALL Java_com_valdelix_macrochip_sdk_LGDataUtils_convertHyControl(JNIEnv *env, jclass c, jobject bean) {
    unsigned char out[13] = {0};
    jclass cls = (*env)->GetObjectClass(env, bean);
    for (int i = 0; controlValues[i]; i++) {
        out[i] = (unsigned char) (*env)->GetIntField(env, bean, (*env)->GetFieldID(env, cls, controlValues[i], "I"));
    }
    unsigned int flags = 0;
    for (int i = 0; controlFlags[i]; i++) {
        if ((*env)->GetIntField(env, bean, (*env)->GetFieldID(env, cls, controlFlags[i], "I")) & 1) flags |= 1u << i;
    }
    putLE(out + 8, flags, 2);
    return toArray(env, out, 13);
}

/* 12 bytes: longitude and latitude as floats, the point's index, its altitude (2 bytes), then
 * speed in the low and time in the high half of the last byte. */
JNIEXPORT jbyteArray JNICALL Java_com_valdelix_macrochip_sdk_LGDataUtils_convertFlyLine(JNIEnv *env, jclass c, jobject bean) {
    unsigned char out[12];
    jclass cls = (*env)->GetObjectClass(env, bean);
    jfloat lon = (*env)->GetFloatField(env, bean, (*env)->GetFieldID(env, cls, "PointGpsLon", "F"));
    jfloat lat = (*env)->GetFloatField(env, bean, (*env)->GetFieldID(env, cls, "PointGpsLat", "F"));
    memcpy(out, &lon, 4);
    memcpy(out + 4, &lat, 4);
    out[8] = (unsigned char) (*env)->GetIntField(env, bean, (*env)->GetFieldID(env, cls, "PointNum", "I"));
    putLE(out + 9, (unsigned int) (*env)->GetIntField(env, bean, (*env)->GetFieldID(env, cls, "PointAltitude", "I")), 2);
    out[11] = (unsigned char) (((*env)->GetIntField(env, bean, (*env)->GetFieldID(env, cls, "PointSpeed", "I")) & 0x0F)
            | ((*env)->GetIntField(env, bean, (*env)->GetFieldID(env, cls, "PointTime", "I")) << 4));
    return toArray(env, out, 12);
}

JNIEXPORT jbyteArray JNICALL Java_com_valdelix_macrochip_sdk_LGDataUtils_convertCycle(JNIEnv *env, jclass c, jobject bean) {
    return pack(env, bean, cycle);
}

JNIEXPORT jbyteArray JNICALL Java_com_valdelix_macrochip_sdk_LGDataUtils_convertSJHySetInfo(JNIEnv *env, jclass c, jobject bean) {
    return pack(env, bean, setting);
}

JNIEXPORT jobject JNICALL Java_com_valdelix_macrochip_sdk_LGDataUtils_convertGetPlaneHyInfo(JNIEnv *env, jclass c, jbyteArray v) {
    return unpack(env, v, "com/valdelix/macrochip/mode/LGPlaneHyBean", planeHy);
}

JNIEXPORT jobject JNICALL Java_com_valdelix_macrochip_sdk_LGDataUtils_convertGetPlaneGpsInfo(JNIEnv *env, jclass c, jbyteArray v) {
    return unpack(env, v, "com/valdelix/macrochip/mode/LGPlaneGpsBean", planeGps);
}

JNIEXPORT jobject JNICALL Java_com_valdelix_macrochip_sdk_LGDataUtils_convertSjGetHyInfo9B(JNIEnv *env, jclass c, jbyteArray v) {
    return unpack(env, v, "com/valdelix/macrochip/mode/SJHyInfo9BBean", info9B);
}

JNIEXPORT jobject JNICALL Java_com_valdelix_macrochip_sdk_LGDataUtils_convertSjGetHyInfo9C(JNIEnv *env, jclass c, jbyteArray v) {
    return unpack(env, v, "com/valdelix/macrochip/mode/SJHyInfo9CBean", info9C);
}

JNIEXPORT jobject JNICALL Java_com_valdelix_macrochip_sdk_LGDataUtils_convertSjHyGetSetInfo(JNIEnv *env, jclass c, jbyteArray v) {
    return unpack(env, v, "com/valdelix/macrochip/mode/SJHyGetSettingBean", getSetting);
}

JNIEXPORT jobject JNICALL Java_com_valdelix_macrochip_sdk_LGDataUtils_convertSjHyUUIDInfo(JNIEnv *env, jclass c, jbyteArray v) {
    return unpack(env, v, "com/valdelix/macrochip/mode/SJHyUUIDBean", uuid);
}
