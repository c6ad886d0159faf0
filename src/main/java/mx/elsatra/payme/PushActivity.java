/*
 * Reads the Parse push payload from the com.parse.Data extra. Its customId and title are forwarded
 * to NotificationActivity together with the stored user id and push URL, and then this activity
 * finishes, so it leaves no screen of its own.
 */
package mx.elsatra.payme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import mx.elsatra.payme.Model.ConnectionInfo;
import mx.elsatra.payme.Model.NotificationActivity;
import mx.elsatra.payme.Model.PreferenceApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened for a push without a uri: shows the push's page for this user in NotificationActivity.
 */
public class PushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionInfo mConnection = PreferenceApp.getConnectionInfo(getApplicationContext());
        // Both values stay empty when the payload is not valid JSON, and optString also gives an
        // empty string for a missing key, so NotificationActivity still starts.
        String customId = "", title = "";
        try {
            JSONObject json = new JSONObject(getIntent().getStringExtra("com.parse.Data"));
            customId = json.optString("customId");
            title = json.optString("title");
        } catch (JSONException e) {
            Log.v("PushActivity", "Unexpected JSONException when reading push data: ", e);
        }
        // sImei "push" selects NotificationActivity's push parameters.
        Intent intent = new Intent(this, NotificationActivity.class);
        intent.putExtra("Id", mConnection.getId());
        intent.putExtra("sURL", mConnection.getURL_Push());
        intent.putExtra("sImei", "push");
        intent.putExtra("vqr", customId);
        intent.putExtra("title", title);
        startActivity(intent);
        // finish removes this activity from the back stack, so pressing Back skips it.
        finish();
    }
}
