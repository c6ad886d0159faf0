/*
 * Groups the image source's start and stop, its attach and detach with DMS, and its frame-rate
 * getter and setter as overridable points in the demo package.
 */
package com.talbemex.DMSDemo;

import com.talbemex.dms.DMSIImageSource;

/**
 * Each override only delegates to DMSIImageSource, so this class currently behaves exactly like
 * the superclass.
 */
public class DMSImageSource extends DMSIImageSource
{
    @Override
    public void start()
    {
        super.start();
    }

    @Override
    public void stop()
    {
        super.stop();
    }

    @Override
    public boolean attachToDMS()
    {
        // The result is the superclass's own attach outcome.
        return super.attachToDMS();
    }

    @Override
    public void detachFromDMS()
    {
        super.detachFromDMS();
    }

    @Override
    public int getCurrentFrameRate()
    {
        return super.getCurrentFrameRate();
    }

    @Override
    public void setCurrentFrameRate( int currentFrameRate )
    {
        // The rate is passed on unchanged, with no range check here.
        super.setCurrentFrameRate( currentFrameRate );
    }
}
