/*
 * Handles the opening of a Parse push notification. It records the app open for analytics and
 * reads an optional "uri" from the push JSON. It then opens that URI with a view intent, or falls
 * back to PushActivity, and copies the push extras into the new intent.
 */
package mx.elsatra.payme.parse;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

import mx.elsatra.payme.PushActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Receiver extends ParsePushBroadcastReceiver {

    @Override
    public void onPushOpen(Context mContext, Intent intent) {

        ParseAnalytics.trackAppOpenedInBackground(intent);

        String uriString = null;
        try {
            final JSONObject json = new JSONObject(intent.getStringExtra("com.parse.Data"));
            // optString gives an empty string when the key is absent, and the check below treats
            // that like a failed parse, so both fall back to PushActivity.
            uriString = json.optString("uri");

        } catch (JSONException e) {
            Log.v("parse.ParsePushReceiver", "Unexpected JSONException when receiving push data: ", e);
        }
        getActivity(mContext, intent);
        Intent activityIntent;
        if (uriString != null && !uriString.isEmpty()) {
            // Load the uri associated with the push
            activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));

        } else {

            activityIntent = new Intent(mContext, PushActivity.class);

        }
        activityIntent.putExtras(intent.getExtras());
        // The launch comes from a broadcast receiver's context rather than an activity, so it has
        // to start a new task.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(activityIntent);
    }
}
