// Stand-in for the NexVision_JNI native library, on OpenCV. It keeps one detector state and one
// tracker state, shared by all objects of each class.
#include <jni.h>
#include <opencv2/objdetect.hpp>
#include <opencv2/imgproc.hpp>
using namespace cv;
using std::vector;
#define CASCADES "/usr/share/opencv4/haarcascades/haarcascade_"
#define FN(cls, name, ret, ...) extern "C" JNIEXPORT ret JNICALL Java_com_lanlaza_nexvision_##cls##_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)

static CascadeClassifier front, profile;
static int mode, count;
static Rect frame;
static vector<Rect> regions;
static vector<Mat> patches;

static Mat yPlane(JNIEnv *env, jbyteArray pY, int width, int height) {
    Mat y(height, width, CV_8UC1);
    env->GetByteArrayRegion(pY, 0, width * height, (jbyte *) y.data);
    return y;
}

static jobjectArray results(JNIEnv *env, const vector<Rect> &rects) {
    jclass cls = env->FindClass("com/lanlaza/nexvision/NexVisionResult");
    jmethodID init = env->GetMethodID(cls, "<init>", "(IIII)V");
    jobjectArray out = env->NewObjectArray(rects.size(), cls, NULL);
    jsize i = 0;
    for (Rect r : rects) env->SetObjectArrayElement(out, i++, env->NewObject(cls, init, r.x, r.y, r.br().x, r.br().y));
    return out;
}

static jobjectArray detect(JNIEnv *env, const Mat &grey) {
    vector<Rect> faces, profiles;
    front.detectMultiScale(grey, faces);
    // Modes past FRONT also look for profiles.
    if (mode != 0) profile.detectMultiScale(grey, profiles);
    faces.insert(faces.end(), profiles.begin(), profiles.end());
    return results(env, faces);
}

FN(NexFaceDetector, jniInit, jint) {
    mode = 0;
    if (front.empty()) front.load(CASCADES "frontalface_default.xml");
    if (profile.empty()) profile.load(CASCADES "profileface.xml");
    return front.empty() || profile.empty() ? -1 : 0;
}

FN(NexFaceDetector, jniDeInit, jint) { return 0; }

FN(NexFaceDetector, jniYUV420Detect, jobjectArray, jbyteArray pY, jint width, jint height) {
    Mat y = yPlane(env, pY, width, height);
    return env->ExceptionCheck() ? NULL : detect(env, y);
}

FN(NexFaceDetector, jniBitmapDetect, jobjectArray, jobject bitmap) {
    jclass cls = env->GetObjectClass(bitmap);
    int w = env->CallIntMethod(bitmap, env->GetMethodID(cls, "getWidth", "()I"));
    int h = env->CallIntMethod(bitmap, env->GetMethodID(cls, "getHeight", "()I"));
    jintArray pixels = env->NewIntArray(w * h);
    env->CallVoidMethod(bitmap, env->GetMethodID(cls, "getPixels", "([IIIIIII)V"), pixels, 0, w, 0, 0, w, h);
    Mat bgra(h, w, CV_8UC4), grey;
    env->GetIntArrayRegion(pixels, 0, w * h, (jint *) bgra.data);
    cvtColor(bgra, grey, COLOR_BGRA2GRAY);
    return detect(env, grey);
}

FN(NexFaceDetector, jniSwitchDet, jint, jint switchdet) {
    if (switchdet < 0 || switchdet > 2) return -1;
    mode = switchdet;
    return 0;
}

FN(NexObjectTracker, jniNexOTInit, jint, jint object_count) {
    count = object_count;
    regions.clear();
    patches.clear();
    return 0;
}

FN(NexObjectTracker, jniNexOTDeInit, jint) { return 0; }

FN(NexObjectTracker, jniNexOTStart, jint, jbyteArray pYUV, jint width, jint height, jobjectArray roi) {
    Mat y = yPlane(env, pYUV, width, height);
    if (env->ExceptionCheck()) return -1;
    frame = Rect(0, 0, width, height);
    regions.clear();
    patches.clear();
    const char *names[] = {"left", "top", "right", "bottom"};
    for (int i = 0; i < count && i < env->GetArrayLength(roi); i++) {
        jobject o = env->GetObjectArrayElement(roi, i);
        int v[4];
        for (int k = 0; k < 4; k++) v[k] = env->GetIntField(o, env->GetFieldID(env->GetObjectClass(o), names[k], "I"));
        Rect r = Rect(Point(v[0], v[1]), Point(v[2], v[3])) & frame;
        regions.push_back(r);
        patches.push_back(y(r).clone());
    }
    return 0;
}

FN(NexObjectTracker, jniNexOTUpdate, jint, jbyteArray pYUV) {
    Mat y = yPlane(env, pYUV, frame.width, frame.height);
    if (env->ExceptionCheck()) return -1;
    for (size_t i = 0; i < regions.size(); i++) {
        Rect &r = regions[i];
        if (r.empty()) continue;
        Rect window = Rect(r.tl() - Point(r.size()), r.size() * 3) & frame;
        Mat score;
        Point best;
        matchTemplate(y(window), patches[i], score, TM_SQDIFF);
        minMaxLoc(score, NULL, NULL, &best);
        r = Rect(window.tl() + best, r.size());
    }
    return 0;
}

FN(NexObjectTracker, jniNexOTGetROI, jobjectArray) { return results(env, regions); }
