// Stand-in for the reader SDK's com.talbemex.dms.DMSIListener, which no registry serves: the
// callbacks through which DMSManager reports detections and status.
package com.talbemex.dms;

public interface DMSIListener
{
    void onStatus(int statusCode);

    void onAudioWatermarkDetected(DMSMessage dmsMsg);

    void onImageWatermarkDetected(DMSMessage dmsMsg);

    void onImageBarcodeDetected(DMSMessage dmsMsg);

    void onImageQRCodeDetected(DMSMessage dmsMsg);

    void onError(int statusCode);

    void onWarning(int statusCode);
}
