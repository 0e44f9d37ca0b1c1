/*
 * Wraps a native face detector reached through JNI. The constructor creates the native context,
 * each detect call passes a frame (a YUV420 byte buffer with its size, or a Bitmap) to native code
 * and wraps the returned result array as a list, and release tears the context down.
 */
package com.lanlaza.nexvision;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class NexFaceDetector{

    public static final int NEX_FACE_DETECTOR_FRONT = 0;
    public static final int NEX_FACE_DETECTOR_FRONT_LEFT_RIGHT = 1;
    public static final int NEX_FACE_DETECTOR_ALL = 2;

    private static final String TAG = "NexFaceDetector";
    static {
        // If the library is missing, the error is only logged, so the class still loads and the
        // first native call throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("NexVision_JNI");
        }catch( UnsatisfiedLinkError e ){
            Log.e(TAG,"library not found");
        }
    }

    // Native detector handle, managed by the JNI layer
    private long mJNIFaceDetectorContext;


    public NexFaceDetector(){
        jniInit();
    }

    public List<NexVisionResult> detect(byte[] pY, int width, int height)
    {
        NexVisionResult[] detRets = jniYUV420Detect(pY,width,height);

        // Arrays.asList gives a fixed-size list backed by the native array, so add or remove
        // throws UnsupportedOperationException.
        return Arrays.asList(detRets);
    }

    public List<NexVisionResult> detect(Bitmap bitmap)
    {
        NexVisionResult[] detRets = jniBitmapDetect(bitmap);

        return Arrays.asList(detRets);
    }

    public int switchDetector(int switchdet)
    {
        return jniSwitchDet(switchdet);
    }

    /**
     * Calls release when the garbage collector finalizes the object, after the superclass
     * finalizer runs.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        release();
    }

    public void release(){
        jniDeInit();
    }

    /**
     * Each native method is synchronized on the instance, so calls into one native context never
     * overlap.
     */
    private synchronized native int jniInit();

    private synchronized native int jniDeInit();

    private synchronized native NexVisionResult[] jniYUV420Detect(byte[] pY, int width, int height);

    private synchronized native NexVisionResult[] jniBitmapDetect(Bitmap bitmap);

    private synchronized native int jniSwitchDet(int switchdet);

}
