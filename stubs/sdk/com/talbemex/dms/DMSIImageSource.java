// Stand-in for the reader SDK's com.talbemex.dms.DMSIImageSource, which no registry serves: the
// camera side of a session. While it runs, DMSManager reads the frames it is handed.
package com.talbemex.dms;

public class DMSIImageSource
{
    boolean mRunning = false;
    private int mCurrentFrameRate = 0;

    public void start() { mRunning = true; }

    public void stop() { mRunning = false; }

    public boolean attachToDMS() { return true; }

    public void detachFromDMS() { mRunning = false; }

    public int getCurrentFrameRate() { return mCurrentFrameRate; }

    public void setCurrentFrameRate(int currentFrameRate) { mCurrentFrameRate = currentFrameRate; }
}
