/*
 * Opens a web page inside the app with an HTTP POST whose form body carries client and device
 * values plus a signature. onCreate reads the values from the launching Intent, sets up the
 * WebView and its progress bar, then calls genURLparams to fill params and signature.
 * getStringParamsFromArray turns params into a form-encoded string, which is posted to sURL as
 * UTF-8 bytes. onDestroy clears and destroys the WebView.
 */
package mx.elsatra.payme.Model;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import mx.elsatra.payme.R;
import mx.elsatra.payme.Security.SecurityUtils;

import org.apache.http.util.EncodingUtils;

public class NotificationActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * vqr, sNumero and sValido start as empty strings so genURLparams can test them when their
     * extras were not sent; os is always "2" and is only sent in the push case.
     */
    String sURL, id_client, vqr = "", stitle = "", os = "2", signature, sMac, sImei, sVer, sNumero = "", sValido = "";
    WebView wv;
    HashMap<String, String> params;
    ActionBar mActionBar;
    ImageButton btnSalir;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mActionBar = getSupportActionBar();

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent i = getIntent();
        id_client = i.getStringExtra("Id");
        sMac = i.getStringExtra("sMac");
        sImei = i.getStringExtra("sImei");
        sVer = i.getStringExtra("sVer");
        sURL = i.getStringExtra("sURL");
        stitle = i.getStringExtra("title");

        // vqr keeps its empty default unless the Intent carries it.
        if (i.hasExtra("vqr"))
            vqr = i.getStringExtra("vqr");
        if (i.hasExtra("numero")) {
            sNumero = i.getStringExtra("numero");
            sValido = i.getStringExtra("valido");
        }

        mActionBar.setTitle(stitle);

        wv = (WebView) findViewById(R.id.wvUrl);
        // A plain WebViewClient keeps links and redirects loading inside this WebView instead of
        // passing them to another app.
        wv.setWebViewClient(new WebViewClient());

        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Disable the hardware acceleration
        wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Get the ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.pbLoadingWeb);
        progressBar.setAlpha(1);
        progressBar.setMax(100);
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                // Progress runs 0 to 100; the bar is hidden once loading reaches 100.
                if (progress >= 100)
                    progressBar.setVisibility(View.GONE);
                progressBar.setProgress(progress);
            }
        });

        // Must run after the extras are read, since it builds params and signature from them, and
        // before the body below is built from params.
        genURLparams();
        byte[] postData = EncodingUtils.getBytes(getStringParamsFromArray(params), "UTF-8");
        wv.postUrl(sURL, postData);

    }

    private void genURLparams() {
        // Base signature is the plain concatenation; for example Id "7", MAC "m", IMEI "i",
        // version "1" gives "7mi1".
        signature = id_client + sMac + sImei + sVer;
        params = new HashMap<>();
        // A phone number takes priority; for example, with sNumero "555" and sValido "1" the
        // signature above becomes "7mi1" + "5551".
        if (!sNumero.isEmpty()) {
            signature = signature + sNumero + sValido;
            params.put("Id", id_client);
            params.put("V1", sMac);
            params.put("V2", sImei);
            params.put("Version", sVer);
            params.put("V3", sNumero);
            params.put("V4", sValido);
        } else if (sImei.equals("push")) {
            signature = id_client + vqr + os;
            params.put("idUser", id_client);
            params.put("customId", vqr);
            params.put("os", os);

        } else {
            params.put("Id", id_client);
            params.put("V1", sMac);
            params.put("V2", sImei);
            params.put("Version", sVer);
            // vqr is sent and signed only when longer than 9 characters; a value of exactly 9
            // characters is left out and the base signature is kept.
            if (vqr.length() > 9) {
                params.put("vqr", vqr);
                signature = id_client + sMac + sImei + sVer + vqr;
            }
        }
        // Whichever branch ran, the hashed signature is added under the same key.
        params.put("signature", SecurityUtils.getMD5EncryptedString(signature));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Each step runs inside the try so a failure is printed and the activity still
            // finishes tearing down.
            wv.clearCache(true);
            wv.clearHistory();
            wv.destroy();
            // Clearing the field drops this activity's reference to the destroyed view.
            wv = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null or empty map gives "". HashMap iteration order is unspecified, so pairs can appear in
     * any order; the server sees them by name, and the signature does not depend on this order.
     */
    private String getStringParamsFromArray(HashMap<String, String> objparams) {
        String res = "";
        if (objparams != null && !objparams.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Iterator it = objparams.keySet().iterator();
            while (it.hasNext()) {
                Object ky = it.next();
                // vqr comes URL-encoded from the camera screen; every other value is encoded here.
                String value = ky.equals("vqr") ? objparams.get(ky) : Uri.encode(String.valueOf(objparams.get(ky)));
                // Each pair becomes key=value followed by "&", e.g. "Id=7&V1=m&".
                sb.append(String.format(Locale.getDefault(), "%s=%s", ky, value));
                sb.append("&");
            }
            res = sb.toString();
            // Drops the final separator, so "Id=7&V1=m&" becomes "Id=7&V1=m".
            if (res.endsWith("&")) {
                res = res.substring(0, res.length() - 1);
            }
        }

        return res;
    }

}
