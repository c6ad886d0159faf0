/*
 * Robolectric tests, run with native graphics, for the reader's views: the history list adapter,
 * the spinner animation, the visualization view, the oscilloscope drawing, the web view activity
 * and the torch blacklist. Each test builds its view against the test Application and checks the
 * result either through shadows or by reading bitmap pixels.
 */
package com.talbemex.DMSUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbemex.DMSDemo.DMSAudioVisualizer;
import com.talbemex.DMSDemo.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mx.elsatra.payme.watermark.dms.DMSTorchBlacklist;
import mx.elsatra.payme.watermark.dms.DMSVisualizationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderViewsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a history item with only the description and payload id set; the other fields keep
     * their empty defaults.
     */
    private static DMSItemData item(String description, String payloadId) {
        DMSItemData item = new DMSItemData();
        item.mDescription = description;
        item.mPayloadId = payloadId;
        return item;
    }

    /**
     * Returns the drawable resource id an ImageView shows, read from its Robolectric shadow.
     * Comparing these ids checks which icon or animation frame is set.
     */
    private static int resourceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void historyRowsShowDescriptionCodeTypeAndIcon() {
        // The two items differ in the prefix of their payload id, QR_CODE versus AUDIO. The first
        // row is expected to show the QR icon and the type in lower case; the second row shows the
        // audio icon and its description alone.
        DMSListviewAdapter adapter = new DMSListviewAdapter(app,
                Arrays.asList(item("https://pague.mx/1", "QR_CODE:https://pague.mx/1"), item("Anuncio", "AUDIO:77")));
        FrameLayout parent = new FrameLayout(app);

        View qr = adapter.getView(0, null, parent);
        String qrText = ((TextView) qr.findViewById(R.id.textview)).getText().toString();
        assertTrue(qrText.startsWith("https://pague.mx/1"));
        assertTrue(qrText.contains("qr_code"));
        assertEquals(R.drawable.qrcode_icon, resourceOf((ImageView) qr.findViewById(R.id.imageview)));

        View audio = adapter.getView(1, null, parent);
        assertEquals("Anuncio", ((TextView) audio.findViewById(R.id.textview)).getText().toString());
        assertEquals(R.drawable.audio_icon, resourceOf((ImageView) audio.findViewById(R.id.imageview)));
    }

    @Test
    public void spinnerCyclesItsSixteenOpaqueFramesUntilStopped() throws Exception {
        DMSSpinnerView spinner = new DMSSpinnerView(app);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(spinner);
        spinner.Start();
        spinner.SetMode(DMSSpinnerView.MODE.CIRCLE_D);
        // Real time passes here so that the spinner's frame updates are already queued on the main
        // looper when the loop below runs its tasks one by one.
        Thread.sleep(2000);
        List<Integer> frames = new ArrayList<>();
        // Runs up to 500 looper tasks and records a frame resource only when it differs from the
        // previous one. It stops after 17 distinct steps: the sixteen frames plus the wrap back to
        // the first.
        for (int i = 0; i < 500 && frames.size() < 17; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (spinner.getDrawable() != null && (frames.isEmpty() || frames.get(frames.size() - 1) != resourceOf(spinner))) {
                frames.add(resourceOf(spinner));
            }
        }
        assertEquals(R.drawable.tail_one, (int) frames.get(0));
        assertEquals(R.drawable.tail_two, (int) frames.get(1));
        assertEquals(R.drawable.tail_sixteen, (int) frames.get(15));
        // Entry 16 being tail_one again shows that the animation wraps after tail_sixteen instead
        // of stopping.
        assertEquals(R.drawable.tail_one, (int) frames.get(16));
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(255, spinner.getImageAlpha());

        // After Stop, the spinner must turn invisible. After further waits the main looper must
        // hold no pending task, which means no frame update is still being posted.
        spinner.Stop();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertTrue("no timer left posting frames", shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void visualizationViewDrawsTheLatestBitmapAndTheVisualizerTheAudio() {
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Bitmap frame = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        DMSVisualizationView view = new DMSVisualizationView(app, null);
        // After draw(Bitmap) receives the 10x10 green frame, draw(Canvas) is expected to paint it
        // at the top left. So pixel (5,5) reads green, while (50,50), outside the frame, stays 0.
        view.draw(frame);
        view.draw(new Canvas(screen));
        assertEquals(Color.GREEN, screen.getPixel(5, 5));
        assertEquals(0, screen.getPixel(50, 50));

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(2);
        // 400 zero bytes are 200 silent samples spread over a 100-pixel width, and the trace is
        // expected on the vertical middle, so pixel (50,50) turns red.
        DMSAudioVisualizer.boringOscilloscope(ByteBuffer.allocate(400), new Canvas(screen), paint, 1, 100, 100);
        assertEquals(Color.RED, screen.getPixel(50, 50));
        // One byte per pixel: the last pixel's odd byte index still reads a whole sample.
        DMSAudioVisualizer.boringOscilloscope(ByteBuffer.allocate(100), new Canvas(screen), paint, 1, 100, 100);

        // 200 samples: the first 100 at +4096 draw above the middle, the last 100 at -4096 below it.
        ByteBuffer samples = ByteBuffer.allocate(400);
        for (int i = 0; i < 200; i++) {
            samples.putShort((short) (i < 100 ? 4096 : -4096));
        }
        Bitmap scope = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // x=25 falls within the first hundred samples and x=75 within the last hundred. The trace
        // must reach y=41 and y=59, nine pixels either side of the middle row, and must leave
        // (75,41) empty.
        DMSAudioVisualizer.oscilloscope(samples, 0, new Canvas(scope), paint, paint, paint, 1, 100, 100);
        assertTrue(Color.alpha(scope.getPixel(25, 41)) > 0 && Color.alpha(scope.getPixel(75, 59)) > 0);
        assertEquals(0, scope.getPixel(75, 41));
    }

    @Test
    public void webViewActivityOpensItsUrlAndTheTorchBlacklistHoldsListedDevices() {
        DMSWebViewActivity activity = Robolectric.buildActivity(DMSWebViewActivity.class,
                new Intent(app, DMSWebViewActivity.class).putExtra("URITag", "http://localhost/ayuda")).setup().get();
        // The activity's WebView is the only child of the content frame, because onCreate passes
        // it straight to setContentView.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost/ayuda", shadowOf(web).getLastLoadedUrl());
        // The blacklist is checked by device model name: a listed model returns false and an
        // unlisted one returns true.
        assertFalse(DMSTorchBlacklist.isSupported("Nexus One"));
        assertTrue(DMSTorchBlacklist.isSupported("Pixel 8"));
    }
}
