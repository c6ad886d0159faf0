/*
 * Checks the camera screen's three upload modes (photo, scanned code and card) against a local
 * UploadServer that writes each upload into a temporary folder. Each test stores settings pointing
 * at that server and switches mode through the menu. It then takes a picture with a shadowed
 * camera that returns a fixed two-colour JPEG, accepts it and waits for the toast that reports the
 * server's answer. The files upload-1.jpg and upload-1.txt in the folder show what arrived. An
 * empty user id makes the upload be refused, and a stopped server makes it fail.
 */
package mx.elsatra.payme.Model;

import static mx.elsatra.payme.Model.AppTestSupport.PostRecordingWebView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import mx.elsatra.payme.R;
import mx.elsatra.payme.Security.SecurityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import stubs.UploadServer;

/**
 * NATIVE graphics give real bitmaps, JPEG encoding and pixel reads, which the colour checks on the
 * preview need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PostRecordingWebView.class, UploadModesTest.PictureCamera.class})
public class UploadModesTest {

    /** A camera whose picture is a 400x300 JPEG: red top half, blue bottom half. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Injected real Camera, passed back to the JPEG callback as the camera that took the
         * picture.
         */
        @RealObject Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the jpeg callback is called; shutter and raw are ignored, and a null jpeg
            // callback would throw. The top 150 rows are painted red over a blue background.
            Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            Paint red = new Paint();
            red.setColor(Color.RED);
            new Canvas(picture).drawRect(0, 0, 400, 150, red);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private File folder;
    private UploadServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh folder per test, so every test starts with it empty. Port 0 lets the server take
        // any free port, which getPort() reads back.
        folder = Files.createTempDirectory("uploads").toFile();
        server = new UploadServer(0, folder);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Points the upload URL at the server root with the given user id before the screen opens; an
    // empty id is how tests make the server refuse the upload.
    private camara_bc_qr launch(String userId) {
        AppTestSupport.storeConnection(app, "http://localhost:" + server.getPort() + "/", userId);
        return AppTestSupport.launchCamera().get();
    }

    /** Takes the photo, accepts it and waits for the server's answer to be shown. */
    private String photoAndAccept(camara_bc_qr activity) throws Exception {
        activity.btnPhoto.performClick();
        assertEquals(View.VISIBLE, activity.lyprev.getVisibility());
        int toasts = ShadowToast.shownToastCount();
        activity.btnAcep.performClick();
        // Polls up to 1000 times at 10 ms (about 10 s), idling the main looper each time so the
        // upload's result can be posted. If no new toast appears, the text of the previous latest
        // toast is returned.
        for (int i = 0; i < 1000 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private String uploaded(String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder, name).toPath()), "UTF-8");
    }

    @Test
    public void photoModePreviewsTheRotatedPictureAndUploadsIt() throws Exception {
        camara_bc_qr activity = launch("42");
        shadowOf(activity).clickMenuItem(R.id.foto);
        assertEquals(View.VISIBLE, activity.btnPhoto.getVisibility());

        activity.btnPhoto.performClick();
        // A 400x300 picture turned a quarter turn is 300x400; the 600x800 preview is twice that
        // size.
        Bitmap preview = ((BitmapDrawable) activity.imprev.getDrawable()).getBitmap();
        assertEquals(600, preview.getWidth());
        assertEquals(800, preview.getHeight());
        // Turned 90 degrees clockwise: the red top of the picture is now on the right.
        assertTrue(Color.red(preview.getPixel(500, 400)) > 200 && Color.blue(preview.getPixel(500, 400)) < 60);
        // Pixel (100, 400) lies in the left half, where the blue bottom of the picture ends up.
        assertTrue(Color.blue(preview.getPixel(100, 400)) > 200 && Color.red(preview.getPixel(100, 400)) < 60);
        // Cancelling hides the preview and returns to taking a photo, without uploading anything.
        activity.btnCancel.performClick();
        assertEquals(View.INVISIBLE, activity.lyprev.getVisibility());
        assertEquals(View.VISIBLE, activity.btnPhoto.getVisibility());

        String message = photoAndAccept(activity);
        // The toast reports the size of the stored JPEG, read here from the first file the server
        // wrote. The metadata file holds the user id, mode FOTO and an empty code.
        assertEquals("Foto 1 recibida (" + new File(folder, "upload-1.jpg").length() + " bytes)", message);
        assertEquals("idUser=42\ntipo=FOTO\ncode=\n", uploaded("upload-1.txt"));
        // After a successful upload the photo button is hidden again.
        assertEquals(View.INVISIBLE, activity.btnPhoto.getVisibility());
    }

    @Test
    public void codeModeUploadsThePhotoWithTheCodeReadAgainAfterARefusal() throws Exception {
        camara_bc_qr activity = launch("");
        shadowOf(activity).clickMenuItem(R.id.codigo);
        AppTestSupport.showCode("7622210449283", BarcodeFormat.EAN_13);
        // The label shows two spaces after "Producto:", while the uploaded metadata below reads
        // "Product: " with one.
        assertEquals("Producto:  7622210449283", activity.txtCode.getText().toString());
        // A refused upload resets the label to the scan prompt and hides the photo button, so the
        // code has to be shown again.
        assertEquals("Falta el id de usuario", photoAndAccept(activity));
        assertEquals(activity.getString(R.string.txt_escanearCodigo), activity.txtCode.getText().toString());
        assertEquals(View.INVISIBLE, activity.btnPhoto.getVisibility());

        // Assigning the field as well as storing the settings gives the already-open screen user
        // id 42 without relaunching it.
        activity.mConnection = AppTestSupport.storeConnection(app, "http://localhost:" + server.getPort() + "/", "42");
        AppTestSupport.showCode("7622210449283", BarcodeFormat.EAN_13);
        assertEquals("Producto:  7622210449283", activity.txtCode.getText().toString());
        assertEquals(View.VISIBLE, activity.btnPhoto.getVisibility());
        photoAndAccept(activity);
        assertEquals("idUser=42\ntipo=CODIGO\ncode=Product: 7622210449283\n", uploaded("upload-1.txt"));
    }

    private void scanCard(camara_bc_qr activity) {
        shadowOf(activity).clickMenuItem(R.id.tarjeta);
        // Choosing card mode starts CardIOActivity; its result is fed back with card number
        // 4111111111111111 expiring 7/2030.
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4111111111111111", 7, 2030, null, null, null)));
        // The number is shown in groups of four and the expiry as month/year.
        assertEquals("Tarjeta: 4111 1111 1111 1111", activity.txtTarjeta.getText().toString());
        assertEquals("Válida hasta: 7/2030", activity.txtValido.getText().toString());
        // Creates the camera surface again after the scan result, before photoAndAccept takes a
        // picture.
        AppTestSupport.createSurface(activity);
    }

    @Test
    public void cardModeUploadsAndOpensTheWebViewWithTheCard() throws Exception {
        camara_bc_qr activity = launch("42");
        scanCard(activity);
        photoAndAccept(activity);
        // Card uploads are recorded with tipo 3, where the other modes use a word.
        assertEquals("idUser=42\ntipo=3\ncode=\n", uploaded("upload-1.txt"));
        // After the upload the screen starts NotificationActivity, which posts to the server's
        // /cliente/42/1 page.
        Intent web = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(NotificationActivity.class, web).setup();
        assertEquals("http://localhost:" + server.getPort() + "/cliente/42/1", PostRecordingWebView.postedUrl);
        Map<String, String> params = AppTestSupport.params(PostRecordingWebView.postedData);
        assertEquals("4111 1111 1111 1111", params.get("V3"));
        assertEquals("7/2030", params.get("V4"));
        // The signature is the MD5 of the id, V1, V2, version "1.0", card number and expiry,
        // joined in that order.
        assertEquals(SecurityUtils.getMD5EncryptedString("42" + params.get("V1") + params.get("V2") + "1.0" + "4111 1111 1111 1111" + "7/2030"),
                params.get("signature"));
    }

    @Test
    public void aCardUploadThatGetsNoAnswerOpensNoWebView() throws Exception {
        // The server is stopped before launch, so the upload gets no answer: the toast says
        // "Error" and no web page is opened.
        server.stop();
        camara_bc_qr activity = launch("42");
        scanCard(activity);
        assertEquals("Error", photoAndAccept(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRefusedUploadReturnsToTheSameModeReadyToRetry() throws Exception {
        camara_bc_qr activity = launch("");
        shadowOf(activity).clickMenuItem(R.id.foto);

        assertEquals("Falta el id de usuario", photoAndAccept(activity));
        // The server wrote nothing. The screen stays in photo mode with the preview hidden and
        // accept enabled again.
        assertEquals(0, folder.list().length);
        assertEquals(View.VISIBLE, activity.btnPhoto.getVisibility());
        assertEquals(View.INVISIBLE, activity.lyprev.getVisibility());
        assertTrue(activity.btnAcep.isEnabled());
    }

    @Test
    public void clearingACardBlanksTheScanAndKeepsTheAnswersPage() {
        tarjeta card = new tarjeta();
        card.setNumero("4111 1111 1111 1111");
        card.setVigencia("7/2030");
        card.setIdClient("42");
        card.setUrl("http://localhost/cliente/42/1");
        // limpiar blanks the number, expiry and client id but keeps the URL.
        card.limpiar();
        assertEquals("", card.getNumero());
        assertEquals("", card.getVigencia());
        assertEquals("", card.getIdClient());
        assertEquals("http://localhost/cliente/42/1", card.getUrl());
    }
}
