/*
 * Stand-in for the native "cloudshare" library behind org.renbenix.cloudshare.support.FileSupport
 * (outside code that can't be had). Only the call the app makes is provided: zoomPicture, which
 * writes a shrunk JPEG copy of a photo before a large photo is uploaded. The caller passes the
 * copy's path first and the photo's path fourth. The decoding, scaling and JPEG writing hand on to
 * the platform's own android.graphics (BitmapFactory, Bitmap.createScaledBitmap, Bitmap.compress).
 */
#include <jni.h>

static int failed(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 1;
    }
    return 0;
}

JNIEXPORT jboolean JNICALL Java_org_renbenix_cloudshare_support_FileSupport_zoomPicture(
        JNIEnv *env, jclass cls, jstring dstPath, jint width, jint height, jstring srcPath, jint quality) {
    jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    jclass bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass formatClass = (*env)->FindClass(env, "android/graphics/Bitmap$CompressFormat");
    jclass streamClass = (*env)->FindClass(env, "java/io/FileOutputStream");
    if (failed(env) || !factory || !bitmapClass || !formatClass || !streamClass || width <= 0 || height <= 0) {
        return JNI_FALSE;
    }
    jmethodID decodeFile = (*env)->GetStaticMethodID(env, factory, "decodeFile",
            "(Ljava/lang/String;)Landroid/graphics/Bitmap;");
    jmethodID createScaled = (*env)->GetStaticMethodID(env, bitmapClass, "createScaledBitmap",
            "(Landroid/graphics/Bitmap;IIZ)Landroid/graphics/Bitmap;");
    jmethodID compress = (*env)->GetMethodID(env, bitmapClass, "compress",
            "(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z");
    jmethodID recycle = (*env)->GetMethodID(env, bitmapClass, "recycle", "()V");
    jfieldID jpegField = (*env)->GetStaticFieldID(env, formatClass, "JPEG",
            "Landroid/graphics/Bitmap$CompressFormat;");
    jmethodID streamInit = (*env)->GetMethodID(env, streamClass, "<init>", "(Ljava/lang/String;)V");
    jmethodID streamClose = (*env)->GetMethodID(env, streamClass, "close", "()V");
    if (failed(env)) {
        return JNI_FALSE;
    }

    jobject source = (*env)->CallStaticObjectMethod(env, factory, decodeFile, srcPath);
    if (failed(env) || source == NULL) {
        return JNI_FALSE;
    }
    jobject scaled = (*env)->CallStaticObjectMethod(env, bitmapClass, createScaled, source, width, height, JNI_TRUE);
    if (failed(env) || scaled == NULL) {
        (*env)->CallVoidMethod(env, source, recycle);
        failed(env);
        return JNI_FALSE;
    }
    jobject out = (*env)->NewObject(env, streamClass, streamInit, dstPath);
    if (failed(env) || out == NULL) {
        return JNI_FALSE;
    }
    jobject jpeg = (*env)->GetStaticObjectField(env, formatClass, jpegField);
    jboolean ok = (*env)->CallBooleanMethod(env, scaled, compress, jpeg, quality, out);
    if (failed(env)) {
        ok = JNI_FALSE;
    }
    (*env)->CallVoidMethod(env, out, streamClose);
    if (failed(env)) {
        ok = JNI_FALSE;
    }
    if (!(*env)->IsSameObject(env, scaled, source)) {
        (*env)->CallVoidMethod(env, scaled, recycle);
    }
    (*env)->CallVoidMethod(env, source, recycle);
    failed(env);
    return ok;
}
