/*
 * Covers what happens when a Parse push is opened, and how connection settings are persisted. The
 * push tests store settings, rerun the application's onCreate, broadcast the Parse open action and
 * follow the activities started from it, reading the form that NotificationActivity posts through
 * the recording WebView shadow. The settings tests check that SharedPreferences hold the
 * connection only in encrypted form, that a wrong key yields null on reading, and that
 * ConnectionInfo survives a Parcel round trip. After each test, Parse is torn down through
 * reflection.
 */
package mx.elsatra.payme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import com.parse.Parse;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import mx.elsatra.payme.Model.AppTestSupport;
import mx.elsatra.payme.Model.AppTestSupport.PostRecordingWebView;
import mx.elsatra.payme.Model.ConnectionInfo;
import mx.elsatra.payme.Model.NotificationActivity;
import mx.elsatra.payme.Model.PreferenceApp;
import mx.elsatra.payme.Model.UserData;
import mx.elsatra.payme.Security.SecurityUtils;
import mx.elsatra.payme.Security.SimpleCrypto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class PushAndSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetParse() throws Exception {
        // isInitialized and destroy are not public, so they are reached by reflection. Teardown
        // runs only when a test initialized Parse, so the next test's onCreate starts from an
        // uninitialized Parse.
        Method initialized = Parse.class.getDeclaredMethod("isInitialized");
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        initialized.setAccessible(true);
        destroy.setAccessible(true);
        if ((Boolean) initialized.invoke(null)) {
            Field queue = Parse.class.getDeclaredField("eventuallyQueue");
            queue.setAccessible(true);
            queue.set(null, null);
            destroy.invoke(null);
        }
    }

    /** Registered, the app starts again (initializing Parse) and the user opens a push. */
    private Intent openPush(String data) {
        AppTestSupport.storeConnection(app, "http://localhost/upload", "42");
        app.onCreate();
        // The open action is sent only to this package, with the push JSON under "com.parse.Data".
        // Idling runs the receiver, and the activity it started is returned, or null if none was
        // started.
        app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName()).putExtra("com.parse.Data", data));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aPushWithUriOpensIt() {
        Intent opened = openPush("{\"alert\":\"Promo\",\"uri\":\"http://localhost/promo/5\"}");
        // A push with a uri field opens that address as a plain VIEW intent.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://localhost/promo/5"), opened.getData());
    }

    @Test
    public void aPushWithoutUriPostsItsParametersToThePushUrl() {
        Intent opened = openPush("{\"alert\":\"Pago\",\"title\":\"Tu pago\",\"customId\":\"Pagos & Cobros\"}");
        // Without a uri, PushActivity opens first, and it in turn starts NotificationActivity.
        assertEquals(PushActivity.class.getName(), opened.getComponent().getClassName());

        PushActivity push = Robolectric.buildActivity(PushActivity.class, opened).setup().get();
        Intent notification = shadowOf(push).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), notification.getComponent().getClassName());
        Robolectric.buildActivity(NotificationActivity.class, notification).setup();
        assertEquals("http://localhost/push", PostRecordingWebView.postedUrl);
        Map<String, String> params = AppTestSupport.params(PostRecordingWebView.postedData);
        assertEquals("42", params.get("idUser"));
        // A customId containing spaces and '&' arrives intact, because the form value is encoded
        // and params decodes it.
        assertEquals("Pagos & Cobros", params.get("customId"));
        assertEquals("2", params.get("os"));
        // The signature is the MD5 of idUser + customId + os over the raw customId: "42Pagos &
        // Cobros2".
        assertEquals(SecurityUtils.getMD5EncryptedString("42Pagos & Cobros2"), params.get("signature"));
    }

    @Test
    public void settingsAreStoredEncryptedAndReadBack() throws Exception {
        ConnectionInfo stored = AppTestSupport.storeConnection(app, "http://localhost/upload", "42");
        ConnectionInfo read = PreferenceApp.getConnectionInfo(app);
        assertEquals(stored.getURLPost(), read.getURLPost());
        assertEquals(stored.getURL_QR(), read.getURL_QR());
        assertEquals(stored.getStImei(), read.getStImei());
        assertEquals(stored.getPA_clientKey(), read.getPA_clientKey());
        // The raw stored text must not contain any of the URLs in plain form.
        String text = app.getSharedPreferences("PayMe_Prefer", Context.MODE_PRIVATE).getString("connection", null);
        assertFalse(text.contains("localhost"));

        PreferenceApp.setUserData(app, new UserData());
        // UserData written with its default values reads back as non-null.
        assertNotNull(PreferenceApp.getUserData(app));

        // Re-encrypting the stored JSON with a different key makes reading fail, which
        // getConnectionInfo reports as null.
        String json = SimpleCrypto.decrypt(app.getString(R.string.payme_key), text);
        app.getSharedPreferences("PayMe_Prefer", Context.MODE_PRIVATE).edit()
                .putString("connection", SimpleCrypto.encrypt("otra clave", json)).commit();
        assertNull(PreferenceApp.getConnectionInfo(app));
    }

    @Test
    public void connectionInfoTravelsThroughAParcel() {
        ConnectionInfo info = AppTestSupport.storeConnection(app, "http://localhost/upload", "42");
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds to the start; without this, createFromParcel would read from the end of the
        // written data.
        parcel.setDataPosition(0);
        ConnectionInfo copy = ConnectionInfo.CREATOR.createFromParcel(parcel);
        assertEquals(info.getURLPost(), copy.getURLPost());
        assertEquals(info.getURL_Push(), copy.getURL_Push());
        assertEquals(info.getId(), copy.getId());
        assertEquals(info.getPA_clientKey(), copy.getPA_clientKey());
        assertEquals(info.getStURLTerminos(), copy.getStURLTerminos());
        assertEquals(info.getStImei(), copy.getStImei());
        assertEquals(info.getStMAC(), copy.getStMAC());
    }
}
