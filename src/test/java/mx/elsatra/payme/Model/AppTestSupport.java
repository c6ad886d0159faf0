/*
 * Helpers the Robolectric tests share: saving the stored connection settings, opening the camera
 * screen with a camera registered, and feeding that camera a synthetic preview frame that holds a
 * barcode. launchCamera must run before showCode, because showCode reads the preview size from the
 * camera the screen opened and then drives the screen's preview callback. The params helper turns
 * form bodies recorded by the WebView shadow back into a map for assertions.
 */
package mx.elsatra.payme.Model;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import mx.elsatra.payme.watermark.dms.DMSCameraWrapper;
import mx.elsatra.payme.watermark.dms.DMSSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;

/** Shared steps of the app's tests: stored settings, the camera screen and its frames. */
public class AppTestSupport {

    /**
     * Saves a ConnectionInfo with fixed localhost URLs, version "1.0" and a fixed IMEI and MAC;
     * only the upload URL and user id vary. Tests rebuild expected signatures from these same
     * values, so changing them here changes those expectations.
     */
    public static ConnectionInfo storeConnection(Context context, String urlPost, String id) {
        ConnectionInfo info = new ConnectionInfo("token", urlPost, "http://localhost/payme", "http://localhost/paymeb",
                "http://localhost/push", "http://localhost/barcode", "http://localhost/qr", "http://localhost/promos",
                id, "canal", "1.0", "parseApp", "parseKey", "http://localhost/terminos");
        info.setStImei("356938035643809");
        info.setStMAC("02:00:00:00:00:01");
        PreferenceApp.setConnectionInfo(context, info);
        return info;
    }

    /** Starts the launcher as Android does, then creates its camera surface. */
    public static ActivityController<camara_bc_qr> launchCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        // The camera is registered before setup(), so it already exists when the activity's
        // lifecycle runs.
        ShadowCamera.addCameraInfo(0, info);
        ActivityController<camara_bc_qr> controller = Robolectric.buildActivity(camara_bc_qr.class).setup();
        createSurface(controller.get());
        return controller;
    }

    /** Android calls the holder's callbacks in the order they were added (the fake holder keeps a set). */
    public static void createSurface(camara_bc_qr activity) {
        DMSSurfaceView view = activity.findViewById(mx.elsatra.payme.R.id.cameraView);
        // Robolectric never creates a real surface, so both creation callbacks are called by hand
        // with the shadow's fake holder.
        SurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        view.surfaceCreated(holder);
        activity.surfaceCreated(holder);
    }

    /** Shows the code to the camera as one NV21 preview frame and lets the main thread run. */
    public static void showCode(String text, BarcodeFormat format) throws Exception {
        Camera.Size size = DMSCameraWrapper.get().mCamera.getParameters().getPreviewSize();
        // This leaves a 20-pixel margin on each side. For a 640x480 preview, side is 440, so a QR
        // code is encoded into 440x220 and a linear code into 600x220.
        int side = Math.min(size.width, size.height) - 40;
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, format == BarcodeFormat.QR_CODE ? side : size.width - 40, side / 2);
        // NV21 is a full-size luma plane followed by interleaved chroma at half that size. A
        // 640x480 frame needs 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma; the loop below rewrites only the luma plane, so the result is a
        // grey image with no colour.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // These offsets centre the matrix in the frame; pixels outside it stay white (luma
                // 255).
                int mx = x - (size.width - matrix.getWidth()) / 2, my = y - (size.height - matrix.getHeight()) / 2;
                boolean black = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
                frame[y * size.width + x] = (byte) (black ? 0 : 255);
            }
        }
        // Delivers the frame to whatever preview callback the activity registered. Idling the main
        // looper then runs the work it posted, such as starting the next activity.
        shadowOf(DMSCameraWrapper.get().mCamera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Parameters of the form text "a=1&b=2", decoded as the server reads them. */
    public static Map<String, String> params(byte[] postData) {
        Map<String, String> params = new HashMap<>();
        // Each pair must contain '='; a pair without one makes substring(0, -1) throw. A repeated
        // key keeps its last value, and '+' decodes to a space.
        for (String pair : new String(postData).split("&")) {
            int eq = pair.indexOf('=');
            params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** A WebView that records what it is asked to post. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * The fields are static so tests can read them without reaching the shadow instance; they
         * keep the last post's values until another post overwrites them.
         */
        public static String postedUrl;
        public static byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }
}
