/*
 * Background thread that sends the entered email address with request 606 and blocks on getNdData
 * until the reply comes. It then shows a toast for the outcome, dismisses the dialog and sends
 * message 1 to the activity's handler.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.DialogInterface;
import android.os.Looper;

import com.tormelin.common.ToastUtils;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.fuchun.reader.R;

class EmailSendThread extends Thread {
	final EmailConfirmListener listener;

	private final String email;

	private final DialogInterface dialog;

	EmailSendThread(EmailConfirmListener listener, String email, DialogInterface dialog) {
		this.listener = listener;
		this.email = email;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		try {
			NetWriter netWriter = new NetWriter();

			netWriter.append("EMail", email);

			String url = netWriter.url(606);

			DataPullRequest dpr = new DataPullRequest(Looper.getMainLooper());
			ProtocolData.BaseResponse content = dpr.getNdData(DataPullRequest.LoadSource.ACT, 7001, url.toString(), ProtocolData.BaseResponse.class);

			// A null reply shows the generic failure string; a reply whose resultState is not
			// 10000 shows the server's errMsg.
			if (content != null) {
				if (content.resultState == 10000) {
					ToastUtils.show(R.string.usergrade_login_email_success);
				} else {
					ToastUtils.show(content.errMsg);
				}
			} else {
				ToastUtils.show(R.string.usergrade_login_email_fail);
			}

			dialog.dismiss();

			if (listener.activity.handler != null) {
				listener.activity.handler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			if (listener.activity.handler != null) {
				listener.activity.handler.sendEmptyMessage(1);
			}
		}
	}
}
