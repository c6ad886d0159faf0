/*
 * Runs a full-screen camera screen with three modes: reading codes through the miimage watermark
 * reader, taking a photo, and scanning a payment card. The surface callback starts the camera
 * preview and the reader. Detections arrive in onAudioFound, which either opens
 * NotificationActivity with a lookup URL or, in code mode, shows the code and offers the shutter
 * button. A shot is decoded, rotated, scaled and shown for review; accept writes it to a JPEG file
 * and uploads it with doPhotoUpload, whose response resets the modes. The flags isCode, isPhoto
 * and isTC, with the type stored in photoPreview, decide which views are visible and how cancel
 * and upload results return to a mode.
 */
package mx.elsatra.payme.Model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbemex.DMSUtils.DMSDebugLog;
import com.talbemex.DMSUtils.DMSSpinnerView;
import com.talbemex.dms.resolver.StandardPayoff;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mx.elsatra.payme.Controller.NetApi;
import mx.elsatra.payme.R;
import mx.elsatra.payme.util.Utilidades;
import mx.elsatra.payme.watermark.audiolib;
import mx.elsatra.payme.watermark.dms.DMSCameraWrapper;
import mx.elsatra.payme.watermark.dms.DMSSurfaceView;
import mx.elsatra.payme.watermark.waterMark;

import org.json.JSONException;
import org.json.JSONObject;

public class camara_bc_qr extends AppCompatActivity implements waterMark.watermarkListeners,View.OnClickListener, SurfaceHolder.Callback {
    ImageButton btnPhoto;
    boolean isEnabledQR = true;
    DMSSpinnerView mSpinner = null;
    private NotificationManager mNotificationManager;
    private static int NOTIFICATION_ID = 1;
    private DMSSurfaceView mSurfaceView = null;
    Context mContext;
    int REQUEST_LOCATION ;
    audiolib miimage = null;
    int audioTech = 1;
    /**
     * Passed as the first argument when miimage is built in onCreate.
     */
    private final int WATERMARK = 2;
    String sURL,vqr;
    Activity mActivity;
    FrameLayout spinnerLayout;
    LinearLayout lyprev,lyprevCode,linBotones,linNotif;
    Utilidades util = new Utilidades();
    View vcam;
    ImageButton  btnAcep,btnCancel;
    ImageView imprev;
    TextView txtCode,txtAcep,txtTarjeta,txtValido;
    photo photoPreview;
    Notification notif;
    /**
     * Mode flags. isCode means a code read is awaited and isPhoto means the shutter is live; while
     * isPhoto is true, onAudioFound ignores detections.
     */
    Boolean isCode = false,isPhoto = false,isTC= false;
    Bitmap bitmapPreview = null;
    String itemA,imgSmall;
    tarjeta objTarjeta;
    /**
     * Tags the CardIOActivity request so onActivityResult can pick out its result.
     */
    int MY_SCAN_REQUEST_CODE = 1;
    String TAG = "camara_qr";
    ImageWatermark imgWM;
    ConnectionInfo mConnection;
    boolean permisosOk = false;
    /**
     * FOTO and CODIGO are stored in photoPreview by their toString names. Card mode stores the
     * literal "3" rather than TARJETA, so card checks elsewhere compare against "3".
     */
    public enum tipo{
        FOTO,
        CODIGO,
        TARJETA
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded first because showAudioFound, the upload and abrirWebView all read URLs and
        // device ids from it.
        mConnection = PreferenceApp.getConnectionInfo(getApplicationContext());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = getApplicationContext();
        mActivity = this;
        photoPreview = new photo();
        // The dialog only clears isEnabledQR; the layout and views are still set up below whether
        // or not a camera was found.
        if (!deviceHasCamera()){
            AlertDialog alert = new AlertDialog.Builder(this)
                    .setTitle("Detección de cámara")
                    .setMessage("No se ha detectado ninguna cámara, abortando...")
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    isEnabledQR = false;
                                }
                            }).create();
            alert.show();
        }
        setContentView(R.layout.activity_camara_bc_qr);
        btnPhoto = (ImageButton)findViewById(R.id.btnPhoto);
            btnPhoto.setOnClickListener(this);
        mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        mSurfaceView = (DMSSurfaceView)findViewById(R.id.cameraView);
        lyprev = (LinearLayout)findViewById(R.id.layout_preview);
        // All preview layers start hidden until a menu item picks a mode.
        lyprev.setVisibility(View.INVISIBLE);
        lyprevCode = (LinearLayout)findViewById(R.id.layout_previewTextCode);
        lyprevCode.setVisibility(View.INVISIBLE);
        linBotones = (LinearLayout)findViewById(R.id.layout_datosTarjeta);
        linBotones.setVisibility(View.INVISIBLE);
        imprev = (ImageView)findViewById(R.id.imgPreview);
        txtCode = (TextView)findViewById(R.id.txtCode);
        txtTarjeta = (TextView)findViewById(R.id.txtTarjeta);
        txtValido = (TextView)findViewById(R.id.txtValido);
        txtAcep = (TextView)findViewById(R.id.txt_buttonAcept);
        btnCancel = (ImageButton)findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(this);
        btnAcep = (ImageButton)findViewById(R.id.btnAcept);
            btnAcep.setOnClickListener(this);
        vcam = findViewById(R.id.cvCam);
         // The reader receives this activity and the application context; its callbacks come back
         // through onAudioFound.
         miimage = new audiolib(WATERMARK,mContext,this,"");
        objTarjeta = new tarjeta();
    }

    /**
     * Check the device to make sure it has a Camera
     *
     * @return true if the device has a camera
     */
    private boolean deviceHasCamera() {
        // Camera.open throws a RuntimeException when no camera can be opened, including when
        // another app holds it, so a busy camera also yields false. A null from Camera.open makes
        // release throw a NullPointerException, which is caught the same way.
        boolean hasCamera = false;
        try {
            Camera c = Camera.open();
            c.release();
            hasCamera = true;
        } catch (RuntimeException e) {
            DMSDebugLog.Write("DMSDemo.deviceHasCamera", e);
        }
        return hasCamera;
    }

    public void showAudioFound(StandardPayoff standardPayoff) {
        // The reader is stopped before any result is handled.
        detenerWMImage();
        if(!isCode){
            // The subtitle "QRCODE" selects the QR URL. Any other subtitle containing "CODE", or a
            // title containing "Product", selects the barcode URL; otherwise sURL keeps its
            // earlier value.
            if (standardPayoff.getSubtitle().equals("QRCODE")) {
                sURL = mConnection.getURL_QR();
            } else if (standardPayoff.getSubtitle().contains("CODE")) {
                sURL = mConnection.getURL_Barcode();
            } else if (standardPayoff.getTitle().contains("Product")) {
                sURL = mConnection.getURL_Barcode();
            }
            try {
                // The title goes into the request URL-encoded, so "Product: 12" becomes
                // "Product%3A+12". The fallback "N/A" is only used if UTF-8 is reported
                // unsupported.
                vqr = URLEncoder.encode(standardPayoff.getTitle(), "UTF-8");
            }catch (UnsupportedEncodingException e){
                vqr = "N/A";}
            Intent intent = new Intent(camara_bc_qr.this, NotificationActivity.class);
            intent.putExtra("Id", mConnection.getId());
            intent.putExtra("sURL", sURL);
            intent.putExtra("sImei", mConnection.getStImei());
            intent.putExtra("sMac", mConnection.getStMAC());
            intent.putExtra("sVer", mConnection.getversion());
            intent.putExtra("vqr", vqr);
            intent.putExtra("title", getString(R.string.txt_QR));
            startActivity(intent);
        }else {
            // In code mode, titles are normalised to start with "Product: ". For example, title
            // "7501" under a CODE subtitle is stored as "Product: 7501", and mostrarCodigo shows
            // it with the "Producto:" label. Other payloads are ignored here.
            if (standardPayoff.getTitle().contains("Product")) {
                mostrarCodigo(standardPayoff.getTitle());
                photoPreview.setCode(standardPayoff.getTitle());
            } else if (standardPayoff.getSubtitle().contains("CODE")) {
                final String codigo = "Product: " + standardPayoff.getTitle();
                mostrarCodigo(codigo);
                photoPreview.setCode(codigo);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.camara_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known menu item switches mode; unknown ids go to the superclass, which decides the
        // return value.
        switch (item.getItemId()){
            case R.id.foto:
                menuFoto(false);
                break;
            case R.id.codigo:
                menuCodigo();
                break;
            case R.id.tarjeta:
                leerTarjeta();
                break;
            default: return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void leerTarjeta(){
        // The preview is stopped and the camera closed so CardIOActivity can open the camera
        // itself.
        DMSCameraWrapper.get().stopPreview();
        DMSCameraWrapper.get().close();
        // A fresh object means a cancelled scan leaves the number null rather than reusing an
        // earlier card.
        objTarjeta = new tarjeta();
        Intent scanIntent = new Intent(this, CardIOActivity.class);
        // Expiry is required, CVV and postal code are not asked for, and both the confirmation
        // step and manual entry are turned off.
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra("io.card.payment.capturedCardImage", false);
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_PAYPAL_ACTIONBAR_ICON,  false);
        scanIntent.putExtra(CardIOActivity.EXTRA_RETURN_CARD_IMAGE,  false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION,  true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY,  true);
        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
        Toast.makeText(this,getText(R.string.txt_paso1tarjeta), Toast.LENGTH_LONG).show();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handle the scan result here.
        if (requestCode == MY_SCAN_REQUEST_CODE) {
            String resultDisplayStr;
            // Card data is copied only when a scan result is present; on cancel, objTarjeta keeps
            // the null number set by leerTarjeta.
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                resultDisplayStr = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";
                objTarjeta.setNumero(scanResult.getFormattedCardNumber());
                objTarjeta.setNumformat(scanResult.getRedactedCardNumber());
                // Expiry is stored without zero padding, so month 3 becomes "3/" followed by the
                // year; an invalid expiry leaves vigencia unset.
                if (scanResult.isExpiryValid()) {
                    resultDisplayStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
                    String expi = scanResult.expiryMonth + "/" + scanResult.expiryYear;
                    objTarjeta.setVigencia(expi);
                }
                if (scanResult.cvv != null) {resultDisplayStr += "CVV has " + scanResult.cvv.length() + " digits.\n";}
                if (scanResult.postalCode != null) {resultDisplayStr += "Postal Code: " + scanResult.postalCode + "\n";}
            }else {resultDisplayStr = "Scan was canceled.";}
            // The summary text is only logged, never shown.
            Log.d(TAG, "resultado: "+resultDisplayStr);
            // A null number turns card mode off, and a non-empty number turns it on. An empty
            // number changes nothing.
            if(objTarjeta.getNumero()==null){menuTarjeta(false);}
            else if (!objTarjeta.getNumero().isEmpty()){menuTarjeta(true);}
        }
    }

    /**
     * Restores the card labels to their bare captions and hides the card data row.
     */
    private void tarjetaVacia(){
        txtTarjeta.setText(getText(R.string.txt_tarjeta));
        txtValido.setText(getText(R.string.txt_valido));
        linBotones.setVisibility(View.INVISIBLE);
    }
    private void detenerWMImage(){
        // Failures while stopping the reader are logged and otherwise ignored.
        try {
           miimage.fn_PararWMImage();
        }catch (Exception e){Log.d("","exception ImageWm det: "+e.getMessage()); }
    }
    @Override public void onStart() { super.onStart(); }

    @Override
    public void onResume() {
        super.onResume();
        // Registering the callback here means surfaceCreated, and with it activaCamara, runs once
        // the surface exists.
        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override public void onPause() { super.onPause(); }

    @Override public void onStop() { super.onStop(); }

    @Override public void onDestroy() { super.onDestroy();
        // Releases the reader; any exception is dropped.
        try {
            miimage.destroy();
        }catch (Exception e){}
    }

    public void menuCodigo(){
        // Code mode toggles, while photo mode is always switched off and the shutter hidden, so a
        // code must be read before a photo can be taken.
        isCode = !isCode;
        isPhoto = false;
        btnPhoto.setVisibility(isPhoto ? View.VISIBLE : View.INVISIBLE);
        txtCode.setText(getText(R.string.txt_escanearCodigo));
        lyprevCode.setVisibility(isCode ? View.VISIBLE : View.INVISIBLE);
        linBotones.setVisibility(View.INVISIBLE);
        lyprev.setVisibility(View.INVISIBLE);
        activaFondoNegro(false);
        // Forgets the last detection too, so the same product can be read again.
        waterMark.clearCaches();
        // Recorded so cancel and upload handling can return to code mode.
        photoPreview.setTipo(tipo.CODIGO.toString());
    }

    public void menuFoto(boolean cancel){
        isCode = false;
        // Photo mode normally toggles, but cancel forces it on. For example, if photo mode is on
        // and cancel is true, it stays on instead of turning off.
        isPhoto = !isPhoto;
        if(cancel){
            isPhoto = cancel;
        }
        btnPhoto.setVisibility(isPhoto ? View.VISIBLE : View.INVISIBLE);
        lyprevCode.setVisibility(isCode ? View.VISIBLE : View.INVISIBLE);
        linBotones.setVisibility(View.INVISIBLE);
        lyprev.setVisibility(View.INVISIBLE);
        activaFondoNegro(false);
        // Clears the reader cache so earlier detections do not carry over into the new mode.
        miimage.limpiarcache();
        photoPreview.setTipo(tipo.FOTO.toString());
    }

    public void menuTarjeta(boolean cancel){
        // The argument sets card mode. With true, the shutter, the card data row and the
        // instruction text are shown; with false, all three are hidden.
        isTC = cancel;
        isCode = false;
        isPhoto = false;
        btnPhoto.setVisibility(isTC ? View.VISIBLE : View.INVISIBLE);
        linBotones.setVisibility(isTC? View.VISIBLE : View.INVISIBLE);
        lyprevCode.setVisibility(isTC ? View.VISIBLE : View.INVISIBLE);
        lyprev.setVisibility(View.INVISIBLE);
        activaFondoNegro(false);
        miimage.limpiarcache();
        // "3" marks card mode in photoPreview; it is checked by cancel, the picture callback and
        // the upload result.
        photoPreview.setTipo("3");
        String vigencia = "";
        // Expiry shows blank when it is the text "null". When it is null, the call throws, the
        // exception is caught and vigencia stays empty.
        try {
            if(!objTarjeta.getVigencia().equals("null")){
                vigencia = objTarjeta.getVigencia();
            }else {vigencia = "";}
        }catch (Exception e){}
        txtTarjeta.setText(getText(R.string.txt_tarjeta) +" "+objTarjeta.getNumero());
        txtValido.setText(getText(R.string.txt_valido)+" "+vigencia);
        txtCode.setText(getText(R.string.txt_paso20tarjeta));
        if(isTC) {
            Toast.makeText(this,getText(R.string.txt_paso2tarjeta), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uploads the photo off the main thread and applies the server reply on the main thread.
     */
    public class doPhotoUpload extends AsyncTask<photo, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(photo... objImageItem) {
            try {
                // The shared base URL is set just before SavePhoto so the request goes to the
                // connection's post URL.
                NetApi.baseUrl = mConnection.getURLPost();
                return NetApi.getAPI().SavePhoto(objImageItem[0]);
            } catch (PayMeResponseException e) {
                e.printStackTrace();
            } catch (JSONException e) {
               e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Any of the caught exceptions yields null, which onPostExecute reports with the
            // default "Error" message.
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject jres) {
            super.onPostExecute(jres);
            // msj keeps "Error" when there is no reply or messageString cannot be read.
            String msj = "Error";
            boolean conResultados = false;
            if(jres!=null){
                try {
                    msj = jres.getString("messageString");
                    // On errorFlag "1", the screen goes back to reviewing in the same mode, accept
                    // is enabled again and the method returns early, so the full reset below is
                    // skipped.
                    if(jres.getString("errorFlag").equals("1")){
                        Toast.makeText(camara_bc_qr.this,msj, Toast.LENGTH_LONG).show();
                        activaFondoNegro(false);
                        cancelPreview();
                        if (photoPreview.getTipo().equals(tipo.CODIGO.toString())){
                            menuCodigo();
                        }else if (photoPreview.getTipo().equals(tipo.FOTO.toString())){
                            menuFoto(true);
                        }else if (photoPreview.getTipo().equals("3")){
                            menuTarjeta(true);
                        }
                        imprev.setImageBitmap(null);
                        if (bitmapPreview!=null && !bitmapPreview.isRecycled()) {bitmapPreview = null;}
                        btnAcep.setEnabled(true);
                        return;
                    }
                    // id, url and title feed abrirWebView. Without all of "results", no web view is
                    // opened.
                    if(jres.has("results")){
                        JSONObject res = jres.getJSONObject("results");
                        objTarjeta.setIdClient(res.getString("id"));
                        objTarjeta.setUrl(res.getString("url"));
                        objTarjeta.setTitulo(res.getString("title"));
                        conResultados = true;
                    }
                } catch (JSONException e) {}

            }
            Toast.makeText(camara_bc_qr.this,msj, Toast.LENGTH_LONG).show();
            if (bitmapPreview!=null && !bitmapPreview.isRecycled()) {bitmapPreview = null;}
            imprev.setImageBitmap(null);
            // Every mode is cleared. Only card mode goes on to open the web view, and only with the
            // upload results.
            isCode = false;
            isPhoto = false;
            miimage.limpiarcache();
            btnPhoto.setVisibility(View.INVISIBLE);
            lyprev.setVisibility(View.INVISIBLE);
            lyprevCode.setVisibility(View.INVISIBLE);
            if(photoPreview.getTipo().equals("3")){
                linBotones.setVisibility(View.INVISIBLE);
                if (conResultados) {abrirWebView();}
            }
            btnAcep.setEnabled(true);
            // photoPreview is cleared only on this path; the error branch above keeps its data.
            photoPreview.clean();
            activaFondoNegro(false);
        }
    }


    @Override
    public void onClick(View v) {
        // Cancel returns to the capture state of whichever mode photoPreview records, and accept
        // starts the save and upload.
        switch (v.getId()) {
            case R.id.btnCancel:
                activaFondoNegro(false);
                cancelPreview();
                if (photoPreview.getTipo().equals(tipo.CODIGO.toString())){
                    menuCodigo();
                }else if (photoPreview.getTipo().equals(tipo.FOTO.toString())){
                    menuFoto(true);
                }else if (photoPreview.getTipo().equals("3")){
                    menuTarjeta(true);
                }
                imprev.setImageBitmap(null);
                if (bitmapPreview!=null && !bitmapPreview.isRecycled()) {bitmapPreview = null;}

                break;
            case R.id.btnAcept:
                 // Disabled until the upload reply or a file error enables it again, so one
                 // preview cannot be uploaded twice.
                 btnAcep.setEnabled(false);
                 saveImageToDisk();
                break;
            case R.id.btnPhoto:
                takePhoto();
                activaFondoNegro(false);
                break;
        }
    }

    /**restart watermarking**/
    public void activaCamara(){
        try {
            // The order is to start the preview, request a preview frame and then start the
            // reader; a failure at any step is only printed.
            DMSCameraWrapper.get().startPreview();
            DMSCameraWrapper.get().getPreviewFrame(null,0);
            miimage.Iniciar();
        } catch (Exception e) { e.printStackTrace();}
    }

    public void reiniciaCamara(){
        try {
            // Android's takePicture stops the preview, so it is stopped and restarted here to
            // resume frames and the reader.
            DMSCameraWrapper.get().stopPreview();
            activaCamara();
        } catch (Exception e) { e.printStackTrace();}
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) { activaCamara();}

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) { }


    @Override
    public void onAudioFound(StandardPayoff AudioWM) {
        // While the shutter is live, detections are dropped and the reader cache is cleared.
        // Otherwise the phone vibrates for 700 ms and the result is handled.
        if (!isPhoto) {
            Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(700);
            showAudioFound(AudioWM);
            // After a code is read, the screen moves to photo mode, so later detections are
            // ignored until the photo is taken or the mode changes.
            if(isCode){isPhoto = true; isCode = false;}
        }else {miimage.limpiarcache();}
    }

    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            // Hands the byte array back to the camera as a callback buffer before the JPEG is
            // decoded.
            DMSCameraWrapper.get().mCamera.addCallbackBuffer(data);
            bitmapPreview = BitmapFactory.decodeByteArray(data, 0, data.length);
            // The image is turned by the current camera orientation. For example, 90 rotates it a
            // quarter turn; if creating the rotated bitmap fails, the unrotated one is kept.
            int rotationAngle = DMSCameraWrapper.mCurrentCameraOrientation;
            if (rotationAngle != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationAngle);
                try {
                    bitmapPreview = Bitmap.createBitmap(bitmapPreview, 0, 0, bitmapPreview.getWidth(), bitmapPreview.getHeight(), matrix, false);
                }catch (Exception e){ e.printStackTrace();}
            }
            activaFondoNegro(true);
            btnPhoto.setVisibility(View.INVISIBLE);
            isCode = false;
            try {
                // Scaled with util.ajustarImagen using 600 and 800. If this throws, the preview
                // image is not set, but the review layer still appears.
                bitmapPreview = util.ajustarImagen(bitmapPreview,600,800);
                imprev.setImageBitmap(bitmapPreview);
            }catch (Exception e){e.printStackTrace();}
            lyprev.setVisibility(View.VISIBLE);
            // In card mode, the card data row is hidden during review and the accept label reads
            // "continue".
            if (photoPreview.getTipo().equals("3")){
                linBotones.setVisibility(View.INVISIBLE);
                txtAcep.setText(getText(R.string.txt_continuar));
            }else {txtAcep.setText(getText(R.string.txt_acept));}
            photoPreview.setIdUser(mConnection.getId());
            // The camera is restarted so it keeps running behind the review layer.
            reiniciaCamara();
        }
    };

    private void takePhoto(){
        try {
            // The camera's current parameters are applied again before the shot; only the JPEG
            // callback is supplied.
            DMSCameraWrapper.get().mCamera.setParameters(DMSCameraWrapper.get().mCamera.getParameters());
            DMSCameraWrapper.get().mCamera.takePicture(null, null, jpegCallback);
        } catch (Exception e) { e.printStackTrace();}
    }

    private void saveImageToDisk(){
        try {
            // The same file name is used each time, so each save overwrites the last photo.
            File f = util.crearArchivo("photoPayMe.jpg");
            FileOutputStream outStream = new FileOutputStream(f);
            try {
                // Compressed as JPEG at quality 70. A compress failure is only printed, and the
                // file is still attached and uploaded.
                bitmapPreview.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
            } catch (Exception e) {e.printStackTrace();}
            try {
                outStream.close();
            } catch (IOException e) {e.printStackTrace();}
            photoPreview.setFoto(f);
            new doPhotoUpload().execute(photoPreview);
        } catch (FileNotFoundException e) {
            // No file, no upload: the error is shown and accept is enabled again for a retry.
            Toast.makeText(this,"Error", Toast.LENGTH_LONG).show();
            btnAcep.setEnabled(true);}
    }

    private void abrirWebView(){
            // Combines the id, URL and title from the upload results with the scanned card number
            // and expiry.
            Intent intent = new Intent(camara_bc_qr.this, NotificationActivity.class);
            intent.putExtra("Id", objTarjeta.getIdClient());
            intent.putExtra("sMac", mConnection.getStMAC());
            intent.putExtra("sImei", mConnection.getStImei());
            intent.putExtra("sVer", mConnection.getversion());
            intent.putExtra("sURL",  objTarjeta.getUrl());
            intent.putExtra("title", objTarjeta.getTitulo());
            intent.putExtra("numero", objTarjeta.getNumero());
            intent.putExtra("valido", objTarjeta.getVigencia());
            startActivity(intent);
    }

    private void activaFondoNegro(boolean bfondo){
        // true gives the review background and false the normal camera overlay.
        vcam.setBackgroundResource( bfondo ? R.color.overlay_background_preview : R.color.overlay_background);
    }


    private void cancelPreview() {
        // Returns from review to capture: the shutter is shown again, and in card mode the card
        // data row reappears.
        isCode = false;
        btnPhoto.setVisibility(View.VISIBLE);
        lyprev.setVisibility(View.INVISIBLE);
        lyprevCode.setVisibility(View.INVISIBLE);
        if(photoPreview.getTipo().equals("3")){linBotones.setVisibility(View.VISIBLE);}
        miimage.limpiarcache();
    }

    private void mostrarCodigo(String code) {
        // Changes the "Product:" prefix to the "Producto:" label, then shows the shutter so a
        // photo can follow.
        txtCode.setText(code.replace("Product:","Producto: "));
        Toast.makeText(this,getText(R.string.txt_paso2Codigo), Toast.LENGTH_LONG).show();
        btnPhoto.setVisibility(View.VISIBLE);
    }
}
