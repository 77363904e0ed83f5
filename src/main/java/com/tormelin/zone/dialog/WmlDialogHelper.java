/*
 * Builds and shows a purchase dialog with no title, from the server's list of purchase choices for
 * a chapter. Each choice becomes a button tagged with its info object, so the shared item listener
 * reads the choice from the clicked view. The buy button carries the first choice the same way.
 * Reload and cancel go to the caller's listeners. The dialog is returned after it is shown, so the
 * caller can dismiss it.
 */
package com.tormelin.zone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

/**
 * The dialog of a paid chapter: what the chapter costs, a button per purchase choice (its
 * {@link ProtocolData.MulityWMLInfo} as the tag), "buy" (the first choice), "reload" (bought
 * elsewhere: load it again) and "cancel".
 */
public class WmlDialogHelper
{
	public interface CancelListener
	{
		void onCancel(View view);
	}

	public interface ConfirmListener
	{
		void onConfirm(View view);
	}

	/**
	 * Shows the dialog. bookTypeId is the book's kind (5 text, 8 comics, -1 not known) and
	 * autoMulti whether the server buys the next chapters by itself (1), which the dialog says.
	 */
	public static Dialog createDialog(Activity activity, List<ProtocolData.MulityWMLInfo> wmlList, View.OnClickListener buyListener,
			final ConfirmListener reloadListener, final CancelListener cancelListener, View.OnClickListener itemListener,
			String currentUrl, String bookId, int bookTypeId, int autoMulti, String wmlExtra)
	{
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.wml_dialog);
		TextView extra = (TextView) dialog.findViewById(R.id.wml_extra);
		extra.setText(TextUtils.isEmpty(wmlExtra) ? "" : wmlExtra);
		dialog.findViewById(R.id.wml_auto).setVisibility(autoMulti == 1 ? View.VISIBLE : View.GONE);
		LinearLayout items = (LinearLayout) dialog.findViewById(R.id.wml_items);
		// A null list counts as empty, so no choice buttons are added.
		for (int i = 0; wmlList != null && i < wmlList.size(); i++)
		{
			ProtocolData.MulityWMLInfo info = wmlList.get(i);
			Button item = new Button(activity);
			item.setText(activity.getString(R.string.wml_item, info.name, info.price));
			item.setTag(info);
			item.setOnClickListener(itemListener);
			items.addView(item);
		}
		View buy = dialog.findViewById(R.id.wml_buy);
		// With no choices the buy tag is null, so the buy listener must handle a view that carries
		// no choice.
		buy.setTag(wmlList == null || wmlList.isEmpty() ? null : wmlList.get(0));
		buy.setOnClickListener(buyListener);
		dialog.findViewById(R.id.wml_reload).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listeners are called as given and the dialog is not dismissed here, so
				// closing it is up to the listener.
				reloadListener.onConfirm(v);
			}
		});
		dialog.findViewById(R.id.wml_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancelListener.onCancel(v);
			}
		});
		dialog.show();
		return dialog;
	}
}
