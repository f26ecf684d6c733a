/*
 * Stand-in for the app's native patch library "BSPATCH" (the JNI side of
 * mineRio.Android.BSPatch.BSpatchJNI): applies a bsdiff patch ("BSDIFF40": a header with the
 * compressed lengths of the control and diff blocks and the new file's size, then three bzip2
 * blocks: control triples, diff bytes, extra bytes) to the old file and writes the new file.
 * The bzip2 blocks go to Debian's libbz2 (libbz2.so.1.0, package libbz2-1.0), opened at run time.
 * patch returns 0 when the new file was written, a negative number otherwise.
 */
#include <jni.h>
#include <dlfcn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* the part of libbz2's bz_stream that this file uses; the layout is bzlib.h's */
typedef struct {
    char *next_in;
    unsigned int avail_in;
    unsigned int total_in_lo32;
    unsigned int total_in_hi32;
    char *next_out;
    unsigned int avail_out;
    unsigned int total_out_lo32;
    unsigned int total_out_hi32;
    void *state;
    void *(*bzalloc)(void *, int, int);
    void (*bzfree)(void *, void *);
    void *opaque;
} bz_stream;

#define BZ_OK 0
#define BZ_STREAM_END 4

static int (*p_init)(bz_stream *, int, int);
static int (*p_decompress)(bz_stream *);
static int (*p_end)(bz_stream *);

static int load_bz2(void) {
    static void *lib;
    if (lib == NULL) {
        lib = dlopen("libbz2.so.1.0", RTLD_NOW);
        if (lib == NULL) {
            lib = dlopen("libbz2.so.1", RTLD_NOW);
        }
        if (lib == NULL) {
            return -1;
        }
        p_init = (int (*)(bz_stream *, int, int)) dlsym(lib, "BZ2_bzDecompressInit");
        p_decompress = (int (*)(bz_stream *)) dlsym(lib, "BZ2_bzDecompress");
        p_end = (int (*)(bz_stream *)) dlsym(lib, "BZ2_bzDecompressEnd");
    }
    return (p_init && p_decompress && p_end) ? 0 : -1;
}

/* bsdiff's offset encoding: 8 bytes little-endian magnitude, sign in the top bit */
static long long offtin(const unsigned char *buf) {
    long long y = buf[7] & 0x7F;
    int i;
    for (i = 6; i >= 0; i--) {
        y = y * 256 + buf[i];
    }
    return (buf[7] & 0x80) ? -y : y;
}

/* decompresses one whole bzip2 block into a new buffer; returns its length or -1 */
static long long unbz2(const unsigned char *in, long long inlen, unsigned char **out) {
    bz_stream s;
    long long cap = inlen * 4 + 1024, len = 0;
    int rc;
    unsigned char *buf = malloc(cap);
    if (buf == NULL) {
        return -1;
    }
    memset(&s, 0, sizeof(s));
    if (p_init(&s, 0, 0) != BZ_OK) {
        free(buf);
        return -1;
    }
    s.next_in = (char *) in;
    s.avail_in = (unsigned int) inlen;
    do {
        if (len == cap) {
            unsigned char *grown = realloc(buf, cap * 2);
            if (grown == NULL) {
                rc = -1;
                break;
            }
            buf = grown;
            cap *= 2;
        }
        s.next_out = (char *) buf + len;
        s.avail_out = (unsigned int) (cap - len);
        rc = p_decompress(&s);
        len = cap - s.avail_out;
    } while (rc == BZ_OK && (s.avail_in > 0 || s.avail_out == 0));
    p_end(&s);
    if (rc != BZ_STREAM_END) {
        free(buf);
        return -1;
    }
    *out = buf;
    return len;
}

static unsigned char *read_file(const char *path, long long *size) {
    FILE *f = fopen(path, "rb");
    unsigned char *buf;
    long n;
    if (f == NULL) {
        return NULL;
    }
    fseek(f, 0, SEEK_END);
    n = ftell(f);
    fseek(f, 0, SEEK_SET);
    buf = malloc(n + 1);
    if (buf == NULL || (long) fread(buf, 1, n, f) != n) {
        free(buf);
        fclose(f);
        return NULL;
    }
    fclose(f);
    *size = n;
    return buf;
}

static int apply(const char *oldpath, const char *newpath, const char *patchpath) {
    long long oldsize, patchsize, newsize, ctrllen, difflen, extralen, bzctrl, bzdiff;
    long long newpos = 0, oldpos = 0, cpos = 0, dpos = 0, epos = 0, i;
    unsigned char *old = NULL, *patch = NULL, *ctrl = NULL, *diff = NULL, *extra = NULL, *out = NULL;
    int result = -1;
    FILE *f;

    if (load_bz2() != 0) {
        return -2;
    }
    old = read_file(oldpath, &oldsize);
    patch = read_file(patchpath, &patchsize);
    if (old == NULL || patch == NULL || patchsize < 32 || memcmp(patch, "BSDIFF40", 8) != 0) {
        goto done;
    }
    bzctrl = offtin(patch + 8);
    bzdiff = offtin(patch + 16);
    newsize = offtin(patch + 24);
    if (bzctrl < 0 || bzdiff < 0 || newsize < 0 || 32 + bzctrl + bzdiff > patchsize) {
        goto done;
    }
    ctrllen = unbz2(patch + 32, bzctrl, &ctrl);
    difflen = unbz2(patch + 32 + bzctrl, bzdiff, &diff);
    extralen = unbz2(patch + 32 + bzctrl + bzdiff, patchsize - 32 - bzctrl - bzdiff, &extra);
    out = malloc(newsize + 1);
    if (ctrllen < 0 || difflen < 0 || extralen < 0 || out == NULL) {
        goto done;
    }
    while (newpos < newsize) {
        long long x, y, z;
        if (cpos + 24 > ctrllen) {
            goto done;
        }
        x = offtin(ctrl + cpos);
        y = offtin(ctrl + cpos + 8);
        z = offtin(ctrl + cpos + 16);
        cpos += 24;
        /* x bytes: the diff block added to the old file */
        if (x < 0 || y < 0 || newpos + x > newsize || dpos + x > difflen) {
            goto done;
        }
        for (i = 0; i < x; i++) {
            unsigned char b = diff[dpos + i];
            if (oldpos + i >= 0 && oldpos + i < oldsize) {
                b = (unsigned char) (b + old[oldpos + i]);
            }
            out[newpos + i] = b;
        }
        newpos += x;
        oldpos += x;
        dpos += x;
        /* y bytes: copied from the extra block */
        if (newpos + y > newsize || epos + y > extralen) {
            goto done;
        }
        memcpy(out + newpos, extra + epos, (size_t) y);
        newpos += y;
        epos += y;
        oldpos += z;
    }
    f = fopen(newpath, "wb");
    if (f == NULL) {
        goto done;
    }
    if ((long long) fwrite(out, 1, (size_t) newsize, f) == newsize) {
        result = 0;
    }
    if (fclose(f) != 0) {
        result = -1;
    }
done:
    free(old);
    free(patch);
    free(ctrl);
    free(diff);
    free(extra);
    free(out);
    return result;
}

JNIEXPORT jint JNICALL Java_mineRio_Android_BSPatch_BSpatchJNI_patch(JNIEnv *env, jobject self,
        jstring oldFilePath, jstring newFilePath, jstring patchFilePath) {
    const char *o, *n, *p;
    jint result;
    if (oldFilePath == NULL || newFilePath == NULL || patchFilePath == NULL) {
        return -1;
    }
    o = (*env)->GetStringUTFChars(env, oldFilePath, NULL);
    n = (*env)->GetStringUTFChars(env, newFilePath, NULL);
    p = (*env)->GetStringUTFChars(env, patchFilePath, NULL);
    result = apply(o, n, p);
    (*env)->ReleaseStringUTFChars(env, oldFilePath, o);
    (*env)->ReleaseStringUTFChars(env, newFilePath, n);
    (*env)->ReleaseStringUTFChars(env, patchFilePath, p);
    return result;
}
