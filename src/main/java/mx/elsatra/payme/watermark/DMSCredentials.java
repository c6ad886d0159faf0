package mx.elsatra.payme.watermark;

/**
 * Compile-time constants, so code using them sees new values only after recompiling.
 */
public class DMSCredentials {

    // placeholder for resolver credentials obtained from Talbemex
    public static final String DMRESOLVER_USERNAME = "";
    public static final String DMRESOLVER_PASSWORD = "";

}
