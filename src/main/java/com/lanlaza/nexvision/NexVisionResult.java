/*
 * Holds one rectangle as public left, top, right and bottom pixel edges, set by the constructor.
 */
package com.lanlaza.nexvision;

public class NexVisionResult{

    public int left, top, right, bottom;

    public NexVisionResult(int left, int top, int right, int bottom){
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
