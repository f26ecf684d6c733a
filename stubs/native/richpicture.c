/*
 * Stand-in for the native "richpicture" library behind org.renbenix.richpicture.RichPictureInterface
 * (outside code that can't be had). It keeps a picture's audio tracks in the picture file itself,
 * appended after the image data, which image decoders ignore. Each track is stored as
 *   data | uuid (16) | type | formatType | sampleRate | channelConfig | audioFormat (int32 each)
 *   | data length (int64) | "PGSOUND1"
 * (big-endian), so the tracks are read back from the end of the file. Only the file calls that the
 * app makes are provided.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAGIC "PGSOUND1"
#define FIELDS 44 /* uuid 16 + five int32 + int64 */

static void put32(unsigned char *p, int v) {
    p[0] = (unsigned char) (v >> 24); p[1] = (unsigned char) (v >> 16); p[2] = (unsigned char) (v >> 8); p[3] = (unsigned char) v;
}

static int get32(const unsigned char *p) {
    return (int) (((unsigned) p[0] << 24) | ((unsigned) p[1] << 16) | ((unsigned) p[2] << 8) | p[3]);
}

static int callInt(JNIEnv *env, jobject obj, jclass cls, const char *name) {
    jmethodID m = (*env)->GetMethodID(env, cls, name, "()I");
    return m ? (*env)->CallIntMethod(env, obj, m) : 0;
}

static jbyteArray callBytes(JNIEnv *env, jobject obj, jclass cls, const char *name) {
    jmethodID m = (*env)->GetMethodID(env, cls, name, "()[B");
    return m ? (jbyteArray) (*env)->CallObjectMethod(env, obj, m) : NULL;
}

static void setInt(JNIEnv *env, jobject obj, jclass cls, const char *name, int value) {
    jmethodID m = (*env)->GetMethodID(env, cls, name, "(I)V");
    if (m) (*env)->CallVoidMethod(env, obj, m, value);
}

static void setBytes(JNIEnv *env, jobject obj, jclass cls, const char *name, const unsigned char *data, jsize size) {
    jmethodID m = (*env)->GetMethodID(env, cls, name, "([B)V");
    jbyteArray array = (*env)->NewByteArray(env, size);
    if (!m || !array) return;
    (*env)->SetByteArrayRegion(env, array, 0, size, (const jbyte *) data);
    (*env)->CallVoidMethod(env, obj, m, array);
    (*env)->DeleteLocalRef(env, array);
}

JNIEXPORT jboolean JNICALL Java_org_renbenix_richpicture_RichPictureInterface_setAudioInfoToFile(JNIEnv *env,
        jobject self, jstring fileName, jobject info) {
    if (!fileName || !info) return JNI_FALSE;
    jclass cls = (*env)->GetObjectClass(env, info);
    jbyteArray data = callBytes(env, info, cls, "getData");
    if (!data) return JNI_FALSE;
    jbyteArray uuid = callBytes(env, info, cls, "getUuid");
    unsigned char fields[FIELDS];
    memset(fields, 0, sizeof(fields));
    if (uuid) {
        jsize n = (*env)->GetArrayLength(env, uuid);
        (*env)->GetByteArrayRegion(env, uuid, 0, n < 16 ? n : 16, (jbyte *) fields);
    }
    put32(fields + 16, callInt(env, info, cls, "getType"));
    put32(fields + 20, callInt(env, info, cls, "getFormatType"));
    put32(fields + 24, callInt(env, info, cls, "getSampleRate"));
    put32(fields + 28, callInt(env, info, cls, "getChannelConfig"));
    put32(fields + 32, callInt(env, info, cls, "getAudioFormat"));
    jsize size = (*env)->GetArrayLength(env, data);
    put32(fields + 36, 0);
    put32(fields + 40, size);

    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
    FILE *f = fopen(path, "ab");
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    if (!f) return JNI_FALSE;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int ok = fwrite(bytes, 1, size, f) == (size_t) size && fwrite(fields, 1, FIELDS, f) == FIELDS
            && fwrite(MAGIC, 1, 8, f) == 8;
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    ok = (fclose(f) == 0) && ok;
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobject JNICALL Java_org_renbenix_richpicture_RichPictureInterface_getAudioInfosFromFile(JNIEnv *env,
        jobject self, jstring fileName) {
    if (!fileName) return NULL;
    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    if (!f) return NULL;

    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jmethodID listInit = (*env)->GetMethodID(env, listClass, "<init>", "()V");
    jmethodID listAdd = (*env)->GetMethodID(env, listClass, "add", "(ILjava/lang/Object;)V");
    jclass infoClass = (*env)->FindClass(env, "org/renbenix/richpicture/AudioInfo");
    jmethodID infoInit = (*env)->GetMethodID(env, infoClass, "<init>", "()V");
    jmethodID setLength = (*env)->GetMethodID(env, infoClass, "setLength", "(J)V");
    jobject list = (*env)->NewObject(env, listClass, listInit);

    /* tracks are read from the end, each one goes to the front of the list */
    fseek(f, 0, SEEK_END);
    long end = ftell(f);
    unsigned char tail[FIELDS + 8];
    while (end >= FIELDS + 8) {
        if (fseek(f, end - (FIELDS + 8), SEEK_SET) != 0 || fread(tail, 1, FIELDS + 8, f) != FIELDS + 8
                || memcmp(tail + FIELDS, MAGIC, 8) != 0) {
            break;
        }
        long size = get32(tail + 40);
        long start = end - (FIELDS + 8) - size;
        if (size < 0 || start < 0) break;
        unsigned char *data = (unsigned char *) malloc(size > 0 ? size : 1);
        if (!data || fseek(f, start, SEEK_SET) != 0 || fread(data, 1, size, f) != (size_t) size) {
            free(data);
            break;
        }
        jobject info = (*env)->NewObject(env, infoClass, infoInit);
        setBytes(env, info, infoClass, "setData", data, size);
        setBytes(env, info, infoClass, "setUuid", tail, 16);
        setInt(env, info, infoClass, "setType", get32(tail + 16));
        setInt(env, info, infoClass, "setFormatType", get32(tail + 20));
        setInt(env, info, infoClass, "setSampleRate", get32(tail + 24));
        setInt(env, info, infoClass, "setChannelConfig", get32(tail + 28));
        setInt(env, info, infoClass, "setAudioFormat", get32(tail + 32));
        (*env)->CallVoidMethod(env, info, setLength, (jlong) size);
        (*env)->CallVoidMethod(env, list, listAdd, 0, info);
        (*env)->DeleteLocalRef(env, info);
        free(data);
        end = start;
    }
    fclose(f);
    return list;
}
