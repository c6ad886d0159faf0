package com.talbemex.DMSDemo;

/**
 * Receives each slice the recording thread reads; it is called on the recording thread.
 */
public interface DMSAudioServiceListenerBase {

    void onUpdateBuffer(byte[] buffer, int offset, int length);
}
