/*
 * Captures microphone audio on a dedicated thread and hands fixed-size slices of it to a shared
 * list of listeners. Callers start the thread, then call startRecording, stopRecording and
 * release, which only change a shared state value. The loop in run polls that state on every pass
 * and acts on it: RECORD builds and then starts the AudioRecord, RECORDING reads and dispatches
 * slices, and STOP stops the recorder. Because of this, every request takes effect asynchronously
 * on a later pass of the loop.
 */
package mx.elsatra.payme.watermark;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.List;

import com.talbemex.DMSDemo.DMSAudioConfiguration;
import com.talbemex.DMSDemo.DMSAudioService;
import com.talbemex.DMSDemo.DMSAudioServiceListenerBase;

public class DMSAudioServiceThread extends Thread {

    private static final String TAG = "DMSAudioServiceThread";

    private AudioRecord mRecorder;

    /**
     * Callers write this from other threads and the recording loop reads it on every pass.
     */
    private volatile DMSAudioService.DMS_AudioState mState = DMSAudioService.DMS_AudioState.UNINITIALIZED;

    private DMSAudioConfiguration mConfiguration;
    private List<DMSAudioServiceListenerBase> mListeners;

    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            Thread.currentThread().setName(TAG);

            // The buffer is used as a ring. Each read fills one notification-sized slice at offset
            // start, and the slice is passed to listeners in place.
            byte[] buffer = new byte[mConfiguration.getBufferSize()];
            int start = 0;
            int bufferSize = mConfiguration.getPeriodicNotificationSize();  // notification size

            boolean running = true;
            // running is never cleared, so the loop ends only on an interrupt, which release()
            // sends.
            while (running && !Thread.interrupted()) {

                switch (getAudioState()) {
                    case STOP:
                        try {
                            // If stop throws, the state becomes UNINITIALIZED instead of STOPPED,
                            // and startRecording() does not accept UNINITIALIZED afterwards.
                            mRecorder.stop();
                        } catch (IllegalStateException e) {
                            setAudioState(DMSAudioService.DMS_AudioState.UNINITIALIZED);
                            break;
                        }
                        setAudioState(DMSAudioService.DMS_AudioState.STOPPED);
                        break;

                    case STOPPED:
                    case INITIALIZED:
                        // Idle states poll every 200 ms for a RECORD set by startRecording().
                        sleepThread(200);
                        break;

                    case RECORDING:
                        // An error code or a short read is not passed on as a full slice.
                        if (mRecorder.read(buffer, start, bufferSize) < bufferSize)
                            break;

                        // The list is shared with the caller, so other code that changes it should
                        // lock on it too. Null entries are skipped.
                        synchronized (mListeners) {
                            for (int i = 0; i < mListeners.size(); i++) {
                                if (mListeners.get(i) != null) {
                                    mListeners.get(i).onUpdateBuffer(buffer, start, bufferSize);
                                }
                            }
                        }
                        // Example: with a 8192-byte buffer and 2048-byte slices, start goes 0,
                        // 2048, 4096, 6144 and then wraps to 0. Each slice region is therefore
                        // overwritten four reads later.
                        start += bufferSize;
                        if (start >= buffer.length)
                            start = 0;
                        break;

                    case RECORD:

                        // The first RECORD pass only builds the recorder and leaves the state at
                        // RECORD. The next pass starts it and moves the state to RECORDING.
                        if (mRecorder == null) {
                            mRecorder = new AudioRecord(
                                    MediaRecorder.AudioSource.MIC,
                                    mConfiguration.getSampleRate(),
                                    mConfiguration.getChannels(),
                                    AudioFormat.ENCODING_PCM_16BIT,
                                    mConfiguration.getBufferSize());
                        } else {
                            try {
                                // When starting fails, the state stays RECORD, so the next pass
                                // tries again.
                                mRecorder.startRecording();
                            } catch (IllegalStateException e) {
                                Log.e(TAG, "Couldn't get AudioRecord instance");
                                break;
                            }
                            setAudioState(DMSAudioService.DMS_AudioState.RECORDING);
                        }
                        break;

                    default:
                        break;
                }
            }
            // Reached only after an interrupt. release() waits for this point through join.
            setAudioState(DMSAudioService.DMS_AudioState.DESTROYED);
        }
    };

    /**
     * The thread is not started here, so the caller must call start() before any state request has
     * an effect.
     */
    public DMSAudioServiceThread(DMSAudioConfiguration audioConfiguration, List<DMSAudioServiceListenerBase> listeners) {
        mConfiguration = audioConfiguration;
        setAudioState(DMSAudioService.DMS_AudioState.INITIALIZED);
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

    public DMSAudioService.DMS_AudioState getAudioState() {
        synchronized (mState) {
            return mState;
        }
    }

    private void setAudioState(DMSAudioService.DMS_AudioState state) {
        synchronized (mState) {
            this.mState = state;
        }
    }

    /**
     * Only STOPPED or INITIALIZED are accepted. Recording actually begins one or two loop passes
     * later.
     */
    public void startRecording() {

        DMSAudioService.DMS_AudioState state = this.getAudioState();

        if ((state == DMSAudioService.DMS_AudioState.STOPPED) || (state == DMSAudioService.DMS_AudioState.INITIALIZED)) {
            setAudioState(DMSAudioService.DMS_AudioState.RECORD);
        }


    }

    /**
     * A request made while the state is still RECORD is ignored, so recording continues.
     */
    public void stopRecording() {
        if (this.getAudioState() == DMSAudioService.DMS_AudioState.RECORDING) {
            setAudioState(DMSAudioService.DMS_AudioState.STOP);
        }
    }

    /**
     * The state is set before the interrupt so the loop stops acting on the recorder. The loop
     * then marks itself DESTROYED, and only after that is the recorder stopped and released, so
     * never during a read. A recorder that cannot be stopped is still released.
     */
    public void release() {
        this.setAudioState(DMSAudioService.DMS_AudioState.UNINITIALIZED);
        try {
            this.interrupt();
            try {
                this.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.release();
            }
        } catch (IllegalStateException e) {
            mRecorder.release();
        }
    }

    /**
     * The thread is built without a Runnable target, so super.run() does nothing and all the work
     * happens in mRunnable.
     */
    @Override
    public void run() {
        super.run();
        mRunnable.run();
    }
}
