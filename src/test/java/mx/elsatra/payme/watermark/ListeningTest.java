package mx.elsatra.payme.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.talbemex.dms.DMSDiagnostics;
import com.talbemex.dms.DMSManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mx.elsatra.payme.Model.AppTestSupport;
import mx.elsatra.payme.Model.camara_bc_qr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ListeningTest {

    private final List<Integer> readerBlocks = new CopyOnWriteArrayList<>();
    private audiolib lib;
    private waterMark wm;

    @Before
    public void openCameraScreen() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // A microphone gives 16000 samples (32000 bytes) a second.
                try {
                    Thread.sleep(sizeInBytes / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = (byte) i;
                }
                return sizeInBytes;
            }
        });
        AppTestSupport.storeConnection(RuntimeEnvironment.getApplication(), "http://localhost/upload", "42");
        Field miimage = camara_bc_qr.class.getDeclaredField("miimage");
        Field field = audiolib.class.getDeclaredField("wm");
        miimage.setAccessible(true);
        field.setAccessible(true);
        lib = (audiolib) miimage.get(AppTestSupport.launchCamera().get());
        wm = (waterMark) field.get(lib);
        DMSManager.getInstance().setDiagnostics(new DMSDiagnostics() {
            @Override
            public void onAudioResult(AudioReaderInfo info) {
                readerBlocks.add(info.InputArraySize);
            }
        });
    }

    private int awaitBlocks(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && readerBlocks.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return readerBlocks.size();
    }

    private int audioDataCalls() {
        return ShadowLog.getLogsForTag("audiolib").size();
    }

    @Test
    public void listeningHandsTransferBlocksToTheReaderAndStopsAndStartsAgain() throws Exception {
        lib.fn_IniciarWM();
        assertTrue(awaitBlocks(3) >= 3);
        for (int length : readerBlocks) {
            assertEquals(3200, length);
        }
        assertEquals(readerBlocks.size(), audioDataCalls());

        wm.detenerWm();
        assertTrue(wm.isFindWm());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        int stoppedAt = readerBlocks.size();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stoppedAt, readerBlocks.size());

        lib.fn_IniciarWM();
        assertFalse(wm.isFindWm());
        assertTrue(awaitBlocks(stoppedAt + 2) >= stoppedAt + 2);
        wm.detenerWm();
    }

    @Test
    public void theListenModePreferenceSwitchesDiagnostics() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("listen_mode", true).commit();
        wm.iniciarWm();
        assertEquals(0, DMSManager.getInstance().getAudioPayloadCacheMaxDepth());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("listen_mode", false).commit();
        wm.iniciarWm();
        assertEquals(1, DMSManager.getInstance().getAudioPayloadCacheMaxDepth());
        wm.detenerWm();
    }
}
