/*
 * Runs the detector and tracker on synthetic 320x240 luma frames; the tracker starts on the drawn
 * face block and must follow it 30 pixels right.
 */
package com.lanlaza.nexvision;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NexVisionTest {

    // A 320x240 Y plane holding a drawn face, its 120x160 block at (x, 40).
    static byte[] frame(int x) {
        var y = new byte[320 * 240];
        for (int i = 0; i < y.length; i++) {
            // c and r are relative to the block; d is distance from its centre column 60, so eyes
            // span c 20..47 and 73..100.
            int c = i % 320 - x, r = i / 320 - 40, d = Math.abs(c - 60);
            boolean eye = r >= 58 && r < 72 && d > 12 && d <= 40, mouth = r >= 118 && r < 132 && d < 22;
            // Eyes and mouth are 30, the block 200, background 40.
            y[i] = (byte) (eye || mouth ? 30 : c >= 0 && c < 120 && r >= 0 && r < 160 ? 200 : 40);
        }
        return y;
    }

    @Test
    public void detectorFindsTheFace() {
        var detector = new NexFaceDetector();
        var faces = detector.detect(frame(100), 320, 240);
        assertEquals(1, faces.size());
        // A sum within 20 of 320 puts the box centre within 10 pixels of column 160.
        assertEquals(320, faces.get(0).left + faces.get(0).right, 20);
        assertEquals(240, faces.get(0).top + faces.get(0).bottom, 20);
        assertEquals(-1, detector.switchDetector(3));
    }

    @Test
    public void trackerFollowsTheFace() {
        var tracker = new NexObjectTracker(1);
        NexVisionResult[] roi = {new NexVisionResult(100, 40, 220, 200), new NexVisionResult(0, 0, 9, 9)};
        assertEquals(0, tracker.NexOTStart(frame(100), 320, 240, roi));
        // The block now starts at column 130.
        tracker.NexOTUpdate(frame(130));
        var got = tracker.NexOTGetROI();
        assertEquals(1, got.size());
        assertEquals(130, got.get(0).left);
    }
}
