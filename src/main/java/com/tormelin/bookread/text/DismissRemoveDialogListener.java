/*
 * Removes the dialog with the stored id from the activity whenever that dialog is dismissed; the
 * id is fixed when the listener is built.
 */
package com.tormelin.bookread.text;

import android.content.DialogInterface;

class DismissRemoveDialogListener implements DialogInterface.OnDismissListener {
    final TextViewerActivity activity;
    private final int dialogId;

    DismissRemoveDialogListener(TextViewerActivity activity, int dialogId) {
        this.activity = activity;
        this.dialogId = dialogId;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        activity.removeDialog(dialogId);
    }
}
