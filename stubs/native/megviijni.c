/*
 * Stand-in for the Megvii (Face++) detector's JNI library "megviijni" (outside code that can't be
 * had): the native methods of com.megvii.api.FaceDetection and PartsDetection. It is a plain
 * stand-in that lets the code run, not a face detector: handles and results are real (created,
 * checked and released, with the API's status codes for a bad argument, a bad handle or an index
 * out of range), and every detection finds no face. Callers then take their no-face path (the
 * photo editor lets the user place the eye and mouth markers by hand).
 */
#include <jni.h>
#include <string.h>

#define RET_OK 0
#define RET_INVALID_ARGUMENT 1
#define RET_INVALID_HANDLE 2
#define RET_INDEX_OUT_OF_RANGE 3

#define SLOTS 64
#define KIND_DT_HANDLE 1
#define KIND_DT_RESULT 2
#define KIND_PT_HANDLE 3
#define KIND_PT_RESULT 4

/* One handle or result; ids given to Java are the slot index + 1, so 0 stays "creation failed". */
typedef struct {
    int kind;
    int minFaceSize;
    int maxFaceSize;
    int mode;
    int faceCount;  /* faces in a detection result */
    int hasPoints;  /* a key point result holds points */
} Slot;

static Slot slots[SLOTS];

static jint create(int kind) {
    int i;
    for (i = 0; i < SLOTS; i++) {
        if (slots[i].kind == 0) {
            memset(&slots[i], 0, sizeof(Slot));
            slots[i].kind = kind;
            return i + 1;
        }
    }
    return 0;
}

static Slot *get(jint id, int kind) {
    if (id < 1 || id > SLOTS || slots[id - 1].kind != kind) {
        return NULL;
    }
    return &slots[id - 1];
}

static jint release(jint id, int kind) {
    Slot *slot = get(id, kind);
    if (slot == NULL) {
        return RET_INVALID_HANDLE;
    }
    slot->kind = 0;
    return RET_OK;
}

/* A grey picture of width x height bytes. */
static int validImage(JNIEnv *env, jbyteArray data, jint width, jint height) {
    return data != NULL && width > 0 && height > 0
           && (*env)->GetArrayLength(env, data) >= (jlong) width * height;
}

static jintArray statusArray(JNIEnv *env, int length, jint status) {
    jintArray array = (*env)->NewIntArray(env, length);
    if (array != NULL) {
        (*env)->SetIntArrayRegion(env, array, 0, 1, &status);
    }
    return array;
}

/* ---- com.megvii.api.FaceDetection ---- */

JNIEXPORT jint JNICALL Java_com_megvii_api_FaceDetection_nativeCreateHandle(JNIEnv *env, jclass cls, jobject context) {
    jint id = create(KIND_DT_HANDLE);
    if (id != 0) {
        slots[id - 1].minFaceSize = 1;
        slots[id - 1].maxFaceSize = 0x7fffffff;
    }
    return id;
}

JNIEXPORT jint JNICALL Java_com_megvii_api_FaceDetection_nativeReleaseHandle(JNIEnv *env, jclass cls, jint handle) {
    return release(handle, KIND_DT_HANDLE);
}

JNIEXPORT jint JNICALL Java_com_megvii_api_FaceDetection_nativeCreateResult(JNIEnv *env, jclass cls, jobject context) {
    return create(KIND_DT_RESULT);
}

JNIEXPORT jint JNICALL Java_com_megvii_api_FaceDetection_nativeReleaseResult(JNIEnv *env, jclass cls, jint result) {
    return release(result, KIND_DT_RESULT);
}

JNIEXPORT jint JNICALL Java_com_megvii_api_FaceDetection_nativeSetFaceSizeRange(JNIEnv *env, jclass cls, jint handle,
                                                                               jint minSize, jint maxSize) {
    Slot *slot = get(handle, KIND_DT_HANDLE);
    if (slot == NULL) {
        return RET_INVALID_HANDLE;
    }
    if (minSize <= 0 || maxSize < minSize) {
        return RET_INVALID_ARGUMENT;
    }
    slot->minFaceSize = minSize;
    slot->maxFaceSize = maxSize;
    return RET_OK;
}

JNIEXPORT jint JNICALL Java_com_megvii_api_FaceDetection_nativeSetMode(JNIEnv *env, jclass cls, jint handle, jint mode) {
    Slot *slot = get(handle, KIND_DT_HANDLE);
    if (slot == NULL) {
        return RET_INVALID_HANDLE;
    }
    if (mode != 0 && mode != 1) {
        return RET_INVALID_ARGUMENT;
    }
    slot->mode = mode;
    return RET_OK;
}

JNIEXPORT jint JNICALL Java_com_megvii_api_FaceDetection_nativeDetect(JNIEnv *env, jclass cls, jint handle,
                                                                    jbyteArray imageData, jint width, jint height,
                                                                    jint result) {
    Slot *dt = get(handle, KIND_DT_HANDLE);
    Slot *res = get(result, KIND_DT_RESULT);
    if (dt == NULL || res == NULL) {
        return RET_INVALID_HANDLE;
    }
    if (!validImage(env, imageData, width, height)) {
        return RET_INVALID_ARGUMENT;
    }
    /* The stand-in has no detector: no face is found. */
    res->faceCount = 0;
    return RET_OK;
}

JNIEXPORT jint JNICALL Java_com_megvii_api_FaceDetection_nativeGetFaceCount(JNIEnv *env, jclass cls, jint result) {
    Slot *res = get(result, KIND_DT_RESULT);
    if (res == NULL) {
        return RET_INVALID_HANDLE;
    }
    return (res->faceCount << 16) | RET_OK;
}

JNIEXPORT jintArray JNICALL Java_com_megvii_api_FaceDetection_nativeGetFaceInfo(JNIEnv *env, jclass cls, jint result,
                                                                               jint faceIndex) {
    Slot *res = get(result, KIND_DT_RESULT);
    if (res == NULL) {
        return statusArray(env, 6, RET_INVALID_HANDLE);
    }
    /* No face is ever found, so every index is out of range. */
    return statusArray(env, 6, faceIndex < 0 || faceIndex >= res->faceCount ? RET_INDEX_OUT_OF_RANGE : RET_OK);
}

/* ---- com.megvii.api.PartsDetection ---- */

JNIEXPORT jint JNICALL Java_com_megvii_api_PartsDetection_nativeCreateHandle(JNIEnv *env, jclass cls, jobject context) {
    return create(KIND_PT_HANDLE);
}

JNIEXPORT jint JNICALL Java_com_megvii_api_PartsDetection_nativeReleaseHandle(JNIEnv *env, jclass cls, jint handle) {
    return release(handle, KIND_PT_HANDLE);
}

JNIEXPORT jint JNICALL Java_com_megvii_api_PartsDetection_nativeCreateResult(JNIEnv *env, jclass cls, jobject context) {
    return create(KIND_PT_RESULT);
}

JNIEXPORT jint JNICALL Java_com_megvii_api_PartsDetection_nativeReleaseResult(JNIEnv *env, jclass cls, jint result) {
    return release(result, KIND_PT_RESULT);
}

JNIEXPORT jint JNICALL Java_com_megvii_api_PartsDetection_nativeDetectKeyPoint(JNIEnv *env, jclass cls, jint handle,
                                                                             jint dtResult, jint faceIndex,
                                                                             jbyteArray data, jint width, jint height,
                                                                             jint ptResult) {
    Slot *faces = get(dtResult, KIND_DT_RESULT);
    Slot *res = get(ptResult, KIND_PT_RESULT);
    if (get(handle, KIND_PT_HANDLE) == NULL || faces == NULL || res == NULL) {
        return RET_INVALID_HANDLE;
    }
    if (!validImage(env, data, width, height)) {
        return RET_INVALID_ARGUMENT;
    }
    res->hasPoints = 0;
    if (faceIndex < 0 || faceIndex >= faces->faceCount) {
        return RET_INDEX_OUT_OF_RANGE;
    }
    return RET_OK;
}

JNIEXPORT jintArray JNICALL Java_com_megvii_api_PartsDetection_nativeGetFaceKeyPoint(JNIEnv *env, jclass cls, jint result) {
    Slot *res = get(result, KIND_PT_RESULT);
    if (res == NULL) {
        return statusArray(env, 11, RET_INVALID_HANDLE);
    }
    return statusArray(env, 11, res->hasPoints ? RET_OK : RET_INDEX_OUT_OF_RANGE);
}

JNIEXPORT jintArray JNICALL Java_com_megvii_api_PartsDetection_nativegetAllPoints(JNIEnv *env, jclass cls, jint result) {
    Slot *res = get(result, KIND_PT_RESULT);
    if (res == NULL) {
        return statusArray(env, 47, RET_INVALID_HANDLE);
    }
    return statusArray(env, 47, res->hasPoints ? RET_OK : RET_INDEX_OUT_OF_RANGE);
}
