/*
 * Holds the server endpoints, identifiers, keys and device values for a connection, and lets
 * Android pass them between components as a Parcel. The fourteen-argument constructor fills
 * everything except the device IMEI, MAC and error text, which come in later through their
 * setters. writeToParcel and the Parcel constructor must handle the same fields in the same order,
 * because a Parcel is read back strictly in sequence. PreferenceApp also turns this object into
 * JSON with Gson, so field names act as stored keys and renaming one stops old saved data from
 * filling it.
 */
package mx.elsatra.payme.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectionInfo implements Parcelable {

    private String TokenKey;
    private String URLPost;
    private String URL_PayMe;
    private String URL_PayMeB;
    private String URL_Push;
    private String URL_Barcode;
    private String URL_QR;
    private String URL_Promos;
    private String Id;
    private String IdChannel;
    private String version;
    private String PA_setApplicationId;
    private String PA_clientKey;

    /**
     * stImei and stMAC are not constructor arguments; they stay null until setStImei or setStMAC
     * runs, or a Parcel supplies them.
     */
    private String stImei;
    private String stMAC;
    private String stURLTerminos;
    /**
     * Also left null by both constructors that take values; only setError or a Parcel fills it.
     */
    private String error;

    /**
     * Leaves every field null; Gson can build the object through this no-argument constructor when
     * PreferenceApp reads stored JSON.
     */
    public ConnectionInfo() {
    }


    /**
     * The last argument, terminos, lands in stURLTerminos; stImei, stMAC and error are not
     * parameters and remain null.
     */
    public ConnectionInfo(String tokenKey, String URLPost, String URL_PayMe, String URL_PayMeB, String URL_Push, String URL_Barcode, String URL_QR, String URL_Promos, String id, String idChannel, String version, String PA_setApplicationId, String PA_clientKey, String terminos) {
        TokenKey = tokenKey;
        this.URLPost = URLPost;
        this.URL_PayMe = URL_PayMe;
        this.URL_PayMeB = URL_PayMeB;
        this.URL_Push = URL_Push;
        this.URL_Barcode = URL_Barcode;
        this.URL_QR = URL_QR;
        this.URL_Promos = URL_Promos;

        Id = id;
        IdChannel = idChannel;
        this.version = version;
        this.PA_setApplicationId = PA_setApplicationId;
        this.PA_clientKey = PA_clientKey;
        stURLTerminos = terminos;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getURLPost() {
        return URLPost;
    }

    public String getTokenKey() {
        return TokenKey;
    }

    public String getURL_PayMe() {
        return URL_PayMe;
    }

    public String getURL_PayMeB() {
        return URL_PayMeB;
    }

    public String getURL_Push() {
        return URL_Push;
    }

    public String getURL_Barcode() {
        return URL_Barcode;
    }

    public String getURL_QR() {
        return URL_QR;
    }

    public String getURL_Promos() {
        return URL_Promos;
    }

    public void setURL_Promos(String URL_Promos) {
        this.URL_Promos = URL_Promos;
    }

    public String getId() {
        return Id;
    }

    public String getIdChannel() {
        return IdChannel;
    }

    public String getversion() {
        return version;
    }

    public String getPA_setApplicationId() {
        return PA_setApplicationId;
    }

    public String getPA_clientKey() {
        return PA_clientKey;
    }

    public String getStImei() {
        return stImei;
    }

    public void setStImei(String stImei) {
        this.stImei = stImei;
    }

    public String getStMAC() {
        return stMAC;
    }

    public void setStMAC(String stMAC) {
        this.stMAC = stMAC;
    }

    public String getStURLTerminos() {
        return stURLTerminos;
    }

    public void setStURLTerminos(String stURLTerminos) {
        this.stURLTerminos = stURLTerminos;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Write order is a contract with ConnectionInfo(Parcel): adding, removing or reordering a
        // line here needs the same change there, or every later field is read into the wrong slot.
        dest.writeString(this.TokenKey);
        dest.writeString(this.URLPost);

        dest.writeString(this.URL_PayMe);
        dest.writeString(this.URL_PayMeB);

        dest.writeString(this.URL_Push);
        dest.writeString(this.URL_Barcode);

        dest.writeString(this.URL_QR);
        dest.writeString(this.URL_Promos);

        dest.writeString(this.Id);
        dest.writeString(this.IdChannel);

        dest.writeString(this.version);
        dest.writeString(this.PA_setApplicationId);

        dest.writeString(this.PA_clientKey);
        dest.writeString(this.stURLTerminos);
        // The three values not set by the full constructor travel too, so a rebuilt copy keeps
        // whatever the setters stored.
        dest.writeString(this.stImei);
        dest.writeString(this.stMAC);
        dest.writeString(this.error);
    }
    // contructor to recreate the object
    public ConnectionInfo(Parcel in) {
        // Reads in exactly the sequence writeToParcel wrote; Parcel.readString returns null where
        // writeString was given null, so unset fields stay null after the round trip.
        this.TokenKey = in.readString();
        this.URLPost = in.readString();

        this.URL_PayMe = in.readString();
        this.URL_PayMeB = in.readString();

        this.URL_Push = in.readString();
        this.URL_Barcode = in.readString();

        this.URL_QR = in.readString();
        this.URL_Promos = in.readString();

        this.Id = in.readString();
        this.IdChannel = in.readString();
        this.version = in.readString();

        this.PA_setApplicationId = in.readString();
        this.PA_clientKey = in.readString();

        this.stURLTerminos = in.readString();
        this.stImei = in.readString();
        this.stMAC = in.readString();
        this.error = in.readString();
    }

    // Parcelable.Creator
    public static final Parcelable.Creator<ConnectionInfo> CREATOR = new Parcelable.Creator<ConnectionInfo>() {
        @Override
        public ConnectionInfo createFromParcel(Parcel in) {
            // Android finds this through the static CREATOR field when it unpacks a ConnectionInfo
            // from a Bundle or Intent.
            return new ConnectionInfo(in);
        }

        @Override
        public ConnectionInfo[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the framework fills it.
            return new ConnectionInfo[size];
        }
    };
}
