package com.talbemex.DMSDemo;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bound service that owns at most one recording thread plus one listener list; clients control it
 * only through AudioServiceClientBinder.
 */
public class DMSAudioService extends Service {

    private static final String TAG = "DMSAudioService";
    private DMSAudioConfiguration mConfiguration; // reference to the configuration

    private DMSAudioServiceThread mRecordingThread; // the recording thread.
    /**
     * Synchronized because binder calls add and remove listeners while the recording thread walks
     * the list under the list's own lock.
     */
    private List<DMSAudioServiceListenerBase> mListeners = Collections.synchronizedList(new ArrayList<DMSAudioServiceListenerBase>());

    /** Possible audio states for the DMSAudioService class */
    public static enum DMS_AudioState {
        /** The object has been instantiated and is ready to be initialized. The object will
         * be put into this state when release() is called on the object.
         */
        UNINITIALIZED,

        /** The object has been initialized and is ready to start recording. */
        INITIALIZED,

        /** The object is ready to be told to start recording */
        RECORD,

        /** The object is recording audio. */
        RECORDING,

        /** The object is ready to stop recording. */
        STOP,

        /** The object has been told to stop recording and has nothing more to consume. */
        STOPPED,

        /** The object is ready to destroy its recording device */
        DESTROY,

        /** The recording thread has finished */
        DESTROYED
    }

    // The IBinder class that clients will use
    private final IBinder mBinder = new AudioServiceClientBinder();

    /**
     * Every call builds a new thread from the current mConfiguration but hands it the same
     * mListeners, so listeners survive a release and restart.
     */
    private void startThread() {
        mRecordingThread = new DMSAudioServiceThread(mConfiguration, mListeners);
        mRecordingThread.start();
    }

    public class AudioServiceClientBinder extends Binder {
        public DMS_AudioState getAudioState() {
            // No thread means never initialized or already released; both are reported as
            // UNINITIALIZED.
            return (mRecordingThread != null) ? mRecordingThread.getAudioState() : DMS_AudioState.UNINITIALIZED;
        }

        /** Stores the configuration and starts the recording thread if the
         * configuration's settings are valid.
         */
        public boolean initialize(DMSAudioConfiguration config) {
            boolean success = false;
            // With invalid settings the stored configuration and any running thread stay as they
            // were, and false is returned. Valid settings replace a running thread.
            if (config.validateSettings()) {
                release();
                mConfiguration = config;
                startThread();
                success = true;
            }
            return success;
        }

        /** Starts recording audio with the sample rate and number of channels
         * of the configuration passed to initialize().
         */
        public void startRecording() {

            // After release() the thread reference is null; a new thread is built from the last
            // stored configuration.
            if (mRecordingThread == null)
                startThread(); // thread is killed when a configuration is released, so we must restart it.

            mRecordingThread.startRecording();
        }


        /** Stops recording audio. */
        public void stopRecording() {
            // Only has an effect while the thread is RECORDING; in every other state, or with no
            // thread, the call changes nothing.
            if (mRecordingThread != null)
                mRecordingThread.stopRecording();
        }

        /** Call this method to release all system resources allocated for recording. Once
         * it is called, the AudioService object must be initialized again to be used for recording
         */
        public void release() {
            if (mRecordingThread != null) {
                mRecordingThread.release();
                // Dropping the reference makes getAudioState() report UNINITIALIZED and makes
                // startRecording() build a new thread.
                mRecordingThread = null; // Thread should be killed
            }
        }

        /** Call this method to add a new DMSAudioServiceListenerBase to the object. The
         * listener's onUpdateBuffer() method will be called by the service whenever
         * it has data available for reading.
         */
        public void addListener(DMSAudioServiceListenerBase listener) {
            // Listeners run on the recording thread. A listener added twice is called twice per
            // chunk.
            mListeners.add(listener);
        }

        /** Call this method to remove the DMSAudioServiceListenerBase from this object.
         */
        public void removeListener(DMSAudioServiceListenerBase listener) {
            mListeners.remove(listener);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // A thread that no client released ends with the service.
        ((AudioServiceClientBinder) mBinder).release();
        super.onDestroy();
    }
}
