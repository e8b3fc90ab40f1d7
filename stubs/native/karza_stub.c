/*
 * Stand-in for the Karza native face libraries (KarzaFaceDetector, KarzaFaceLandmarker,
 * KarzaQualityAssessor, karza-native-lib), which can't be had here. The build compiles this one
 * source under each of the four names that KFaceDetector loads. Every answer is computed from the
 * ARGB pixels and the thresholds given: faces are the separate bright regions on a darker
 * background, landmarks are placed from the face box (an eye moves to a dark spot near its place),
 * and the quality checks measure the face's luma, size, eye-line tilt and edge contrast.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    float blur, brightness_low, brightness_high, pose_yaw, pose_roll, pose_pitch;
    int face_size;
} Model;

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_sdk_karzalivness_KFaceDetector_##name
#define LUMA(p) ((((p) >> 16 & 255) * 299 + ((p) >> 8 & 255) * 587 + ((p) & 255) * 114) / 1000)

static int readable(JNIEnv *env, jstring path) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (file) fclose(file);
    return file != NULL;
}

static jlong new_model(void) {
    Model *model = calloc(1, sizeof(Model));
    return (jlong) (intptr_t) model;
}

FN(jlong, init1)(JNIEnv *env, jclass cls, jstring path) {
    return readable(env, path) ? new_model() : 0;
}

FN(jlong, init2)(JNIEnv *env, jclass cls, jstring path, jstring path2) {
    return readable(env, path) && readable(env, path2) ? new_model() : 0;
}

FN(void, releaseModel)(JNIEnv *env, jclass cls, jlong handle) {
    free((Model *) (intptr_t) handle);
}

#define SETTER(type, name, field) \
    FN(type, name)(JNIEnv *env, jclass cls, jlong handle, type value) { \
        ((Model *) (intptr_t) handle)->field = value; return value; }
SETTER(jfloat, setQAFaceBlurMT, blur)
SETTER(jfloat, setQAFaceBrightnessLowMT, brightness_low)
SETTER(jfloat, setQAFaceBrightnessHighMT, brightness_high)
SETTER(jfloat, setQAFacePoseYMT, pose_yaw)
SETTER(jfloat, setQAFacePoseRMT, pose_roll)
SETTER(jfloat, setQAFacePosePMT, pose_pitch)
SETTER(jint, setQAFaceSizeMT, face_size)

FN(jint, getBrightness)(JNIEnv *env, jclass cls, jintArray array) {
    jsize n = (*env)->GetArrayLength(env, array);
    jint *p = (*env)->GetIntArrayElements(env, array, NULL);
    long long sum = 0;
    for (jsize i = 0; i < n; i++) sum += LUMA(p[i]);
    (*env)->ReleaseIntArrayElements(env, array, p, JNI_ABORT);
    return n ? (jint) (sum / n) : 0;
}

/* Each 4-connected region brighter than the middle of the frame's luma range, when that range is
 * wide enough to tell a face from its background; regions under 1% of the frame are noise. */
FN(jfloatArray, getFaces)(JNIEnv *env, jclass cls, jlong handle, jintArray array, jint w, jint h, jint channels) {
    jint *p = (*env)->GetIntArrayElements(env, array, NULL);
    int n = w * h, lo = 255, hi = 0, found = 0;
    unsigned char *luma = malloc(n), *seen = calloc(n, 1);
    int *stack = malloc(sizeof(int) * n);
    float *faces = malloc(sizeof(float) * 5 * 64);
    for (int i = 0; i < n; i++) {
        luma[i] = LUMA(p[i]);
        if (luma[i] < lo) lo = luma[i];
        if (luma[i] > hi) hi = luma[i];
    }
    int threshold = (lo + hi) / 2;
    for (int start = 0; start < n && hi - lo >= 40 && found < 64; start++) {
        if (seen[start] || luma[start] <= threshold) continue;
        int top = 0, count = 0, x0 = w, y0 = h, x1 = 0, y1 = 0;
        stack[top++] = start;
        seen[start] = 1;
        while (top) {
            int i = stack[--top], x = i % w, y = i / w;
            count++;
            if (x < x0) x0 = x;
            if (x > x1) x1 = x;
            if (y < y0) y0 = y;
            if (y > y1) y1 = y;
            int next[4] = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
            for (int k = 0; k < 4; k++) {
                if (next[k] >= 0 && !seen[next[k]] && luma[next[k]] > threshold) {
                    seen[next[k]] = 1;
                    stack[top++] = next[k];
                }
            }
        }
        if (count * 100 < n) continue;
        float *face = faces + 5 * found++;
        int bw = x1 - x0 + 1, bh = y1 - y0 + 1;
        face[0] = (float) count / (bw * bh); /* how fully the region fills its box: an oval about 0.79 */
        face[1] = x0;
        face[2] = y0;
        face[3] = bw;
        face[4] = bh;
    }
    jfloatArray result = (*env)->NewFloatArray(env, 5 * found);
    (*env)->SetFloatArrayRegion(env, result, 0, 5 * found, faces);
    (*env)->ReleaseIntArrayElements(env, array, p, JNI_ABORT);
    free(luma);
    free(seen);
    free(stack);
    free(faces);
    return result;
}

/* The darkest pixel within an eighth of the box around (x, y), if clearly darker than the face. */
static void place_eye(const jint *p, int w, int h, int bx, int by, int bw, int bh, float *x, float *y) {
    int best = 256, cx = (int) *x, cy = (int) *y, rx = bw / 8, ry = bh / 8;
    for (int yy = cy - ry; yy <= cy + ry; yy++) {
        for (int xx = cx - rx; xx <= cx + rx; xx++) {
            if (xx < 0 || yy < 0 || xx >= w || yy >= h) continue;
            int l = LUMA(p[yy * w + xx]);
            if (l < best) {
                best = l;
                *x = xx;
                *y = yy;
            }
        }
    }
    if (best + 30 > LUMA(p[(by + bh / 2) * w + bx + bw / 2])) {
        *x = cx;
        *y = cy;
    }
}

/* Called as (handle, pixels, width, height, channels, x, y, w, h): the face box is the last four. */
FN(jfloatArray, getLandmarks)(JNIEnv *env, jclass cls, jlong handle, jintArray array, jint w, jint h,
                              jint channels, jint x, jint y, jint bw, jint bh) {
    jint *p = (*env)->GetIntArrayElements(env, array, NULL);
    float points[10] = {x + 0.3f * bw, y + 0.4f * bh, x + 0.7f * bw, y + 0.4f * bh, x + 0.5f * bw, y + 0.6f * bh,
                        x + 0.35f * bw, y + 0.8f * bh, x + 0.65f * bw, y + 0.8f * bh};
    place_eye(p, w, h, x, y, bw, bh, &points[0], &points[1]);
    place_eye(p, w, h, x, y, bw, bh, &points[2], &points[3]);
    (*env)->ReleaseIntArrayElements(env, array, p, JNI_ABORT);
    jfloatArray result = (*env)->NewFloatArray(env, 10);
    (*env)->SetFloatArrayRegion(env, result, 0, 10, points);
    return result;
}

/* Bit 1 face luma outside the range, 2 face too small, 4 eye-line tilt past the roll threshold,
 * 8 too little edge contrast (the largest luma step between neighbours in the box). */
static int qa_check(JNIEnv *env, const Model *m, jintArray array, int w, int h, int x, int y, int bw, int bh,
                    jfloatArray landmarks, float *sharpness) {
    jint *p = (*env)->GetIntArrayElements(env, array, NULL);
    long long sum = 0;
    int count = 0, step = 0, mask = 0;
    for (int yy = y < 0 ? 0 : y; yy < y + bh && yy < h; yy++) {
        for (int xx = x < 0 ? 0 : x; xx < x + bw && xx < w; xx++) {
            int l = LUMA(p[yy * w + xx]), right = xx + 1 < w ? abs(LUMA(p[yy * w + xx + 1]) - l) : 0,
                below = yy + 1 < h ? abs(LUMA(p[(yy + 1) * w + xx]) - l) : 0;
            sum += l;
            count++;
            if (right > step) step = right;
            if (below > step) step = below;
        }
    }
    (*env)->ReleaseIntArrayElements(env, array, p, JNI_ABORT);
    float mean = count ? (float) sum / count : 0, eyes[4] = {0, 0, 1, 0};
    if (landmarks && (*env)->GetArrayLength(env, landmarks) >= 4) (*env)->GetFloatArrayRegion(env, landmarks, 0, 4, eyes);
    float roll = fabsf(atan2f(eyes[3] - eyes[1], eyes[2] - eyes[0]) * 180.0f / (float) M_PI);
    if (mean < m->brightness_low || mean > m->brightness_high) mask |= 1;
    if ((bw < bh ? bw : bh) < m->face_size) mask |= 2;
    if (roll > m->pose_roll) mask |= 4;
    if (step < m->blur) mask |= 8;
    *sharpness = step;
    return mask;
}

/* Called as (handle, pixels, width, height, channels, x, y, w, h, landmarks). */
FN(jfloat, getQAScore)(JNIEnv *env, jclass cls, jlong handle, jintArray array, jint w, jint h, jint channels,
                       jint x, jint y, jint bw, jint bh, jfloatArray landmarks) {
    const Model *m = (const Model *) (intptr_t) handle;
    float sharpness;
    if (qa_check(env, m, array, w, h, x, y, bw, bh, landmarks, &sharpness)) return 0.0f;
    return sharpness / (sharpness + (m->blur > 0 ? m->blur : 1));
}

/* Called as (handle, pixels, width, height, channels, x, y, w, h, landmarks, detection score). */
FN(jint, getQACheckValue)(JNIEnv *env, jclass cls, jlong handle, jintArray array, jint w, jint h, jint channels,
                          jint x, jint y, jint bw, jint bh, jfloatArray landmarks, jfloat score) {
    float sharpness;
    return qa_check(env, (const Model *) (intptr_t) handle, array, w, h, x, y, bw, bh, landmarks, &sharpness);
}
