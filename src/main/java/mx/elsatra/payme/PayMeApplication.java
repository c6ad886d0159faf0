/*
 * Runs once per process start, before any activity, and sets up Parse with the application id and
 * client key that PreferenceApp stored.
 */
package mx.elsatra.payme;

import android.app.Application;

import com.parse.Parse;

import mx.elsatra.payme.Model.ConnectionInfo;
import mx.elsatra.payme.Model.PreferenceApp;

/**
 * Initializes Parse from the stored connection info, at the server named by R.string.parse_server.
 */
public class PayMeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ConnectionInfo connection = PreferenceApp.getConnectionInfo(this);
        // Without stored connection info or an application id, Parse stays uninitialized for this
        // run of the process.
        if (connection != null && connection.getPA_setApplicationId() != null) {
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId(connection.getPA_setApplicationId())
                    .clientKey(connection.getPA_clientKey())
                    .server(getString(R.string.parse_server))
                    .build());
        }
    }
}
