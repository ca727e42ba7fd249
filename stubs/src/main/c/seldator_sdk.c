/*
 * Stand-in for the native VR runtime, libseldator_sdk: the JNI side of DpSdkApi, with no device
 * and no renderer behind it. It keeps what it is given (API, modes, textures, pose, int values)
 * and answers from that, and from a display of its own for the device info. A call before
 * sdkDpnnInit or after sdkDpnnDeinit fails and leaves its code for sdkDpnnGetLastError.
 * It is also the game's native side of DpPay's login callbacks, which log what they received.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define ERR_NONE 0
#define ERR_NOT_INITIALIZED 1
#define ERR_NO_TEXTURE 2
#define ERR_BAD_ARGUMENT 3
#define ERR_FULL 4

#define EYES 4
#define MAX_VALUES 32
#define MAX_KEY 64

/* the stand-in's own display */
static const int DISPLAY_WIDTH = 2560;
static const int DISPLAY_HEIGHT = 1440;
static const float DISPLAY_IPD = 0.064f;
static const float DISPLAY_FOV_X = 51.0f;
static const float DISPLAY_FOV_Y = 51.0f;

static struct {
    int initialized;
    int api;
    int usage_mode;
    int device_type;
    int paused;
    int frame;
    int skip_full_screen;
    int last_error;
    int texture[EYES];
    int tw_type[EYES];
    float pose[4];          /* x, y, z, w */
    float position[3];
    float eye_pose[EYES][4];
    int value_count;
    char keys[MAX_VALUES][MAX_KEY];
    int values[MAX_VALUES];
} rt = {.pose = {0, 0, 0, 1}};

static int fail(int code) {
    rt.last_error = code;
    return 0;
}

/* starts a call: fails unless the runtime is initialized */
static int begin(void) {
    if (!rt.initialized) {
        return fail(ERR_NOT_INITIALIZED);
    }
    rt.last_error = ERR_NONE;
    return 1;
}

static int int_field(JNIEnv *env, jobject obj, const char *name) {
    if (obj == NULL) {
        return -1;
    }
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"));
}

static int enum_value(JNIEnv *env, jobject obj) {
    if (obj == NULL) {
        return -1;
    }
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->CallIntMethod(env, obj, (*env)->GetMethodID(env, cls, "getValue", "()I"));
}

static float get_float(JNIEnv *env, jobject obj, const char *getter) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->CallFloatMethod(env, obj, (*env)->GetMethodID(env, cls, getter, "()F"));
}

static void set_float(JNIEnv *env, jobject obj, const char *setter, float v) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->CallVoidMethod(env, obj, (*env)->GetMethodID(env, cls, setter, "(F)V"), v);
}

static void set_int(JNIEnv *env, jobject obj, const char *setter, int v) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->CallVoidMethod(env, obj, (*env)->GetMethodID(env, cls, setter, "(I)V"), v);
}

static int eye_index(int eye) {
    return eye >= 0 && eye < EYES ? eye : -1;
}

static int find_key(const char *key) {
    for (int i = 0; i < rt.value_count; i++) {
        if (strcmp(rt.keys[i], key) == 0) {
            return i;
        }
    }
    return -1;
}

JNIEXPORT jint JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnGetVersion(JNIEnv *env, jobject self) {
    return rt.initialized ? rt.api : 0;
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnInit(JNIEnv *env, jobject self,
        jint request_api, jobject usage_mode, jobject device_type, jobject activity) {
    if (usage_mode == NULL || device_type == NULL) {
        return fail(ERR_BAD_ARGUMENT);
    }
    memset(&rt, 0, sizeof rt);
    rt.pose[3] = 1;
    rt.api = request_api;
    rt.usage_mode = enum_value(env, usage_mode);
    rt.device_type = enum_value(env, device_type);
    rt.initialized = 1;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnDeinit(JNIEnv *env, jobject self) {
    if (!begin()) {
        return JNI_FALSE;
    }
    rt.initialized = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnGetDeviceInfo(JNIEnv *env, jobject self,
        jobject info) {
    if (!begin()) {
        return JNI_FALSE;
    }
    if (info == NULL) {
        return fail(ERR_BAD_ARGUMENT);
    }
    set_int(env, info, "setResolution_x", DISPLAY_WIDTH);
    set_int(env, info, "setResolution_y", DISPLAY_HEIGHT);
    set_float(env, info, "setIpd", DISPLAY_IPD);
    set_float(env, info, "setFov_x", DISPLAY_FOV_X);
    set_float(env, info, "setFov_y", DISPLAY_FOV_Y);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnSetTexture(JNIEnv *env, jobject self,
        jint texture_name, jobject eye_type, jobject tw_type) {
    if (!begin()) {
        return JNI_FALSE;
    }
    int eye = eye_index(int_field(env, eye_type, "value"));
    if (eye < 0 || tw_type == NULL) {
        return fail(ERR_BAD_ARGUMENT);
    }
    rt.texture[eye] = texture_name;
    rt.tw_type[eye] = int_field(env, tw_type, "value");
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnRecordPose(JNIEnv *env, jobject self,
        jobject eye_type) {
    if (!begin()) {
        return JNI_FALSE;
    }
    int eye = eye_index(int_field(env, eye_type, "value"));
    if (eye < 0) {
        return fail(ERR_BAD_ARGUMENT);
    }
    memcpy(rt.eye_pose[eye], rt.pose, sizeof rt.pose);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnUpdatePose(JNIEnv *env, jobject self,
        jobject pose, jobject position) {
    if (!begin()) {
        return JNI_FALSE;
    }
    if (pose == NULL || position == NULL) {
        return fail(ERR_BAD_ARGUMENT);
    }
    rt.pose[0] = get_float(env, pose, "getX");
    rt.pose[1] = get_float(env, pose, "getY");
    rt.pose[2] = get_float(env, pose, "getZ");
    rt.pose[3] = get_float(env, pose, "getW");
    rt.position[0] = get_float(env, position, "getX");
    rt.position[1] = get_float(env, position, "getY");
    rt.position[2] = get_float(env, position, "getZ");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnGetPose(JNIEnv *env, jobject self, jobject pose) {
    if (!begin()) {
        return;
    }
    if (pose == NULL) {
        fail(ERR_BAD_ARGUMENT);
        return;
    }
    set_float(env, pose, "setX", rt.pose[0]);
    set_float(env, pose, "setY", rt.pose[1]);
    set_float(env, pose, "setZ", rt.pose[2]);
    set_float(env, pose, "setW", rt.pose[3]);
}

JNIEXPORT void JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnGetPosition(JNIEnv *env, jobject self,
        jobject position) {
    if (!begin()) {
        return;
    }
    if (position == NULL) {
        fail(ERR_BAD_ARGUMENT);
        return;
    }
    set_float(env, position, "setX", rt.position[0]);
    set_float(env, position, "setY", rt.position[1]);
    set_float(env, position, "setZ", rt.position[2]);
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnResetPose(JNIEnv *env, jobject self) {
    if (!begin()) {
        return JNI_FALSE;
    }
    memset(rt.pose, 0, sizeof rt.pose);
    rt.pose[3] = 1;
    memset(rt.position, 0, sizeof rt.position);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnCompose(JNIEnv *env, jobject self) {
    if (!begin()) {
        return JNI_FALSE;
    }
    for (int eye = 0; eye < EYES; eye++) {
        if (rt.texture[eye] != 0) {
            return JNI_TRUE;
        }
    }
    return fail(ERR_NO_TEXTURE);
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnPause(JNIEnv *env, jobject self, jint frame) {
    if (!begin()) {
        return JNI_FALSE;
    }
    rt.paused = 1;
    rt.frame = frame;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnResume(JNIEnv *env, jobject self, jint frame) {
    if (!begin()) {
        return JNI_FALSE;
    }
    rt.paused = 0;
    rt.frame = frame;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnSkipSetFullScreen(JNIEnv *env, jobject self,
        jboolean enabled) {
    if (!begin()) {
        return rt.last_error;
    }
    rt.skip_full_screen = enabled;
    return ERR_NONE;
}

JNIEXPORT jint JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnGetLastError(JNIEnv *env, jobject self) {
    return rt.last_error;
}

JNIEXPORT jboolean JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnSetIntValue(JNIEnv *env, jobject self,
        jstring key, jint value) {
    if (!begin()) {
        return JNI_FALSE;
    }
    if (key == NULL || (*env)->GetStringUTFLength(env, key) >= MAX_KEY) {
        return fail(ERR_BAD_ARGUMENT);
    }
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    int i = find_key(k);
    if (i < 0 && rt.value_count < MAX_VALUES) {
        i = rt.value_count++;
        strcpy(rt.keys[i], k);
    }
    (*env)->ReleaseStringUTFChars(env, key, k);
    if (i < 0) {
        return fail(ERR_FULL);
    }
    rt.values[i] = value;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_seldator_sdk_DpSdkApi_sdkDpnnGetIntValue(JNIEnv *env, jobject self,
        jstring key, jint default_value) {
    if (!begin()) {
        return default_value;
    }
    if (key == NULL) {
        fail(ERR_BAD_ARGUMENT);
        return default_value;
    }
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    int i = find_key(k);
    (*env)->ReleaseStringUTFChars(env, key, k);
    return i < 0 ? default_value : rt.values[i];
}

/* the game's native side of DpPay: logs what it received, as the game would to logcat */
static void log_callback(JNIEnv *env, const char *what, jint result, jstring user_name, jstring nick_name,
        jstring user_id, const char *one_key) {
    char line[512];
    const char *u = user_name ? (*env)->GetStringUTFChars(env, user_name, NULL) : NULL;
    const char *n = nick_name ? (*env)->GetStringUTFChars(env, nick_name, NULL) : NULL;
    const char *i = user_id ? (*env)->GetStringUTFChars(env, user_id, NULL) : NULL;
    snprintf(line, sizeof line, "%s result %d userName %s nickName %s userId %s%s", what, (int) result,
            u ? u : "null", n ? n : "null", i ? i : "null", one_key);
    if (u) (*env)->ReleaseStringUTFChars(env, user_name, u);
    if (n) (*env)->ReleaseStringUTFChars(env, nick_name, n);
    if (i) (*env)->ReleaseStringUTFChars(env, user_id, i);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "seldator_sdk"),
            (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_seldator_sdk_DpPay_nativeLoginCallback(JNIEnv *env, jclass cls, jint result,
        jstring user_name, jstring nick_name, jstring user_id, jboolean one_key_register) {
    log_callback(env, "nativeLoginCallback", result, user_name, nick_name, user_id,
            one_key_register ? " isOneKeyRegister true" : " isOneKeyRegister false");
}

JNIEXPORT void JNICALL Java_com_seldator_sdk_DpPay_nativeChangeOneKeyRegisterCallback(JNIEnv *env, jclass cls,
        jint result, jstring user_name, jstring nick_name, jstring user_id) {
    log_callback(env, "nativeChangeOneKeyRegisterCallback", result, user_name, nick_name, user_id, "");
}
