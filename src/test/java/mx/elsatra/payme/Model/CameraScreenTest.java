/*
 * Drives the camera screen end to end under Robolectric. Each test opens it with stored settings
 * for user "42", shows it a generated QR or EAN-13 code as a preview frame, and checks which
 * activity is started next. For QR codes the started NotificationActivity is built too, and the
 * form it posts through the recording WebView shadow is decoded to check the target URL, the
 * device fields and the MD5 signature. Other tests cover repeated detections, the two-day history
 * folder and how reader messages share a single dialog.
 */
package mx.elsatra.payme.Model;

import static mx.elsatra.payme.Model.AppTestSupport.PostRecordingWebView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.talbemex.DMSUtils.DMSFileIO;
import com.talbemex.dms.DMSStatus;

import java.io.File;
import java.util.Map;

import mx.elsatra.payme.R;
import mx.elsatra.payme.Security.SecurityUtils;
import mx.elsatra.payme.watermark.audiolib;
import mx.elsatra.payme.watermark.waterMark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class CameraScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ConnectionInfo info;

    /**
     * Runs before each test; the returned info supplies the URLs, MAC and IMEI that the assertions
     * compare against.
     */
    @Before
    public void storeConnection() {
        info = AppTestSupport.storeConnection(app, "http://localhost:1/upload", "42");
    }

    /**
     * Building NotificationActivity from the scan's intent makes it post its form to the WebView,
     * which the shadow records instead of loading. The recorded body is then decoded into a map.
     */
    private Map<String, String> openNotification(Intent intent) {
        Robolectric.buildActivity(NotificationActivity.class, intent).setup();
        return AppTestSupport.params(PostRecordingWebView.postedData);
    }

    @Test
    public void qrCodeOpensTheWebViewPostingToTheQrUrlWithItsSignature() throws Exception {
        camara_bc_qr activity = AppTestSupport.launchCamera().get();
        AppTestSupport.showCode("https://pague.mx/c?id=7", BarcodeFormat.QR_CODE);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        Map<String, String> params = openNotification(intent);
        assertEquals(info.getURL_QR(), PostRecordingWebView.postedUrl);
        // The posted vqr parameter decodes to the raw text, but the signature is computed over
        // this URL-encoded form: the MD5 of "42" + MAC + IMEI + "1.0" + this string.
        String vqr = "https%3A%2F%2Fpague.mx%2Fc%3Fid%3D7";
        assertEquals("https://pague.mx/c?id=7", params.get("vqr"));
        assertEquals("42", params.get("Id"));
        assertEquals(info.getStMAC(), params.get("V1"));
        assertEquals(info.getStImei(), params.get("V2"));
        assertEquals(SecurityUtils.getMD5EncryptedString("42" + info.getStMAC() + info.getStImei() + "1.0" + vqr), params.get("signature"));
    }

    @Test
    public void shortCodeTextIsLeftOutOfTheSignature() throws Exception {
        camara_bc_qr activity = AppTestSupport.launchCamera().get();
        AppTestSupport.showCode("ABC123", BarcodeFormat.QR_CODE);

        Map<String, String> params = openNotification(shadowOf(activity).getNextStartedActivity());
        // With "ABC123" no vqr parameter is sent at all, and the signature covers only the id,
        // MAC, IMEI and version.
        assertFalse(params.containsKey("vqr"));
        assertEquals(SecurityUtils.getMD5EncryptedString("42" + info.getStMAC() + info.getStImei() + "1.0"), params.get("signature"));
    }

    @Test
    public void barcodeGoesToTheBarcodeUrl() throws Exception {
        camara_bc_qr activity = AppTestSupport.launchCamera().get();
        // An EAN-13 encode needs a valid check digit: 7+0+2+4+6+8 = 27 plus 3x(5+1+3+5+7+9) = 90
        // gives 117, so the check digit is 3.
        AppTestSupport.showCode("7501234567893", BarcodeFormat.EAN_13);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Barcodes carry the target URL and the raw code as intent extras, so this test checks no
        // posted form.
        assertEquals(info.getURL_Barcode(), intent.getStringExtra("sURL"));
        assertEquals("7501234567893", intent.getStringExtra("vqr"));
    }

    @Test
    public void theSameCodeInTheNextFrameIsNotReportedAgain() throws Exception {
        camara_bc_qr activity = AppTestSupport.launchCamera().get();
        AppTestSupport.showCode("https://pague.mx/c?id=8", BarcodeFormat.QR_CODE);
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // activaCamara re-arms scanning after a report. The same text in the next frame is then
        // suppressed, while different text (id=10) starts an activity again.
        activity.activaCamara();
        AppTestSupport.showCode("https://pague.mx/c?id=8", BarcodeFormat.QR_CODE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        AppTestSupport.showCode("https://pague.mx/c?id=10", BarcodeFormat.QR_CODE);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void detectionsAreKeptInHistoryForTwoDays() throws Exception {
        camara_bc_qr first = AppTestSupport.launchCamera().get();
        AppTestSupport.showCode("https://pague.mx/c?id=9", BarcodeFormat.QR_CODE);
        // The first detection leaves exactly one file in the history folder.
        File[] saved = new File(DMSFileIO.GetHistorySubfolder()).listFiles();
        assertEquals(1, saved.length);
        File old = new File(DMSFileIO.GetHistorySubfolder(), "old.tag");
        // The assertion also passes when old.tag already exists and the rename is refused.
        assertTrue(saved[0].renameTo(old) || old.exists());
        // Backdates the file by 3 days (259,200,000 ms), which is past the two-day limit.
        old.setLastModified(System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
        first.activaCamara();
        AppTestSupport.showCode("7501234567893", BarcodeFormat.EAN_13);
        assertNotNull(shadowOf(first).getNextStartedActivity());

        // A fresh launch prunes the history: the backdated file is gone and only the file from the
        // EAN-13 detection remains.
        AppTestSupport.launchCamera();
        assertFalse(old.exists());
        assertEquals(1, new File(DMSFileIO.GetHistorySubfolder()).listFiles().length);
    }

    @Test
    public void readerMessagesOpenOneDialogAtATime() {
        camara_bc_qr activity = AppTestSupport.launchCamera().get();
        final Resources base = app.getResources();
        // These resources return truncated JSON for the readers configuration, so the audiolib
        // built below fails to configure and opens its error dialog.
        final Resources badConfig = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.DMSReadersConfig ? "{\"readers\":" : super.getString(id);
            }
        };
        new audiolib(2, new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return badConfig;
            }
        }, activity, "");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invalid configuration or Missing Library", shadowOf(dialog).getTitle());
        assertEquals(DMSStatus.getStatusDescription(DMSStatus.DMS_STATUS_INVALID_CONFIG), shadowOf(dialog).getMessage());

        // While a dialog is open, a warning does not create a second one.
        waterMark.ShowWarning("DMSIListener Warning", "second");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // After dismissal and idling, an info message still opens no dialog, while the error below
        // opens one with its own message.
        waterMark.ShowInfo("DMSIListener Status", "info");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        waterMark.ShowError("DMSIListener Error", "third");
        assertEquals("third", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        // Dismissed and idled so that no dialog stays open at the end of the test.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
