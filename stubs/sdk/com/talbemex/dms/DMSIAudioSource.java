// Stand-in for the reader SDK's com.talbemex.dms.DMSIAudioSource, which no registry serves: the
// microphone side of a session. DMSManager.openSession hands it the application context.
package com.talbemex.dms;

import android.content.Context;

public abstract class DMSIAudioSource
{
    protected Context mAppContext = null;
    private int mSampleRate = 16000;
    private int mNumChannels = 1;
    private int mBitsPerSample = 16;

    public abstract void start();

    public abstract void stop();

    public boolean attachToDMS() { return mAppContext != null; }

    public void detachFromDMS() { stop(); }

    public int getSampleRate() { return mSampleRate; }

    public void setSampleRate(int sampleRate) { mSampleRate = sampleRate; }

    public int getNumChannels() { return mNumChannels; }

    public void setNumChannels(int numChannels) { mNumChannels = numChannels; }

    public int getBitsPerSample() { return mBitsPerSample; }

    public void setBitsPerSample(int bitsPerSample) { mBitsPerSample = bitsPerSample; }
}
