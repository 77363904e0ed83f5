/*
 * On a long press, copies a chat message's text to the clipboard and confirms with a short toast;
 * returning true consumes the press.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.tormelin.zone.personal.MessageMetaData;
import com.fuchun.reader.R;

 class CopyMessageLongClickListener implements View.OnLongClickListener {
	final SmsDetailActivity activity;

     CopyMessageLongClickListener(SmsDetailActivity activity) {
		 this.activity = activity;
	 }

	@Override
	public boolean onLongClick(View v) {
		Object object = v.getTag();
		// A view tagged with a message entry makes that entry the selection; any other view copies
		// the entry that was selected before.
		if (object != null) {
			if (object instanceof MessageMetaData.Entry) {
				activity.selectedEntry = (MessageMetaData.Entry) object;
			}
		}
		ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(activity.selectedEntry.msg);
		Toast.makeText(activity, activity.getResources().getString(R.string.hint_copied_to_clipboard), Toast.LENGTH_SHORT).show();
		return true;
	}

}
