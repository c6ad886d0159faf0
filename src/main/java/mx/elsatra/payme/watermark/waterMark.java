/*
 * Listens to audio, and optionally camera images, for watermarks, barcodes and QR codes through a
 * shared DMS session, then turns each detection into a payoff and hands new payoffs to the host
 * activity. The constructor must run first: it stores the context and host in static fields,
 * starts the payoff resolver, loads the readers config, opens the session and loads history. Audio
 * and barcode detections arrive in watermarkListener, which logs them and sends them to the
 * resolver. The resolver's onStandardPayoffResolved passes the result to returnWaterMarkFind and
 * on to the five-argument addListViewItem. That method skips repeats of lastItemData, saves new
 * items, and notifies the host through setPayloadFind. iniciarWm and detenerWm start and stop
 * audio capture and toggle the findWm flag the host can poll.
 */
package mx.elsatra.payme.watermark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.talbemex.DMSDemo.DMSAudioSource;
import com.talbemex.DMSDemo.DMSIAudioVisualizerListener;
import com.talbemex.DMSDemo.DMSImageSource;
import com.talbemex.DMSDemo.DMSPayoffListener;
import com.talbemex.DMSUtils.DMSBitmapUtils;
import com.talbemex.DMSUtils.DMSDebugLog;
import com.talbemex.DMSUtils.DMSErrorMsgDialog;
import com.talbemex.DMSUtils.DMSFileIO;
import com.talbemex.DMSUtils.DMSItemData;
import com.talbemex.DMSUtils.DMSListviewAdapter;
import com.talbemex.DMSUtils.DMSWebViewActivity;
import com.talbemex.dms.DMSIBase;
import com.talbemex.dms.DMSIListener;
import com.talbemex.dms.DMSManager;
import com.talbemex.dms.DMSMessage;
import com.talbemex.dms.DMSPayload;
import com.talbemex.dms.DMSStatus;
import com.talbemex.dms.resolver.ResolveResult;
import com.talbemex.dms.resolver.StandardPayoff;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mx.elsatra.payme.R;

/**
 * Implements the audio visualizer listener so the audio source created in the constructor can push
 * captured data into onAudioData.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class waterMark extends Activity implements DMSIAudioVisualizerListener,View.OnClickListener {

    /**
     * Static so the static ShowMsg helper can build dialogs with it; each constructor call
     * replaces it for every instance.
     */
    private static Context mContext;
    private static Activity mActivity;
    /**
     * Shared DMS manager, set by the constructor; the static clearCaches and every start, stop and
     * cache call depend on it having been set.
     */
    private static DMSManager dmsMgr = null;
    /**
     * At most one live dialog: ShowMsg builds a new one only when none exists or the previous one
     * was dismissed.
     */
    private static DMSErrorMsgDialog mErrorMsgDialog = null;
    /**
     * Last recorded item; the addListViewItem overloads compare against it to skip repeats, and
     * clearCaches resets it to null so the next detection counts as new.
     */
    private static DMSItemData lastItemData = null;
    /**
     * Last audio message kept by LogDMSMessage; it changes only when the audio payload ID changes.
     */
    private DMSMessage lastDMSMsg = null;

    /*Mantiene si el audio ya ha sido encontrado o no*/
    private boolean findWm=false;
    /**
     * Payoff of the most recent new item, set through setPayloadFind, which also forwards it to
     * the host.
     */
    private StandardPayoff payloadFind=null;


    /**
     * When true, audio detections are shown with their raw value instead of being resolved, and
     * duplicates are not filtered.
     */
    private boolean audioDiagnosisMode = false;

    /**
     * Both fields are updated only for audio payloads and reset to empty strings when an image,
     * barcode or QR payload arrives.
     */
    private String mPayloadID = "";	//current audio watermark payloadID
    private String mStatus = "";		//status of the current audio watermark


    List<DMSItemData> mItemList = new ArrayList<>();
    /**
     * Each refresh call on the adapter is guarded by a null check, so a null adapter only skips
     * the UI refresh.
     */
    DMSListviewAdapter mAdapter = null;
    ListView mListView = null;
    /**
     * Created in the constructor before the session opens, because the detection callbacks call
     * its resolver without a null check.
     */
    private DMSPayoffListener mActionListener = null;

    private boolean permisosOk = false;

    private int REQUEST_LOCATION;

    /**
     * Routes session events: status, error and warning codes become text through DMSStatus, and
     * each detection type is logged and then either resolved or only logged.
     */
    private DMSIListener watermarkListener = new DMSIListener() {
        @Override
        public void onStatus(int statusCode) {
            // ShowInfo passes display false, so status changes are only written to the debug log.
            ShowInfo("DMSIListener Status",DMSStatus.getStatusDescription(statusCode));
        }

        @Override
        public void onAudioWatermarkDetected(DMSMessage dmsMsg) {
            if (dmsMsg != null)
            {
                // Logged first so the tracked audio payload ID is current before the payload is
                // handled.
                LogDMSMessage(dmsMsg);
                DMSPayload payLoad = dmsMsg.getPayload();

                // In diagnosis mode the raw value is listed with a timestamp instead of resolved;
                // for example a detection at 3:05:09 pm with barcode type T and value V gives the
                // description "03:05:09 (T) V".
                if (audioDiagnosisMode)
                {
                    String value = dmsMsg.getPayload().getValue();
                    String payloadID = dmsMsg.getPayload().getPayloadId();


                    if (value != null)
                    {
                        // In diagnosis mode this overload only replaces lastItemData; nothing is
                        // saved and the host is not notified.
                        addListViewItem("",DateFormat.format("hh:mm:ss ", new Date()) + "(" + payLoad.getBarcodeType() + ") " + value,payloadID, value);
                    }
                }
                else
                {
                    // The resolved payoff comes back through onStandardPayoffResolved, as for codes.
                    mActionListener.getResolver().resolve(payLoad);
                }

            }
        }

        @Override
        public void onImageWatermarkDetected(DMSMessage dmsMsg) {
            if (dmsMsg != null)
            {
                // Image watermarks are only logged; they are never sent to the resolver.
                LogDMSMessage(dmsMsg);
            }
        }

        @Override
        public void onImageBarcodeDetected(DMSMessage dmsMsg) {
            if (dmsMsg != null)
            {
                LogDMSMessage(dmsMsg);

                // Barcodes take the same resolver path as audio, so their payoffs also reach
                // returnWaterMarkFind.
                mActionListener.getResolver().resolve(dmsMsg.getPayload());
            }
        }

        @Override
        public void onImageQRCodeDetected(DMSMessage dmsMsg) {
            if (dmsMsg != null)
            {
                LogDMSMessage(dmsMsg);

                mActionListener.getResolver().resolve(dmsMsg.getPayload());
            }
        }

        @Override
        public void onError(int statusCode) {
            // Errors and warnings pass display true, so both may open a dialog.
            ShowError("DMSIListener Error", DMSStatus.getStatusDescription(statusCode));
        }

        @Override
        public void onWarning(int statusCode) {
            ShowWarning("DMSIListener Warning", DMSStatus.getStatusDescription(statusCode));
        }
    };



    final int RESULT_PREFERENCES = 1;
    /**
     * Cache depth restored when diagnosis mode is left; stays 1 unless a nonzero depth was read on
     * entering diagnosis mode.
     */
    private int originalAudioCacheDepth = 1;

    /**
     * 1000*3600*24*2 = 172,800,000 ms, which fits in int arithmetic before widening to long.
     */
    private final long HISTORY_LIFESPAN_MS = 1000*3600*24*2;//2 days


    /**
     * Both sources exist only when the readers config loaded; otherwise they stay null and no
     * session is opened.
     */
    private DMSImageSource imageSource;
    private DMSAudioSource audioSource;


    /**
     * The host activity, cast in the constructor; it receives every new payoff through
     * onAudioFound.
     */
    watermarkListeners wmListener ;

    public interface watermarkListeners {
        public void onAudioFound(StandardPayoff payload);
    }


    /**
     * Requires the host activity to implement watermarkListeners; otherwise the cast fails and a
     * ClassCastException naming the host is thrown before any DMS setup.
     */
    public waterMark(Context context ,Activity activ) {
        mContext=context;
        mActivity=activ;
        try {
            wmListener= (watermarkListeners)mActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(mActivity.toString() + " must implement watermarkListeners");
        }

        // Resolver callback: every resolved payoff goes to returnWaterMarkFind first, then to the
        // log and the debug log with its correlation key.
        mActionListener = new DMSPayoffListener(mContext)
        {
            @Override
            public void onStandardPayoffResolved(ResolveResult result)
            {
                returnWaterMarkFind(result);

                Log.d("watermark",result.toString());


                DMSDebugLog.Write("CorrelationKey for payoff " + result.getPayload().getCpmPath() + "= " + result.getStandardPayoff().getCorrelationKey());
            }
        };
        // The resolver is started against the host activity and stopped against the same one in
        // onDestroy.
        mActionListener.start(mActivity);


        dmsMgr = DMSManager.getInstance();
        // Reader configuration is a JSON string taken from the app's string resources.
        String readersConfig = context.getResources().getString(R.string.DMSReadersConfig);


        // On a failed load the sources, profiles, session and history are all skipped and only an
        // error is shown.
        boolean bConfig = dmsMgr.loadReadersConfigFromJSONString(readersConfig);
        if (bConfig)
        {

            //	Configure the DMS image source.
            imageSource = new DMSImageSource();


            //	Configure the DMS audio source.
            audioSource = new DMSAudioSource();
            // Registers this object as the visualizer, which is how captured audio reaches
            // onAudioData.
            audioSource.setDMSVisualizer(this);

            //	Set image and audio processing profiles
            dmsMgr.setImageProfile(getProfile(true));
            // getProfile(true) reads the image preference and getProfile(false) the audio one.
            dmsMgr.setAudioProfile(getProfile(false));


            //	Open the DMS session, specifying the image and audio source.
            if (!dmsMgr.openSession(context, watermarkListener, imageSource, audioSource))
            {
                // A failed session is reported, but history is still loaded below.
                ShowError("Open Session Error","Failed to open a DMS session.");

            }

            // Loading history ends by clearing the payload caches and lastItemData.
            loadHistory();
        }
        else
        {
            ShowError("Invalid configuration or Missing Library", DMSStatus.getStatusDescription(dmsMgr.getCurrentDMSStatus()));
        }

    }

    private boolean getAudioDiagnostics()
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Reads the listen_mode preference, false when unset.
        boolean listenMode = sharedPrefs.getBoolean("listen_mode", false);  //false = watermark mode (except for payloadID mode); true = diagnostic mode, which always displays everything

        return listenMode;
    }


    @Override
    protected void onResume()
    {
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }

        // Rereads the preference on every resume so a settings change takes effect without
        // reopening the session.
        audioDiagnosisMode = getAudioDiagnostics();
        switchToAudioDiagnosticsMode (audioDiagnosisMode);

        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // Marks the search as finished so a host polling isFindWm stops waiting.
        setFindWm(true);

        if (mActivity != null)
        {
            // The resolver is stopped before the sources and session are closed.
            mActionListener.stop(mActivity);
        }

        // Both sources are stopped before the session is closed.
        dmsMgr.stopAudioSource();
        dmsMgr.stopImageSource();
        dmsMgr.closeSession();
        super.onDestroy();
    }

    /**********************************************************************
     * UTILITY FUNCTIONS
     **********************************************************************/

    //"Audio history mode" is a classic and intuitive diagnostic mode, when the user listens to the audio. Every audio payloadID is
    //found instantly, and every item is put in the history list, even if it has just been displayed.
    //Leaving this mode restores the AudioPayloadCacheMaxDepth that was in use before.
    //
    public void switchToAudioDiagnosticsMode(boolean bSetHistoryMode)
    {
        audioDiagnosisMode = bSetHistoryMode;

        //"Diagnostic mode" forces the display of every item, even ones we just found.
        if (audioDiagnosisMode)
        {
            // The depth saved here is what leaving diagnosis mode restores; a second call while
            // already in diagnosis mode (depth 0) keeps the saved one.
            if (dmsMgr.getAudioPayloadCacheMaxDepth() != 0)
            {
                originalAudioCacheDepth = dmsMgr.getAudioPayloadCacheMaxDepth();
            }
            // Depth 0 together with reportNewDetectionsOnly(false) lets repeated payloads be
            // reported; example: starting at depth 5, entering saves 5 and sets 0, entering again
            // keeps 5, leaving restores 5.
            dmsMgr.setAudioPayloadCacheMaxDepth(0);
            dmsMgr.reportNewDetectionsOnly(false);
        }
        else
        {
            dmsMgr.setAudioPayloadCacheMaxDepth(originalAudioCacheDepth);
            dmsMgr.reportNewDetectionsOnly(true);
        }
    }

    /**
     * Maps the stored profile name to a DMS profile; the default is "Medium", and any name other
     * than Low, Medium, High or Idle falls through to IDLE.
     */
    private DMSIBase.DMS_PROFILES getProfile(boolean getImage)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String profile = "";

        if (getImage)
        {
            profile = sharedPrefs.getString("image_profile", "Medium");
        }
        else
        {
            profile = sharedPrefs.getString("audio_profile", "Medium");
        }

        if (profile.equals("Low"))
        {
            return DMSIBase.DMS_PROFILES.LOW;
        }
        else if (profile.equals("Medium"))
        {
            return DMSIBase.DMS_PROFILES.MEDIUM;
        }
        else if (profile.equals("High"))
        {
            return DMSIBase.DMS_PROFILES.HIGH;
        }
        else if (profile.equals("Idle"))
        {
            return DMSIBase.DMS_PROFILES.IDLE;
        }

        return DMSIBase.DMS_PROFILES.IDLE;
    }

    public static void ShowError(String caption, String message)
    {
        // ShowError and ShowWarning pass the same flags, so both behave alike.
        ShowMsg(caption, message, true, false);
    }

    public static void ShowWarning(String caption, String message)
    {
        ShowMsg(caption, message, true, false);
    }

    public static void ShowInfo(String caption, String message)
    {
        ShowMsg(caption, message, false, false);
    }

    /**
     * Shows a message to the user
     * @param title title or caption to use
     * @param msg text to display
     * @param display true if the message needs to be shown to the user or false otherwise
     * @param cancelable true if the user needs to be able to cancel the message (if displayed) or false otherwise
     */
    public static void ShowMsg(String title, String msg, boolean display, boolean cancelable)
    {
        try
        {
            // A null or empty title or message means nothing is logged or shown.
            if ((title != null) && !title.isEmpty() && (msg != null) && !msg.isEmpty())
            {
                DMSDebugLog.Write(title, msg);
                if (display)
                {
                    // While a dialog is still showing, later messages are logged but not
                    // displayed.
                    if ((mErrorMsgDialog == null) || mErrorMsgDialog.Dismissed())
                    {
                        mErrorMsgDialog = new DMSErrorMsgDialog(mContext, title, msg, cancelable);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception while logging or building the dialog is written to the debug log and
            // not rethrown.
            DMSDebugLog.Write("Error WM: ", ex);
        }
    }


    /**
     * Loads saved items younger than two days and deletes older files; for example, a file last
     * modified 50 hours ago is 180,000,000 ms old, over the 172,800,000 ms limit, so it is
     * deleted.
     */
    public void loadHistory()
    {
        List<File> files = DMSFileIO.GetFiles(DMSFileIO.GetHistorySubfolder());
        for (File f : files)
        {
            // The current time is read again for each file, so a long loop compares each file
            // against its own moment.
            long now = System.currentTimeMillis();
            if (now - f.lastModified() < HISTORY_LIFESPAN_MS)
            {
                DMSItemData item = loadItem(f.getAbsolutePath());
                if (item != null)
                {
                    // The one-argument overload only sets lastItemData, so after the loop it holds
                    // the last file loaded until clearCaches nulls it.
                    addListViewItem(item);
                    Log.d(mContext.getPackageName(), item.toString());
                }

            }
            else
            {
                DMSFileIO.Delete(DMSFileIO.GetHistorySubfolder(), f.getName());
            }
        }

        // Clearing here means the first detection after loading counts as new even if it matches a
        // saved item.
        clearCaches();
    }

    public static void clearCaches()
    {
        dmsMgr.clearAudioPayloadCache();
        dmsMgr.clearImagePayloadCache();
        lastItemData = null;
    }

    //Save an item to a new file in the history folder
    private boolean saveItem(DMSItemData item)
    {
        // The history subfolder is created before the file path is set, so saving works on first
        // use.
        String fileName = DMSFileIO.ComputeUniqueFilename("DMS", "tag");
        DMSFileIO.CreateSubfolder(DMSFileIO.GetHistorySubfolder());
        item.setFile(DMSFileIO.GetHistorySubfolder() + "/" + fileName);

        // Returns the serialize result; the callers shown ignore it.
        return item.serialize();
    }

    //Load an item from the local storage
    private DMSItemData loadItem(String fileName)
    {
        // Returns null when the file cannot be deserialized, and loadHistory then skips that file.
        DMSItemData item = new DMSItemData();
        item.setFile(fileName);

        if (!item.deserialize())
        {
            item = null;
        }

        return item;
    }

    /**
     * Tracks the last audio payload: a new ID replaces the stored message, status and ID, while
     * image, barcode and QR payloads reset them.
     */
    private void LogDMSMessage(DMSMessage dmsMsg)
    {
        if (dmsMsg != null)
        {
            try
            {
                String status = Integer.toString(dmsMsg.getStatus());
                if ((status == null) || status.isEmpty())
                {
                    status = "unknown";
                }

                String origin = dmsMsg.getMessageOrigin();
                if ((origin != null) && origin.isEmpty())
                {
                }

                DMSPayload payload = dmsMsg.getPayload();
                String payloadID = "";
                if (payload != null)
                {
                    payloadID = payload.getPayloadId();
                    if ((payloadID == null) || payloadID.isEmpty())
                    {
                        payloadID = "unknown";
                    }


                }

                // A payload that is none of audio, image, barcode or QR is handled like audio.
                boolean isImage = false;
                if (payload.isAudio())
                {
                    //	Audio watermarks are tracked below
                }
                else if (payload.isImage())
                {
                    //	Image watermarks or perceptual hashes
                    isImage = true;
                }
                else if (payload.isBarCode())
                {
                    //	Barcodes and datamatrix
                    isImage = true;
                }
                else if (payload.isQRCode())
                {
                    //	QR Code
                    isImage = true;
                }

                if (!isImage)
                {
                    // A message counts as new when none is stored or its payload ID differs;
                    // repeats of the same ID keep the first message.
                    boolean isNewMsg = (lastDMSMsg == null);

                    if (!isNewMsg)
                    {
                        isNewMsg = (mPayloadID.compareTo(payloadID) != 0);
                    }

                    if (isNewMsg)
                    {
                        lastDMSMsg = dmsMsg;
                        mStatus = status;
                        mPayloadID = payloadID;
                    }
                }
                else
                {
                    // Resetting after an image-type payload makes the next audio detection count
                    // as new.
                    lastDMSMsg = null;
                    mStatus = "";
                    mPayloadID = "";
                }

            }
            catch (Exception ex)
            {
                // Any exception is written to the debug log and not rethrown.
                DMSDebugLog.Write("DMSDemo.LogDMSMessage", ex);
            }
        }
    }

    /**
     * Adds an item to the list of found items in the UI.
     */
    private void addListViewItem(DMSItemData item)
    {
        // Restores a saved item as the last one without saving it again or notifying the host.
        lastItemData = item;
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used on the resolved-payoff path: an item is new when its payload ID, payoff or description
     * differs from lastItemData; only a new item is saved, passed to the host and marks findWm
     * true. A payoff resolved twice with identical fields reaches the host once.
     */
    private void addListViewItem(String tag,String description, String payloadId, String payOff,StandardPayoff payloadFinds)
    {
        if (!audioDiagnosisMode)
        {
            // A null or empty title drops the result, so payoffs without a title never reach the
            // host.
            if ((description != null) && !description.isEmpty())
            {


                boolean isNewItemData = (lastItemData == null);

                if (!isNewItemData)
                {
                    isNewItemData = (lastItemData.mPayloadId.compareTo(payloadId) != 0);
                    isNewItemData |= (lastItemData.mPayOff.compareTo(payOff) != 0);
                    isNewItemData |= (lastItemData.mDescription.compareTo(description) != 0);
                }

                if (isNewItemData)
                {
                    if (mAdapter != null)
                    {
                        mAdapter.notifyDataSetChanged();
                    }

                    lastItemData = new DMSItemData();

                    lastItemData.mDescription = description;
                    lastItemData.mBitmap = null;
                    lastItemData.mPayloadId = payloadId;
                    lastItemData.mPayOff = payOff;
                    lastItemData.mReportActionToken = tag;

                    // Saved before the host is notified, so the host sees a payoff already written
                    // to history.
                    saveItem(lastItemData);
                    setPayloadFind(payloadFinds);
                    setFindWm(true);
                }
            }
        }
        else
        {
            // In diagnosis mode the item replaces lastItemData without being saved or passed to
            // the host.
            lastItemData = new DMSItemData();

            lastItemData.mDescription = description;
            lastItemData.mBitmap = null;
            lastItemData.mPayloadId = payloadId;
            lastItemData.mPayOff = payOff;
            lastItemData.mReportActionToken = "";

        }
    }


    /**
     * Adds an watermark to the Watermark history ListView control.
     */
    private void addListViewItem(String tag,String description, String payloadId, String payOff)
    {
        if (!audioDiagnosisMode)
        {
            if ((description != null) && !description.isEmpty())
            {
                boolean isNewItemData = (lastItemData == null);

                if (!isNewItemData)
                {
                    isNewItemData = (lastItemData.mPayloadId.compareTo(payloadId) != 0);
                    isNewItemData |= (lastItemData.mPayOff.compareTo(payOff) != 0);
                    isNewItemData |= (lastItemData.mDescription.compareTo(description) != 0);
                }

                if (isNewItemData)
                {
                    if (mAdapter != null)
                    {
                        mAdapter.notifyDataSetChanged();
                    }

                    lastItemData = new DMSItemData();

                    lastItemData.mDescription = description;
                    lastItemData.mBitmap = DMSBitmapUtils.GetScaledPreviewImage();
                    lastItemData.mPayloadId = payloadId;
                    lastItemData.mPayOff = payOff;
                    lastItemData.mReportActionToken = tag;

                    saveItem(lastItemData);
                }
            }
        }
        else
        {
            lastItemData = new DMSItemData();

            lastItemData.mDescription = description;
            lastItemData.mBitmap = null;
            lastItemData.mPayloadId = payloadId;
            lastItemData.mPayOff = payOff;
            lastItemData.mReportActionToken = "";

        }
    }

    /**
     * Adds an QR Code to the QR Code history ListView control.
     */
    private void addQRCodeToList(DMSMessage dmsMsg)
    {
        if (dmsMsg != null)
        {
            try
            {
                DMSPayload payload = dmsMsg.getPayload();
                if (payload != null)
                {
                    String QRCodeId = payload.getValue();
                    if (QRCodeId != null)
                    {
                        // The QR value serves as both description and payoff.
                        String description = QRCodeId;
                        String payloadId = payload.getPayloadId();
                        String payOff = payload.getValue();
                        addListViewItem("",description, payloadId, payOff);
                    }
                    else
                    {
                        ShowError("DMSDemo.addQRCodeToList Error", "Empty DMS payload ID returned for that item.");
                    }


                }
            }
            catch (Exception ex)
            {
                DMSDebugLog.Write("DMSDemo.addQRCodeToList", ex);
            }
        }
    }

    /**
     * Adds a resolved watermark to the history list.
     **/
    private void addWatermarkToList(ResolveResult resolveResult)
    {
        if (resolveResult != null)
        {
            try
            {
                StandardPayoff payoff = resolveResult.getStandardPayoff();
                if (payoff != null)
                {
                    String description = payoff.getTitle();
                    if ((description != null) && !description.isEmpty())
                    {
                        // The payload's CPM path is used as the item's payload ID, as in
                        // returnWaterMarkFind.
                        String payloadId = resolveResult.getPayload().getCpmPath();
                        String payOff = resolveResult.getStandardPayoff().getContent();

                        addListViewItem(resolveResult.getStandardPayoff().getActionToken(),description, payloadId, payOff);
                    }
                    else
                    {
                        description = payoff.getTitle();
                        if ((description != null) && !description.isEmpty())
                        {
                            String payloadId = resolveResult.getPayload().getCpmPath();
                            String payOff = resolveResult.getStandardPayoff().getContent();

                            addListViewItem(resolveResult.getStandardPayoff().getActionToken(),description, payloadId, payOff);
                        }
                        else
                        {
                            ShowError("DMSDemo.addWatermarkToList Error", "Empty payoff description returned for that item.");
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                DMSDebugLog.Write("DMSDemo.addWatermarkToList", ex);
            }
        }
    }

    /**
     * Passes a resolved payoff on to the history list and the listener.
     **/
    private void returnWaterMarkFind(ResolveResult resolveResult)
    {
        // Unlike addWatermarkToList, the title is not checked here; a null or empty title is
        // dropped inside addListViewItem instead.
        try
        {
            if (resolveResult != null)
            {
                StandardPayoff payoff = resolveResult.getStandardPayoff();
                if (payoff != null)
                {
                    if (mAdapter != null)
                    {
                        mAdapter.notifyDataSetChanged();
                    }
                    String description = payoff.getTitle();
                    String payloadId = resolveResult.getPayload().getCpmPath();
                    String payOff = resolveResult.getStandardPayoff().getContent();

                    /*Pasar el resultado*/
                    addListViewItem(resolveResult.getStandardPayoff().getActionToken(),description, payloadId, payOff,resolveResult.getStandardPayoff());
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception, such as a result with no payload, is written to the debug log and not
            // rethrown.
            DMSDebugLog.Write("WaterMark.returnWaterMarkFind", ex);
        }
    }


    //Opens a local URL in the in-app web view
    private void LaunchLocalURL(String URL)
    {
        try
        {
            if ((URL != null) && !URL.isEmpty())
            {
                // The URL is passed to the web view activity under the URITag extra.
                Intent intentLaunchLocalWebview = new Intent(mContext, DMSWebViewActivity.class);
                intentLaunchLocalWebview.putExtra("URITag", URL);
                startActivity(intentLaunchLocalWebview);
            }
        }
        catch (Exception ex)
        {
            DMSDebugLog.Write("DMSDemo.LaunchLocalURL", ex);
        }
    }

    // Metodo q se ejecuta cuando obtiene algun audio
    @Override
    public void onAudioData(byte[] audioData) {
        // Captured audio is only logged; detection is handled by the session listener.
        Log.d("audiolib","on audio data wm");
    }

    /*Metodos para el funcionamiento del render y del waterMark para la captura de audio*/

    public void iniciarWm(){

        if(mAdapter!=null){mAdapter.notifyDataSetChanged();}
        // Audio capture starts before the diagnosis preference is reapplied.
        dmsMgr.startAudioSource();

        audioDiagnosisMode = getAudioDiagnostics();
        switchToAudioDiagnosticsMode (audioDiagnosisMode);

        // Clears the flag so a host polling isFindWm waits until a new payoff arrives or capture
        // is stopped.
        setFindWm(false);
    }

    public void detenerWm(){
        // Marks the search finished before capture stops, as onDestroy does.
        setFindWm(true);
        dmsMgr.stopAudioSource();
    }

    public void iniciarWMImage(){
        // Image capture is started and stopped separately and does not touch findWm.
        dmsMgr.startImageSource();
    }

    public void detenerWMImage(){
        dmsMgr.stopImageSource();
    }

    public void limpiarWmImage(){
        dmsMgr.clearImagePayloadCache();
    }

    public void limpiarWm(){
        dmsMgr.clearAudioPayloadCache();
    }



    @Override
    public void onClick(View v) {

    }

    /**
     * False between iniciarWm and either a new payoff or a call to detenerWm or onDestroy.
     */
    public boolean isFindWm() {
        return findWm;
    }

    public void setFindWm(boolean findWm) {
        this.findWm = findWm;
    }

    public void fn_reportAction(String actionToken)
    {


    }

    public StandardPayoff getPayloadFind() {
        return payloadFind;
    }

    /**
     * Forwards the payoff to the host on every call, with no null or repeat check of its own.
     */
    public void setPayloadFind(StandardPayoff payloadFinds) {
        payloadFind = payloadFinds;
        wmListener.onAudioFound(payloadFind);

    }
}
