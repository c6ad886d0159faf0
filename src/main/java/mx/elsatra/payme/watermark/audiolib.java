/*
 * Wraps a watermark detector behind an audio-type id, and only id 2 creates a waterMark. Iniciar,
 * Detener and destroy switch on that id and forward to the detector's image start, stop and
 * teardown, logging or dropping any exception. For every other id these three do nothing. The fn_
 * helpers and limpiarcache call wm directly without checking the id.
 */
package mx.elsatra.payme.watermark;

import android.app.Activity;
import android.content.Context;

import com.talbemex.DMSUtils.DMSDebugLog;
import com.talbemex.dms.resolver.StandardPayoff;

public class audiolib implements waterMark.watermarkListeners {
    private String stToken;
    int REQUEST_LOCATION = 1;
    private waterMark wm = null;
    private boolean isRecording = false;
    private String urlDownLic = "";
    private int idTipoAudio;
    Context mContext;
    Activity mActivity;

    public audiolib(int idTipoAudio, Context context, Activity mActivity, String urlDownLic) {
        this.idTipoAudio = idTipoAudio;
        this.mContext = context;
        this.mActivity = mActivity;
        this.urlDownLic = urlDownLic;

        // If construction throws, the error is logged and wm stays null. The fn_ helpers call wm
        // directly, so they throw NullPointerException in that case.
        switch (idTipoAudio) {
            // Any other id leaves wm null, and the switch-based methods then skip it.
            case 2:
                try {

                    //TALBEMEX
                    wm = new waterMark(mContext, mActivity);
                } catch (Exception ex) {
                    DMSDebugLog.Write("audiolib", ex);
                }
                break;
        }
    }


    public int getIdTipoAudio() {
        return idTipoAudio;
    }

    public String getStToken() {
        return stToken;
    }


    /**
     * Always returns null, whatever the type or outcome; a failure to start is logged.
     */
    public String Iniciar() {
        switch (getIdTipoAudio()) {
            case 2:
                //TALBEMEX
                try {
                    fn_IniciarWmImage();
                } catch (Exception ex) {
                    DMSDebugLog.Write("audiolib", ex);
                }
                break;
        }
        return null;
    }

    /**
     * Unlike Iniciar, any exception from stopping is dropped without being logged.
     */
    public void Detener() {
        switch (getIdTipoAudio()) {
            case 2:
                //TALBEMEX
                try {
                    //Detenemos el audio
                    fn_PararWMImage();
                } catch (Exception ex) {
                }
                break;
        }
    }


    /**
     * fn_destroyWM already swallows every exception from teardown, including a
     * NullPointerException when wm is null.
     */
    public void destroy() {
        switch (getIdTipoAudio()) {
            case 2:
                //TALBEMEX
                try {
                    fn_destroyWM();
                } catch (Exception ex) {
                }
                break;
        }
    }

    /**
     * This helper has no id check. For any id other than 2, wm is null and the call throws
     * NullPointerException.
     */
    public void fn_IniciarWM() {
        wm.iniciarWm();
    }

    public void fn_IniciarWmImage() {
        wm.iniciarWMImage();
    }

    public void fn_PararWMImage() {
        wm.detenerWMImage();
    }

    public void limpiarcache() {
        wm.limpiarWmImage();

    }


    private void fn_PararWM() {
        wm.detenerWm();
    }

    public void fn_LimpiarWM() {
        wm.limpiarWm();
    }

    private void fn_destroyWM() {
        try {
            wm.onDestroy();
        } catch (Exception ex) {
        }
    }


    /**
     * The body is empty, so a detected payoff triggers nothing in this class.
     */
    @Override
    public void onAudioFound(StandardPayoff idAudioWM) {
    }


    public void setIsRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    /**
     * The token is forwarded to the detector and not stored in stToken.
     */
    public void fn_ReportActionWM(String stToken) {
        wm.fn_reportAction(stToken);
    }
}
