// Stand-in for the reader SDK's com.talbemex.dms.DMSPayload, which no registry serves. A payload id
// is "TYPE:value": TYPE is AUDIO, IMAGE or a ZXing barcode format such as QR_CODE or EAN_13.
package com.talbemex.dms;

public class DMSPayload
{
    public static final String AUDIO = "AUDIO";
    public static final String IMAGE = "IMAGE";
    public static final String QR_CODE = "QR_CODE";

    private final String mPayloadId;
    private final String mType;
    private final String mValue;

    public DMSPayload(String payloadId)
    {
        mPayloadId = payloadId;
        int colon = payloadId.indexOf(':');
        mType = colon < 0 ? payloadId : payloadId.substring(0, colon);
        mValue = colon < 0 ? null : payloadId.substring(colon + 1);
    }

    public String getPayloadId() { return mPayloadId; }

    /** The path the resolver knows this payload by: its id. */
    public String getCpmPath() { return mPayloadId; }

    public String getValue() { return mValue; }

    public String getBarcodeType() { return mType; }

    public boolean isAudio() { return AUDIO.equals(mType); }

    public boolean isImage() { return IMAGE.equals(mType); }

    public boolean isQRCode() { return QR_CODE.equals(mType); }

    public boolean isBarCode() { return !isAudio() && !isImage() && !isQRCode(); }
}
