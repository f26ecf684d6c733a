/*
 * Stand-in for the Megvii (Face++) detector's engine library "megvii" (outside code that can't be
 * had), loaded by com.megvii.api.FaceDetection and PartsDetection before "megviijni". The
 * detector itself is not rebuilt: this stand-in's whole detector, a plain one that finds no face,
 * lives in libmegviijni (megviijni.c); this library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
