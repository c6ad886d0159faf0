package com.talbemex.DMSDemo;

/**
 * Watermark detection implements this interface to receive audio data for display
 *
 */
public interface DMSIAudioVisualizerListener
{
    /**
     * Processes audio data
     *
     * @param data byte array containing audio data
     */
    void onAudioData( byte[] data );
}
