/*
 * Removes the dialog with the stored id from the activity when that dialog is cancelled; the id is
 * fixed when the listener is built.
 */
package com.tormelin.bookread.text;

import android.content.DialogInterface;

class CancelRemoveDialogListener implements DialogInterface.OnCancelListener {
    final TextViewerActivity activity;
    private final int dialogId;

    CancelRemoveDialogListener(TextViewerActivity activity, int dialogId) {
        this.activity = activity;
        this.dialogId = dialogId;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.removeDialog(dialogId);
    }
}
