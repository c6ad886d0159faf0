/*
 * Saves and loads a ConnectionInfo and a UserData in the private SharedPreferences file
 * "PayMe_Prefer" under the keys "connection" and "userData". Each save turns the object into JSON
 * with Gson, encrypts it with SimpleCrypto using the app's payme_key string resource, and stores
 * the result. Each load decrypts with the same key and parses the JSON back into the class. All
 * failures are caught and printed: a failed save leaves the previous stored value in place, and a
 * failed load returns null.
 */
package mx.elsatra.payme.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import mx.elsatra.payme.R;
import mx.elsatra.payme.Security.SimpleCrypto;

public class PreferenceApp {
    private static final String PREFERENCE_NAME = "PayMe_Prefer";
    public static void setConnectionInfo(Context context, ConnectionInfo connectionInfo) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // A null connectionInfo becomes the JSON text "null", which is still encrypted and stored.
        String json = gson.toJson(connectionInfo);
        try {
            json = SimpleCrypto.encrypt(context.getResources().getString(R.string.payme_key), json);
            // commit writes to disk before returning; the encrypted text replaces any earlier
            // value under "connection".
            prefs.edit()
                    .putString("connection", json)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static ConnectionInfo getConnectionInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String jsonClear = prefs.getString("connection", null);
        // null means nothing was ever saved; decodeConnectionInfo can also return null when
        // decryption or parsing fails.
        return jsonClear==null? null
                               : decodeConnectionInfo(jsonClear, context);
    }
    private static ConnectionInfo decodeConnectionInfo(String objtCodified, Context context) {
        ConnectionInfo objConnec = null;
        try {
            // Decryption must use the same key resource as setConnectionInfo, or it throws and the
            // method returns null.
            String deco = SimpleCrypto.decrypt(context.getResources().getString(R.string.payme_key), objtCodified);
            Gson gson = new Gson();
            // Gson matches JSON keys to ConnectionInfo field names, so a renamed field reads back
            // as null from data saved earlier.
            objConnec = gson.fromJson(deco, ConnectionInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objConnec;
    }
    //Setters and Getters
    public static void setUserData(Context context, UserData userData){
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(userData);
        try {
            // Same scheme as setConnectionInfo, under the key "userData"; an encryption failure
            // writes nothing.
            json = SimpleCrypto.encrypt(context.getResources().getString(R.string.payme_key), json);
            prefs.edit()
                    .putString("userData", json)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static UserData getUserData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String jsonClear = prefs.getString("userData", null);
        // Returns null both when nothing is stored and, through decodeUserData, when decryption or
        // parsing fails.
        return jsonClear==null? null
                : decodeUserData(jsonClear, context);
    }
    private static UserData decodeUserData(String objtCodified, Context context) {
        UserData objConnec = null;
        try {
            String deco = SimpleCrypto.decrypt(context.getResources().getString(R.string.payme_key), objtCodified);
            Gson gson = new Gson();
            objConnec = gson.fromJson(deco, UserData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objConnec;
    }
}
