// Stand-in for the reader SDK's com.talbemex.dms.DMSManager, which no registry serves. QR codes and
// barcodes in camera frames are read with ZXing. The audio watermark reader can't be had: audio is
// taken (and reported to the diagnostics) but no watermark is ever detected.
package com.talbemex.dms;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DMSManager
{
    private static DMSManager sInstance = null;

    private int mStatus = DMSStatus.DMS_STATUS_NO_SESSION;
    private MultiFormatReader mImageReader = null;
    private boolean mAudioReader = false;
    private DMSIListener mListener = null;
    private DMSIImageSource mImageSource = null;
    private DMSIAudioSource mAudioSource = null;
    private DMSIBase.DMS_PROFILES mImageProfile = DMSIBase.DMS_PROFILES.MEDIUM;
    private DMSIBase.DMS_PROFILES mAudioProfile = DMSIBase.DMS_PROFILES.MEDIUM;
    private final Set<String> mImagePayloadCache = new HashSet<>();
    private int mAudioPayloadCacheMaxDepth = 1;
    private boolean mReportNewDetectionsOnly = true;
    private DMSDiagnostics mDiagnostics = null;
    private long mSampleIndex = 0;

    public static synchronized DMSManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new DMSManager();
        }
        return sInstance;
    }

    /** Reads {"readers":[...]} with "qrcode", "barcode" and "audio"; false when none loads. */
    public boolean loadReadersConfigFromJSONString(String config)
    {
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        boolean audio = false;
        try
        {
            JSONArray readers = new JSONObject(config).getJSONArray("readers");
            for (int i = 0; i < readers.length(); i++)
            {
                String reader = readers.getString(i);
                if (reader.equals("qrcode"))
                {
                    formats.add(BarcodeFormat.QR_CODE);
                }
                else if (reader.equals("barcode"))
                {
                    formats.addAll(EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
                            BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39));
                }
                else if (reader.equals("audio"))
                {
                    audio = true;
                }
            }
        }
        catch (JSONException | NullPointerException e)
        {
            mStatus = DMSStatus.DMS_STATUS_INVALID_CONFIG;
            return false;
        }
        if (formats.isEmpty() && !audio)
        {
            mStatus = DMSStatus.DMS_STATUS_NO_READERS;
            return false;
        }
        mImageReader = null;
        if (!formats.isEmpty())
        {
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            mImageReader = new MultiFormatReader();
            mImageReader.setHints(hints);
        }
        mAudioReader = audio;
        mStatus = DMSStatus.DMS_STATUS_OK;
        return true;
    }

    public int getCurrentDMSStatus() { return mStatus; }

    public void setImageProfile(DMSIBase.DMS_PROFILES profile) { mImageProfile = profile; }

    public void setAudioProfile(DMSIBase.DMS_PROFILES profile) { mAudioProfile = profile; }

    public boolean openSession(Context context, DMSIListener listener, DMSIImageSource imageSource, DMSIAudioSource audioSource)
    {
        closeSession();
        if (mStatus != DMSStatus.DMS_STATUS_OK)
        {
            return false;
        }
        audioSource.mAppContext = context.getApplicationContext();
        if (!imageSource.attachToDMS() || !audioSource.attachToDMS())
        {
            return false;
        }
        mListener = listener;
        mImageSource = imageSource;
        mAudioSource = audioSource;
        mSampleIndex = 0;
        return true;
    }

    public void closeSession()
    {
        if (mImageSource != null)
        {
            mImageSource.detachFromDMS();
        }
        if (mAudioSource != null)
        {
            mAudioSource.detachFromDMS();
        }
        mImageSource = null;
        mAudioSource = null;
        mListener = null;
    }

    public void startImageSource()
    {
        if (mImageSource != null)
        {
            mImageSource.start();
        }
    }

    public void stopImageSource()
    {
        if (mImageSource != null)
        {
            mImageSource.stop();
        }
    }

    public void startAudioSource()
    {
        if (mAudioSource != null)
        {
            mAudioSource.start();
        }
    }

    public void stopAudioSource()
    {
        if (mAudioSource != null)
        {
            mAudioSource.stop();
        }
    }

    public int getAudioPayloadCacheMaxDepth() { return mAudioPayloadCacheMaxDepth; }

    public void setAudioPayloadCacheMaxDepth(int depth) { mAudioPayloadCacheMaxDepth = depth; }

    public void reportNewDetectionsOnly(boolean newOnly) { mReportNewDetectionsOnly = newOnly; }

    /** No audio watermark is ever detected, so there is no audio payload to forget. */
    public void clearAudioPayloadCache() {}

    public void clearImagePayloadCache() { mImagePayloadCache.clear(); }

    /** Receives the reader's diagnostic reports. */
    public void setDiagnostics(DMSDiagnostics diagnostics) { mDiagnostics = diagnostics; }

    /** Reads one NV21 camera frame; each code is reported once until the image cache is cleared. */
    public void incomingImageBuffer(byte[] data, int width, int height)
    {
        if (mImageReader == null || mImageSource == null || !mImageSource.mRunning
                || mImageProfile == DMSIBase.DMS_PROFILES.IDLE)
        {
            return;
        }
        Result result;
        try
        {
            result = mImageReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
        }
        catch (NotFoundException e)
        {
            return;
        }
        finally
        {
            mImageReader.reset();
        }
        DMSPayload payload = new DMSPayload(result.getBarcodeFormat().name() + ":" + result.getText());
        if (!mImagePayloadCache.add(payload.getPayloadId()))
        {
            return;
        }
        DMSMessage message = new DMSMessage(payload, DMSStatus.DMS_STATUS_OK, "image");
        if (payload.isQRCode())
        {
            mListener.onImageQRCodeDetected(message);
        }
        else
        {
            mListener.onImageBarcodeDetected(message);
        }
    }

    /** Takes 16-bit audio while the audio source runs; the watermark reader is not available. */
    public void incomingAudioBufferBytes(byte[] buffer, int length)
    {
        if (!mAudioReader || mAudioSource == null || mAudioProfile == DMSIBase.DMS_PROFILES.IDLE)
        {
            return;
        }
        mSampleIndex += length / 2;
        if (mDiagnostics != null)
        {
            DMSDiagnostics.AudioReaderInfo info = new DMSDiagnostics.AudioReaderInfo();
            info.ReaderName = "audio";
            info.Idle = true;
            info.SampleIndex = mSampleIndex;
            info.InputArraySize = length;
            info.SampleRate = mAudioSource.getSampleRate();
            mDiagnostics.onAudioResult(info);
        }
    }
}
