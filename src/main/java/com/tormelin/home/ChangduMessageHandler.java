/*
 * Runs on the `Changdu` screen and dispatches three message codes. Code 1 steps the coin counter
 * text toward `changduCoinTarget`. Code 2 shows the add-book success toast and refreshes the shelf
 * if it is the current screen. Code 3 shows the already-on-shelf toast.
 */
package com.tormelin.home;

import android.os.Handler;
import android.os.Message;

import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.common.ToastUtils;
import com.fuchun.reader.R;

class ChangduMessageHandler extends Handler
{
	final Changdu activity;

	ChangduMessageHandler(Changdu activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
			case 1 :
				// The next value is the shown number plus `getCoinStep`. For example, shown 90,
				// step 20, target 100 gives 110, which exceeds the target, so the timer is
				// cancelled and 90 stays.
				int changduCoin = Integer.valueOf(activity.changduCoinText.getText().toString())
						+ activity.getCoinStep(activity.changduCoinTarget);
				if (changduCoin <= activity.changduCoinTarget)
				{
					activity.changduCoinText.setText(String.valueOf(changduCoin));
				}
				else
				{
					activity.timer.cancel();
				}
				break;
			case 2 :
				try
				{
					ToastUtils.show(R.string.share_addbook_success);
					// A refresh is only triggered when the current screen is the bookshelf; any
					// exception here is only printed.
					if (activity.getCurrentActivity() instanceof BookShelfActivity)
					{
						((BookShelfActivity) activity.getCurrentActivity()).refreshShelf(true);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				break;
			case 3 :
				ToastUtils.show(R.string.share_addbook_exist);
				break;
		}
	}

}
