/*
 * Stand-in for the app's native MP3 encoder library "mp3lame" (the JNI side of
 * com.renbenix.android.lame.SimpleLame). It hands the work on to Debian's LAME library
 * (libmp3lame.so.0, package libmp3lame0), opened at run time; without it init does nothing and
 * encode / flush return -1.
 */
#include <jni.h>
#include <dlfcn.h>
#include <stddef.h>

typedef void *lame_t;

static void *lib;
static lame_t gfp;
static lame_t (*p_lame_init)(void);
static int (*p_set_in_samplerate)(lame_t, int);
static int (*p_set_num_channels)(lame_t, int);
static int (*p_set_out_samplerate)(lame_t, int);
static int (*p_set_brate)(lame_t, int);
static int (*p_set_mode)(lame_t, int);
static int (*p_init_params)(lame_t);
static int (*p_encode_buffer)(lame_t, const short *, const short *, int, unsigned char *, int);
static int (*p_encode_flush)(lame_t, unsigned char *, int);
static int (*p_lame_close)(lame_t);

static int load(void) {
    if (lib) {
        return 1;
    }
    lib = dlopen("libmp3lame.so.0", RTLD_NOW);
    if (!lib) {
        return 0;
    }
    p_lame_init = (lame_t (*)(void)) dlsym(lib, "lame_init");
    p_set_in_samplerate = (int (*)(lame_t, int)) dlsym(lib, "lame_set_in_samplerate");
    p_set_num_channels = (int (*)(lame_t, int)) dlsym(lib, "lame_set_num_channels");
    p_set_out_samplerate = (int (*)(lame_t, int)) dlsym(lib, "lame_set_out_samplerate");
    p_set_brate = (int (*)(lame_t, int)) dlsym(lib, "lame_set_brate");
    p_set_mode = (int (*)(lame_t, int)) dlsym(lib, "lame_set_mode");
    p_init_params = (int (*)(lame_t)) dlsym(lib, "lame_init_params");
    p_encode_buffer = (int (*)(lame_t, const short *, const short *, int, unsigned char *, int)) dlsym(lib, "lame_encode_buffer");
    p_encode_flush = (int (*)(lame_t, unsigned char *, int)) dlsym(lib, "lame_encode_flush");
    p_lame_close = (int (*)(lame_t)) dlsym(lib, "lame_close");
    if (!p_lame_init || !p_set_in_samplerate || !p_set_num_channels || !p_set_out_samplerate || !p_set_brate
            || !p_set_mode || !p_init_params || !p_encode_buffer || !p_encode_flush || !p_lame_close) {
        dlclose(lib);
        lib = NULL;
        return 0;
    }
    return 1;
}

JNIEXPORT void JNICALL Java_com_renbenix_android_lame_SimpleLame_close(JNIEnv *env, jclass cls) {
    if (gfp) {
        p_lame_close(gfp);
        gfp = NULL;
    }
}

JNIEXPORT void JNICALL Java_com_renbenix_android_lame_SimpleLame_init(JNIEnv *env, jclass cls, jint inSamplerate,
        jint outChannel, jint outSamplerate, jint outBitrate) {
    /* AudioFormat.CHANNEL_IN_STEREO is 12, CHANNEL_IN_MONO 16 */
    int channels = (outChannel == 2 || outChannel == 12) ? 2 : 1;
    Java_com_renbenix_android_lame_SimpleLame_close(env, cls);
    if (!load()) {
        return;
    }
    gfp = p_lame_init();
    if (!gfp) {
        return;
    }
    p_set_in_samplerate(gfp, inSamplerate);
    p_set_num_channels(gfp, channels);
    p_set_out_samplerate(gfp, outSamplerate);
    p_set_brate(gfp, outBitrate);
    p_set_mode(gfp, channels == 1 ? 3 /* MONO */ : 1 /* JOINT_STEREO */);
    if (p_init_params(gfp) < 0) {
        p_lame_close(gfp);
        gfp = NULL;
    }
}

JNIEXPORT jint JNICALL Java_com_renbenix_android_lame_SimpleLame_encode(JNIEnv *env, jclass cls, jshortArray left,
        jshortArray right, jint samples, jbyteArray mp3buf) {
    if (!gfp || !left || !right || !mp3buf) {
        return -1;
    }
    jsize leftLength = (*env)->GetArrayLength(env, left);
    jsize rightLength = (*env)->GetArrayLength(env, right);
    if (samples > leftLength) {
        samples = leftLength;
    }
    if (samples > rightLength) {
        samples = rightLength;
    }
    jsize size = (*env)->GetArrayLength(env, mp3buf);
    jshort *l = (*env)->GetShortArrayElements(env, left, NULL);
    jshort *r = (*env)->GetShortArrayElements(env, right, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int result = p_encode_buffer(gfp, l, r, samples, (unsigned char *) out, size);
    (*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT jint JNICALL Java_com_renbenix_android_lame_SimpleLame_flush(JNIEnv *env, jclass cls, jbyteArray mp3buf) {
    if (!gfp || !mp3buf) {
        return -1;
    }
    jsize size = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int result = p_encode_flush(gfp, (unsigned char *) out, size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}
