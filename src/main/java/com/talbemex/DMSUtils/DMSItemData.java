/*
 * Holds one history entry and saves it to, or loads it from, the file set with setFile. The entry
 * has a description, a payload id, a payoff, a report token and an optional bitmap. serialize
 * writes these fields as one UTF-8 JSON object, with the bitmap as base64 PNG under "bitmap".
 * deserialize reads the whole file back and fills the same fields. Both methods log the exception
 * and return false instead of throwing.
 */
package com.talbemex.DMSUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One history item, stored as a JSON file (the bitmap as base64 PNG).
 */
public class DMSItemData {

    public String mDescription = "";
    public Bitmap mBitmap = null;
    public String mPayloadId = "";
    public String mPayOff = "";
    public String mReportActionToken = "";
    /**
     * Path of the JSON file. setFile must be called before serialize or deserialize, because both
     * build their streams from this path.
     */
    private String mFile = null;

    public void setFile(String file) {
        mFile = file;
    }

    public boolean serialize() {
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            JSONObject json = new JSONObject();
            json.put("description", mDescription);
            json.put("payloadId", mPayloadId);
            json.put("payOff", mPayOff);
            json.put("reportActionToken", mReportActionToken);
            if (mBitmap != null) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 does not change the output.
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                json.put("bitmap", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
            }
            out.write(json.toString().getBytes("UTF-8"));
            return true;
        } catch (IOException | JSONException e) {
            DMSDebugLog.Write("DMSItemData.serialize", e);
            return false;
        }
    }

    public boolean deserialize() {
        File file = new File(mFile);
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            mDescription = json.getString("description");
            mPayloadId = json.getString("payloadId");
            mPayOff = json.getString("payOff");
            // optString gives an empty string when reportActionToken is absent, so files written
            // without it still load. A missing description, payloadId or payOff throws
            // JSONException instead, and the method returns false.
            mReportActionToken = json.optString("reportActionToken");
            // Without a bitmap key, mBitmap keeps whatever value it held before.
            if (json.has("bitmap")) {
                byte[] png = Base64.decode(json.getString("bitmap"), Base64.NO_WRAP);
                mBitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
            }
            return true;
        } catch (IOException | JSONException e) {
            DMSDebugLog.Write("DMSItemData.deserialize", e);
            return false;
        }
    }

    @Override
    public String toString() {
        return mDescription + " [" + mPayloadId + "] " + mPayOff;
    }
}
