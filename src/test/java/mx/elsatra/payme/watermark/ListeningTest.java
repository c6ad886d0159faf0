/*
 * Exercises the audio watermark listening path that the camera screen owns: its audiolib and
 * waterMark objects, the DMS audio service and its recording threads. Robolectric's AudioRecord is
 * fed by a source that blocks for as long as a real microphone would and counts the reads in
 * progress. A diagnostics hook records the size of every block handed to the reader. The tests
 * start and stop listening, then check block sizes, that no read is underway once recording is
 * released, service binding, visualizer data, watermark resolution and thread shutdown.
 */
package mx.elsatra.payme.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.talbemex.DMSDemo.DMSAudioConfiguration;
import com.talbemex.DMSDemo.DMSAudioService;
import com.talbemex.DMSDemo.DMSAudioServiceListener;
import com.talbemex.DMSDemo.DMSAudioServiceListenerBase;
import com.talbemex.DMSDemo.DMSIAudioVisualizerListener;
import com.talbemex.dms.DMSDiagnostics;
import com.talbemex.dms.DMSIListener;
import com.talbemex.dms.DMSManager;
import com.talbemex.dms.DMSMessage;
import com.talbemex.dms.DMSPayload;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import mx.elsatra.payme.Model.AppTestSupport;
import mx.elsatra.payme.Model.camara_bc_qr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ListeningTest {

    /**
     * Sizes of the blocks reported by the diagnostics hook; a copy-on-write list lets the test
     * iterate while results are still being added.
     */
    private final List<Integer> readerBlocks = new CopyOnWriteArrayList<>();
    /**
     * Reads currently inside the fake source; this must be 0 whenever the recorder has been
     * released.
     */
    private final AtomicInteger readsUnderway = new AtomicInteger();
    private audiolib lib;
    private waterMark wm;

    @Before
    public void openCameraScreen() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // A microphone gives 16000 samples (32000 bytes) a second, and an interrupt does
                // not cut its read short.
                readsUnderway.incrementAndGet();
                // At 32 bytes per millisecond a read lasts sizeInBytes / 32 ms, so 3200 bytes take
                // 100 ms (100,000,000 ns).
                long end = System.nanoTime() + sizeInBytes / 32 * 1000000L;
                // parkNanos can return early, so parking repeats until the deadline has passed.
                while (System.nanoTime() < end) {
                    LockSupport.parkNanos(end - System.nanoTime());
                }
                readsUnderway.decrementAndGet();
                // Fills the requested range with a rising byte pattern and reports all of it as
                // read.
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = (byte) i;
                }
                return sizeInBytes;
            }
        });
        AppTestSupport.storeConnection(RuntimeEnvironment.getApplication(), "http://localhost/upload", "42");
        // miimage and wm are private, so the screen's audiolib and its waterMark are taken by
        // reflection once launchCamera has opened the screen.
        Field miimage = camara_bc_qr.class.getDeclaredField("miimage");
        Field field = audiolib.class.getDeclaredField("wm");
        miimage.setAccessible(true);
        field.setAccessible(true);
        lib = (audiolib) miimage.get(AppTestSupport.launchCamera().get());
        wm = (waterMark) field.get(lib);
        // Records the InputArraySize of every audio result the reader processes.
        DMSManager.getInstance().setDiagnostics(new DMSDiagnostics() {
            @Override
            public void onAudioResult(AudioReaderInfo info) {
                readerBlocks.add(info.InputArraySize);
            }
        });
    }

    private int awaitBlocks(int count) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, idling the main looper, and returns however many blocks
        // arrived, which may be fewer than asked.
        for (int i = 0; i < 1000 && readerBlocks.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return readerBlocks.size();
    }

    private static DMSAudioConfiguration configuration() {
        // A configuration limited to a single 16000 Hz rate, matching the pacing of the fake
        // source.
        DMSAudioConfiguration config = new DMSAudioConfiguration(1, 1);
        config.setSampleRates(new int[] {16000});
        config.preferredSampleRate(16000);
        config.validateSettings();
        return config;
    }

    private static Thread recordingThread(DMSAudioService service) throws Exception {
        Field field = DMSAudioService.class.getDeclaredField("mRecordingThread");
        field.setAccessible(true);
        return (Thread) field.get(service);
    }

    private int audioDataCalls() {
        // Counts log entries under the "audiolib" tag; the test compares this with the block
        // count, one entry per delivered block.
        return ShadowLog.getLogsForTag("audiolib").size();
    }

    @Test
    public void listeningHandsTransferBlocksToTheReaderAndStopsAndStartsAgain() throws Exception {
        lib.fn_IniciarWM();
        assertTrue(awaitBlocks(3) >= 3);
        for (int length : readerBlocks) {
            // 3200 bytes per block, which the fake source takes 100 ms to deliver.
            assertEquals(3200, length);
        }
        assertEquals(readerBlocks.size(), audioDataCalls());

        wm.detenerWm();
        // detenerWm must not return while a read is still inside the source.
        assertEquals("recorder released during a read", 0, readsUnderway.get());
        assertTrue(wm.isFindWm());
        // Two 300 ms waits with idling: the count taken after the first wait must not grow during
        // the second, so no blocks arrive once listening has stopped.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        int stoppedAt = readerBlocks.size();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stoppedAt, readerBlocks.size());

        lib.fn_IniciarWM();
        // Restarting clears the found flag, and at least two new blocks must arrive.
        assertFalse(wm.isFindWm());
        assertTrue(awaitBlocks(stoppedAt + 2) >= stoppedAt + 2);
        wm.detenerWm();
    }

    @Test
    public void theListenModePreferenceSwitchesDiagnostics() {
        // With listen_mode true, iniciarWm sets the payload cache depth to 0; with false it sets
        // it to 1.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("listen_mode", true).commit();
        wm.iniciarWm();
        assertEquals(0, DMSManager.getInstance().getAudioPayloadCacheMaxDepth());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("listen_mode", false).commit();
        wm.iniciarWm();
        assertEquals(1, DMSManager.getInstance().getAudioPayloadCacheMaxDepth());
        wm.detenerWm();
    }

    @Test
    public void stoppingBeforeTheServiceConnectsLeavesItUnbound() {
        // Stopping before the main looper runs, and so before the service connects, must still
        // leave no bound connection.
        wm.iniciarWm();
        wm.detenerWm();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void eachTransferReachesTheVisualizerWithItsOwnAudio() {
        final List<byte[]> heard = new ArrayList<>();
        DMSAudioServiceListener listener = new DMSAudioServiceListener(configuration());
        listener.setDMSVisualizer(new DMSIAudioVisualizerListener() {
            @Override
            public void onAudioData(byte[] data) {
                heard.add(data);
            }
        });
        byte[] chunk = new byte[3200];
        Arrays.fill(chunk, (byte) 1);
        // The same array is refilled between the two calls. The first delivery must still start
        // with 1, so each delivery has to hold its own bytes.
        listener.onUpdateBuffer(chunk, 0, 3200);
        Arrays.fill(chunk, (byte) 2);
        listener.onUpdateBuffer(chunk, 0, 3200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.get(0)[0]);
        assertEquals(2, heard.get(1)[0]);
    }

    @Test
    public void anAudioWatermarkIsResolvedAndHandedToTheScreen() throws Exception {
        Field field = waterMark.class.getDeclaredField("watermarkListener");
        field.setAccessible(true);
        // The listener and the DMSMessage constructor are private, so reflection builds a message
        // with payload "AUDIO:Anuncio 77" and delivers it.
        Constructor<DMSMessage> message = DMSMessage.class.getDeclaredConstructor(DMSPayload.class, int.class, String.class);
        message.setAccessible(true);
        ((DMSIListener) field.get(wm)).onAudioWatermarkDetected(message.newInstance(new DMSPayload("AUDIO:Anuncio 77"), 0, "audio"));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen's payload title is the text after the "AUDIO:" prefix.
        assertEquals("Anuncio 77", wm.getPayloadFind().getTitle());
    }

    @Test
    public void recordingThreadsEndWhenReleasedReplacedOrTheServiceIsDestroyed() throws Exception {
        // A thread that never started recording must end within 2 s of release.
        DMSAudioServiceThread alone = new DMSAudioServiceThread(configuration(), new ArrayList<DMSAudioServiceListenerBase>());
        alone.start();
        Thread.sleep(100);
        alone.release();
        alone.join(2000);
        assertFalse(alone.isAlive());
        DMSAudioServiceThread recording = new DMSAudioServiceThread(configuration(), new ArrayList<DMSAudioServiceListenerBase>());
        recording.start();
        recording.startRecording();
        Thread.sleep(150);
        recording.release();
        // A thread released while recording must not leave a read underway.
        assertEquals("recorder released during a read", 0, readsUnderway.get());

        ServiceController<DMSAudioService> controller = Robolectric.buildService(DMSAudioService.class).create();
        DMSAudioService.AudioServiceClientBinder binder = (DMSAudioService.AudioServiceClientBinder) controller.get().onBind(null);
        // Calling stopRecording before any initialize is allowed.
        binder.stopRecording();
        binder.initialize(configuration());
        Thread first = recordingThread(controller.get());
        // A second initialize replaces the recording thread, and the first thread must end.
        binder.initialize(configuration());
        first.join(2000);
        assertFalse(first.isAlive());
        Thread second = recordingThread(controller.get());
        assertNotSame(first, second);
        // Destroying the service ends the current recording thread too.
        controller.destroy();
        second.join(2000);
        assertFalse(second.isAlive());
    }
}
