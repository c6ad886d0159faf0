package com.talbemex.DMSUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a message in a dialog as soon as it is built; Dismissed() turns true once it is closed.
 */
public class DMSErrorMsgDialog {

    private boolean mDismissed = false;

    public DMSErrorMsgDialog(Context context, String title, String message, boolean cancelable) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                mDismissed = true;
            }
        });
        dialog.show();
    }

    public boolean Dismissed() {
        return mDismissed;
    }
}
