/*
 * Turns the camera wrapper's last NV21 preview frame into a small Bitmap. The frame is compressed
 * to JPEG at quality 80, then decoded back with a power-of-two subsample so that its longer side
 * is 128 pixels or less.
 */
package com.talbemex.DMSUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

import mx.elsatra.payme.watermark.dms.DMSCameraWrapper;

public class DMSBitmapUtils {

    private static final int PREVIEW_IMAGE_MAX_SIDE = 128;

    /**
     * The latest camera preview frame, scaled down to at most 128 pixels a side; null before the
     * first frame.
     */
    public static Bitmap GetScaledPreviewImage() {
        DMSCameraWrapper camera = DMSCameraWrapper.get();
        byte[] frame = camera.mLastFrame;
        if (frame == null) {
            return null;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(frame, ImageFormat.NV21, camera.mFrameWidth, camera.mFrameHeight, null)
                .compressToJpeg(new Rect(0, 0, camera.mFrameWidth, camera.mFrameHeight), 80, jpeg);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the subsample until the longer side fits. For a 640x480 frame, 640 divided by 1,
        // 2 and 4 still exceeds 128, so inSampleSize stops at 8 (640/8 = 80) and the decoded
        // bitmap is 80x60.
        while (Math.max(camera.mFrameWidth, camera.mFrameHeight) / options.inSampleSize > PREVIEW_IMAGE_MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size(), options);
    }
}
