/*
 * Routes clicks on the chat detail screen, ignoring clicks rejected by the 1000 ms fast-click
 * check. Back marks the conversation read and leaves after a delay. Send builds a local message
 * entry, stores it and hands it to the activity for delivery. The smiley toggle and the edit field
 * switch between the keyboard and the emoji panel, and the help link opens the help page.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tormelin.AppConfig;
import com.tormelin.common.ToastUtils;
import com.tormelin.util.DisplayUtil;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.personal.MessageMetaData;
import com.fuchun.reader.R;

import java.text.SimpleDateFormat;
import java.util.Date;

class SmsDetailClickListener implements View.OnClickListener {
	final SmsDetailActivity activity;

	SmsDetailClickListener(SmsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (DisplayUtil.isNotFastClick(v.hashCode(), 1000)) {
			switch (v.getId()) {
				case R.id.common_back:
					// The helper is created first if the activity has none, so setReadState can
					// run before leaving.
					if (activity.dbHelper == null) {
						activity.dbHelper = new MessageMetaDBHelper(SmsDetailActivity.getUid() + "");
					}
					activity.dbHelper.setReadState(activity.chatUser.uid);

					DisplayUtil.hideSoftInput(activity.messageEdit);
					// Asks the keyboard to hide, then posts message 1000 to backHandler 300 ms
					// later instead of finishing at once.
					activity.backHandler.sendEmptyMessageDelayed(1000, 300);
					break;
				case R.id.btn_send_1:
					activity.messageText = activity.messageEdit.getText().toString();
					if (TextUtils.isEmpty(activity.messageText)) {
						Toast.makeText(activity, R.string.usergrade_sms_send_empty, Toast.LENGTH_SHORT).show();
					} else if(activity.messageText.length()>1000){
						ToastUtils.showFormatted(R.string.submitOverRange, 1000);
					}else {
						activity.messageEdit.setText("");
						SimpleDateFormat myFormatter = new SimpleDateFormat(MessageMetaDBHelper.MESSAGE_TIME_FORMAT);
						String toSendStr = myFormatter.format(new Date());

						// The entry is stored with sendSuccess true before any reply arrives;
						// SendMessageListener later overwrites its send state.
						MessageMetaData.Entry toSendEntry = new MessageMetaData.Entry();
						toSendEntry.uid = activity.chatUser.uid;
						toSendEntry.nickName = activity.chatUser.nickName;
						toSendEntry.headUrl = activity.chatUser.headUrl;
						toSendEntry.isRead = true;
						toSendEntry.isReply = true;
						toSendEntry.msg = activity.messageText;
						toSendEntry.sendSuccess = true;
						toSendEntry.showTime = activity.dbHelper.ifShowTime(activity.chatUser.uid, toSendStr);
						toSendEntry.ts = toSendStr;
						toSendEntry.ts_long = DisplayUtil.parseTime(toSendEntry.ts, MessageMetaDBHelper.MESSAGE_TIME_FORMAT);

						// ts2 is one past the value getLastMessageTime returns for this user; for
						// example, 5000 gives 5001.
						toSendEntry.ts2 = activity.dbHelper.getLastMessageTime(toSendEntry.uid) + 1;
						toSendEntry.act = activity.chatUser.act;
						toSendEntry.type = activity.chatUser.type;
						toSendEntry.msgId = activity.chatUser.msgId;
						toSendEntry.msgId_s = activity.chatUser.msgId;
						activity.dbHelper.addMessage(toSendEntry);

						activity.sendMessage(activity.chatUser.uid, toSendEntry);
						// Passes one more than the current size to count the entry just stored.
						activity.refreshList(activity.messageList.size() + 1);
						activity.listView.setSelection(activity.messageList.size() - 1);
					}

					break;
				case R.id.chat_img_type_selected:
					// When the panel is showing, the keyboard comes back and the panel hides.
					// Otherwise the keyboard hides and smileyHandler receives message 1 after 100
					// ms.
					if (activity.smileyPanel.isShow()) {
						activity.smileyToggle.setImageResource(R.drawable.smiley_tip_normal);
						activity.messageEdit.requestFocus();
						DisplayUtil.showSoftInput(activity.messageEdit);
						activity.smileyPanel.setShow(false);
					} else {
						activity.smileyToggle.setImageResource(R.drawable.smiley_key_normal);
						DisplayUtil.hideSoftInput(activity.messageEdit);
						activity.smileyHandler.sendEmptyMessageDelayed(1, 100);
					}
					break;
				// Tapping the text field hides a visible smiley panel and resets the toggle icon.
				case R.id.sms_edit:
					if (activity.smileyPanel.isShow()) {
						activity.smileyToggle.setImageResource(R.drawable.smiley_tip_normal);
						activity.smileyPanel.setShow(false);
					}
					break;
				case R.id.tv_help_info:
					boolean isFirst = false;
					Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
					// isFirst is true when the help URL already contains a query mark, and it is
					// passed with that URL to NetWriter.addBaseParatoUrl.
					if (AppConfig.helpUrl().contains("?")) {
						isFirst = true;
					}
					intent.putExtra("code_visit_url", NetWriter.addBaseParatoUrl(AppConfig.helpUrl(), isFirst));
					activity.startActivity(intent);
					break;
			}
		}
	}
}
