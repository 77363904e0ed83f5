/*
 * Builds one centred caption from a PortalItem_Style7 and runs its href when tapped. A tap always
 * closes the comment popup first. Ordinary actions go to the owning StyleLayout's executeAction
 * when the frame leads to one, and otherwise straight to ActionExecutor. Up-vote actions run
 * through ActionExecutor with a callback; on a 10000 result, UpVoteManager toggles the vote of the
 * comment whose id is read from the href, in the form held in this view's tag. The setters store
 * the listeners and the frame and should be called before setData.
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ActionExecutor;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.SuperStyleView;

/**
 * A control of a comment's popup menu (reply, up-vote): its caption; a tap runs its action on the
 * page, and an up-vote the server took turns the comment's vote over.
 */
public class MockTabRprcoFormView extends MockTabBaseFormView
{
	private SuperStyleView styleView;

	public MockTabRprcoFormView(Context context)
	{
		super(context);
	}

	public MockTabRprcoFormView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public Enum<?> getMockType()
	{
		return null;
	}

	public void setOnStyleClickListener(SuperStyleView.OnStyleClickListener listener)
	{
		// Stores into a field inherited from FormView.
		onStyleClickListener = listener;
	}

	public void setOnItemStateChangedListener(FormView.OnItemStateChangedListener listener)
	{
		onItemStateChangedListener = listener;
	}

	public void setStyleView(SuperStyleView view)
	{
		// run reaches the StyleLayout through this frame's form view; with no frame set, actions
		// go straight to the executor.
		styleView = view;
	}

	public void setData(final ProtocolData.PortalItem_Style7 item, Bundle bundle)
	{
		TextView caption = new TextView(getContext());
		caption.setText(item.caption);
		caption.setGravity(Gravity.CENTER);
		caption.setPadding(24, 12, 24, 12);
		caption.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				run(item);
			}
		});
		// addItemView makes the wrap-content caption the form's content.
		addItemView(caption, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	private void run(final ProtocolData.PortalItem_Style7 item)
	{
		// Closed before the checks, so a tap with no href or no Activity still closes the popup.
		StyleCommentFormView.dismissPopup();
		if (TextUtils.isEmpty(item.href) || !(getContext() instanceof Activity))
		{
			return;
		}
		// A substring match on either action id picks the up-vote path; any other href is run as
		// an ordinary action.
		boolean upVote = item.href.contains("actionid=30002") || item.href.contains("actionid=30003");
		if (!upVote)
		{
			// The layout is preferred so that its listener sees the action; with no frame or no
			// layout, the executor runs it in this Activity.
			if (styleView != null && styleView.getFormView().getStyleLayout() != null)
			{
				styleView.getFormView().getStyleLayout().executeAction(item.href, true);
			}
			else
			{
				ActionExecutor.getInstance((Activity) getContext()).execute(item.href, true);
			}
			return;
		}
		ActionExecutor.executeAction((Activity) getContext(), item.href, "", null, new ReaduserdoNdAction.ActionCallback()
		{
			@Override
			public void onBeginAction()
			{
			}

			@Override
			public void onEndAction(String message, int messageType)
			{
				// Only message type 10000 toggles the vote; any other result leaves it as it was.
				if (messageType == 10000)
				{
					// Prefixing a scheme and host makes the action's URL parseable as a Uri, from
					// which getQueryParameter reads commentid.
					UpVoteManager.toggle(0, (ProtocolData.PortalForm) getTag(),
							android.net.Uri.parse("http://local/" + NdAction.ActionInfo.parse(item.href).getUrl()).getQueryParameter("commentid"));
				}
			}
		});
	}
}
