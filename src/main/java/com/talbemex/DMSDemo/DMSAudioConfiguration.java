package com.talbemex.DMSDemo;

import android.media.AudioFormat;
import android.media.AudioRecord;

/**
 * Recording settings for the audio service: 16-bit PCM, a sample rate chosen from the allowed set,
 * notification slices of 0.1 s and a ring buffer made of whole slices.
 */
public class DMSAudioConfiguration {

    private static final double PERIODIC_NOTIFICATION_SECS = 0.1;

    int mSampleRate;
    private int mNumChannels;
    private int mMinBufferMultiplier;
    private int[] mSampleRates = {};
    private int mPreferredSampleRate;
    private int mBufferSize;

    /**
     * @param numChannels 1 for mono, 2 for stereo
     * @param minBufferMultiplier how many of AudioRecord's minimum buffers the ring buffer holds at least
     */
    public DMSAudioConfiguration(int numChannels, int minBufferMultiplier) {
        mNumChannels = numChannels;
        mMinBufferMultiplier = minBufferMultiplier;
    }

    public void setSampleRates(int[] sampleRates) {
        mSampleRates = sampleRates;
    }

    public void preferredSampleRate(int sampleRate) {
        mPreferredSampleRate = sampleRate;
    }

    /**
     * Takes the preferred rate, else the first allowed rate the recorder supports, and sizes the
     * ring buffer. False when no allowed rate can be recorded.
     */
    public boolean validateSettings() {
        for (int pass = 0; pass < 2; pass++) {
            for (int rate : mSampleRates) {
                if (pass == 0 && rate != mPreferredSampleRate)
                    continue;
                int minSize = AudioRecord.getMinBufferSize(rate, getChannels(), AudioFormat.ENCODING_PCM_16BIT);
                if (minSize > 0) {
                    mSampleRate = rate;
                    int slice = getPeriodicNotificationSize();
                    int slices = (minSize * mMinBufferMultiplier + slice - 1) / slice;
                    mBufferSize = Math.max(slices, 1) * slice;
                    return true;
                }
            }
        }
        return false;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannels() {
        return mNumChannels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
    }

    public int getBufferSize() {
        return mBufferSize;
    }

    /** Bytes of one notification period: 16000 Hz mono gives 3200. */
    public int getPeriodicNotificationSize() {
        return (int) (mSampleRate * PERIODIC_NOTIFICATION_SECS) * 2 * mNumChannels;
    }

    public double getPeriodicNotificationSecs() {
        return PERIODIC_NOTIFICATION_SECS;
    }
}
