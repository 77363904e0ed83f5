/*
 * Inflates the monthly-plan layout and fills its four text fields from the caller's strings. It
 * wraps the layout in a CommonDialog whose three buttons and cancel go straight to the caller's
 * listeners. The auto-renew box writes its state to a shared DisplayUtil setting each time it is
 * toggled.
 */
package com.tormelin.zone.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.widget.dialog.CommonDialog;
import com.tormelin.payment.MonthlyCancelListener;
import com.tormelin.payment.MonthlyCloseListener;
import com.tormelin.payment.MonthlyConfirmListener;
import com.tormelin.payment.MonthlyRechargeListener;
import com.tormelin.util.DisplayUtil;
import com.fuchun.reader.R;

/**
 * The payment's dialogs that are more than a message: the monthly plan's.
 */
public class PayDialogs
{
	/**
	 * Shows the monthly plan: the price tip, the plan, the chapter and the balance; subscribe,
	 * recharge and cancel buttons; the auto-renew box when the server offers it (1).
	 */
	public static CommonDialog createMonthlyPayDialog(Activity activity, String tip, MonthlyConfirmListener confirmListener,
			MonthlyRechargeListener rechargeListener, MonthlyCancelListener cancelListener,
			MonthlyCloseListener closeListener, DataPullRequest request, String monthlyInfo, String chapterInfo,
			int isAutoPandaMulityWML, String accountInfo)
	{
		// Inflated with no parent; setView later puts it into the dialog.
		View content = activity.getLayoutInflater().inflate(R.layout.pay_monthly_dialog, null);
		((TextView) content.findViewById(R.id.pay_tip)).setText(tip);
		((TextView) content.findViewById(R.id.pay_monthly_info)).setText(monthlyInfo);
		((TextView) content.findViewById(R.id.pay_chapter_info)).setText(chapterInfo);
		((TextView) content.findViewById(R.id.pay_account_info)).setText(accountInfo);
		CheckBox autoRenew = (CheckBox) content.findViewById(R.id.pay_auto_renew);
		// Only 1 shows the box. Any other value hides it, and the shared setting then keeps
		// whatever it held before.
		autoRenew.setVisibility(isAutoPandaMulityWML == 1 ? View.VISIBLE : View.GONE);
		autoRenew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked)
			{
				// Written on every toggle, not on confirm, so toggling and then cancelling still
				// leaves the last state.
				DisplayUtil.setMonthlyPayChecked(checked);
			}
		});
		CommonDialog dialog = new CommonDialog(activity);
		dialog.setTitle(R.string.pay_monthly_title);
		dialog.setView(content);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.pay_monthly_confirm), confirmListener);
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.pay_recharge), rechargeListener);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), cancelListener);
		// A cancel reaches the close listener, which is separate from the negative button's
		// listener.
		dialog.setOnCancelListener(closeListener);
		dialog.show();
		return dialog;
	}
}
