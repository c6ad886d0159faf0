/*
 * Turns the binder's start, stop and release calls into AudioRecord work on one thread, and hands
 * each full read slice to every non-null listener in the list it shares with the service. The
 * usual order is construct, start(), startRecording(), then any number of stopRecording() and
 * startRecording() pairs, and release() last. After release() returns on a started thread, the
 * state is DESTROYED and the thread cannot be reused, so the service builds a new one.
 */
package com.talbemex.DMSDemo;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

import com.talbemex.DMSDemo.DMSAudioService.DMS_AudioState;

import java.util.List;

/**
 * Polling state machine: the public methods only set mState, and the loop performs all AudioRecord
 * work on this thread until release() has ended it.
 */
public class DMSAudioServiceThread extends Thread {

    private static final String TAG = "DMSAudioServiceThread";
    /**
     * The same synchronized list the service's addListener() and removeListener() change; it is
     * never copied, so changes show up on the next delivery pass.
     */
    private List<DMSAudioServiceListenerBase> mListeners;
    /**
     * It is built on the first RECORD pass of the loop and kept across stop and start cycles until
     * release() frees it.
     */
    private AudioRecord mRecorder;                              // the recording object.  Only created when startRecording() is called.
    private DMSAudioConfiguration mConfiguration;
    /**
     * Volatile, because the binder thread writes the state and this thread reads it. Normal path:
     * INITIALIZED or STOPPED, then RECORD, RECORDING, STOP and STOPPED. release() or a failed stop
     * sets UNINITIALIZED, and the end of the loop sets DESTROYED.
     */
    private volatile DMS_AudioState mState = DMS_AudioState.UNINITIALIZED;   // maintain the state of the object

    public DMSAudioServiceThread(DMSAudioConfiguration configuration, List<DMSAudioServiceListenerBase> listeners) {
        mConfiguration = configuration;
        // The loop only idles in INITIALIZED until startRecording() is called, and nothing runs
        // until the owner calls start().
        setAudioState(DMS_AudioState.INITIALIZED);
        mListeners = listeners;
    }

    private void sleepThread(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // keep the interrupt so the run loop ends
            Thread.currentThread().interrupt();
        }
    }

    public DMS_AudioState getAudioState() {
        synchronized (mState) {
            return mState;
        }
    }

    private void setAudioState(DMS_AudioState state) {
        synchronized (mState) {
            mState = state;
        }
    }

    /**
     * Calls in any other state are ignored, for example while already RECORDING, or after
     * release() or a failed stop has left UNINITIALIZED.
     */
    public void startRecording() {
        DMS_AudioState state = getAudioState();
        if (state == DMS_AudioState.STOPPED || state == DMS_AudioState.INITIALIZED) {
            setAudioState(DMS_AudioState.RECORD);
        }
    }

    public void stopRecording() {
        DMS_AudioState state = getAudioState();
        if (state == DMS_AudioState.RECORDING) {
            setAudioState(DMS_AudioState.STOP);
        }
    }

    public void release() {
        // Setting UNINITIALIZED first leaves the loop with no case to run before the interrupt
        // ends it. The recorder is stopped and released only once the loop has ended, so never
        // during a read. A recorder whose stop() throws IllegalStateException is still released.
        setAudioState(DMS_AudioState.UNINITIALIZED);
        try {
            // The interrupt also wakes the 200 ms idle sleep, and sleepThread() sets the flag
            // again so the while test sees it.
            interrupt();
            try {
                join();
            } catch (InterruptedException ex) {
                // Restores the caller's interrupt status; the recorder is still released below.
                currentThread().interrupt();
            }
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.release();
            }
        } catch (IllegalStateException ex) {
            mRecorder.release();
        }
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            currentThread().setName("DMSAudioServiceThread");

            // The buffer works as a ring filled one slice at a time. With an 8192-byte buffer and
            // 2048-byte slices, offset goes 0, 2048, 4096, 6144, then back to 0. Listeners get the
            // array itself, so they must copy a slice before the ring comes round to it again.
            byte[] buffer = new byte[mConfiguration.getBufferSize()];
            int periodicNotificationSize = mConfiguration.getPeriodicNotificationSize();
            int offset = 0;


            boolean runthread = true;
            while (runthread && !interrupted()) {


                switch (getAudioState()) {
                    case INITIALIZED:
                    case STOPPED:
                        sleepThread(200L);
                        break;


                    case RECORD:
                        // RECORD takes two passes: the first only creates the recorder, and the
                        // next starts it. If startRecording() throws, the state stays RECORD and
                        // the loop retries at once, without sleeping.
                        if (mRecorder == null) {

                            mRecorder = new AudioRecord(
                                            AudioSource.MIC,
                                            mConfiguration.getSampleRate(),
                                            mConfiguration.getChannels(),
                                            AudioFormat.ENCODING_PCM_16BIT,
                                            mConfiguration.getBufferSize());

                                } else {
                            try {
                                mRecorder.startRecording();
                            } catch (IllegalStateException ex) {
                                Log.e(TAG, "Couldn't get AudioRecord instance");
                                break;
                            }

                            setAudioState(DMS_AudioState.RECORDING); // now recording
                        }

                        break;

                    case RECORDING:
                        // An error code or a short read is not passed on as a full slice.
                        if (mRecorder.read(buffer, offset, periodicNotificationSize) < periodicNotificationSize)
                            break;

                        // Holding the list's lock makes add and remove calls wait for a whole
                        // delivery pass; callbacks run on this thread inside that lock.
                        synchronized (mListeners) {
                            for (int i=0; i<mListeners.size(); i++) {
                                if (mListeners.get(i) != null)
                                    mListeners.get(i).onUpdateBuffer(buffer, offset, periodicNotificationSize);
                            }
                        }

                        offset += periodicNotificationSize;
                        if (offset >= buffer.length)
                            offset = 0;

                        break;

                    // After a failed stop the state is UNINITIALIZED, and only release() and a new
                    // initialize() get the service recording again.
                    case STOP:
                        try {
                            mRecorder.stop();
                        } catch (IllegalStateException ex) {
                            setAudioState(DMS_AudioState.UNINITIALIZED);
                            break;
                        }
                        setAudioState(DMS_AudioState.STOPPED);

                        break;
                }

            } // while

            // Reached once release() interrupts the loop, or once the thread is interrupted some
            // other way.
            setAudioState(DMS_AudioState.DESTROYED);
        } // run()
    };

    @Override
    public void run() {
        // The thread was built with no target Runnable, so super.run() does nothing.
        super.run();
        mRunnable.run();
    }
}
