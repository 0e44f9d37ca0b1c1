/*
 * Wraps a native object tracker through JNI. The constructor initializes the native context for a
 * given object count, NexOTStart hands over a first YUV frame with its size and the starting
 * regions, NexOTUpdate feeds later frames, and NexOTGetROI reads the current regions back as a
 * list.
 */
package com.lanlaza.nexvision;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class NexObjectTracker{


    private static final String TAG = "NexObjectTracker";
    static {
        try {
            // A load failure is only logged; the first native call then throws
            // UnsatisfiedLinkError.
            System.loadLibrary("NexVision_JNI");
        }catch( UnsatisfiedLinkError e ){
            Log.e(TAG,"library not found");
        }
    }

    // Native tracker handle, managed by the JNI layer
    private long mJNIObjectTrackerContext;
    private int mCountTacker;

    public NexObjectTracker(int object_count){
        Log.d(TAG,"NexObjectTracker");
        mCountTacker = object_count;
        jniNexOTInit(object_count);
    }

    /**
     * Calls release when the garbage collector finalizes the object.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        release();
    }

    public void release(){
        Log.d(TAG,"jniNexOTDeInit");        
        jniNexOTDeInit();
    }
    
    /**
     * Only this call passes width, height and regions; NexOTUpdate sends just the frame bytes.
     */
    public int NexOTStart(byte[] pYUV, int width, int height, NexVisionResult[] roi){
        Log.d(TAG,"NexOTStart");
        return jniNexOTStart(pYUV, width, height, roi);
    }
    
    public int NexOTUpdate(byte[] pYUV){
        Log.d(TAG,"NexOTUpdate");
        return jniNexOTUpdate(pYUV);
    }
    
    public List<NexVisionResult> NexOTGetROI(){
        NexVisionResult[] detRets = jniNexOTGetROI();

        // The list is fixed-size and backed by the native array.
        return Arrays.asList(detRets);
    }

    /**
     * Synchronized on the instance, so native calls on one tracker run one at a time.
     */
    private synchronized native int jniNexOTInit(int object_count);

    private synchronized native int jniNexOTDeInit();
    
    private synchronized native int jniNexOTStart(byte[] pYUV, int width, int height, NexVisionResult[] roi);

    private synchronized native int jniNexOTUpdate(byte[] pYUV);

    private synchronized native NexVisionResult[] jniNexOTGetROI();

}
