/*
 * Chat tests on the account screen's friends list. openChat goes from the first followed user's
 * profile, through its message button, to the chat screen, and keeps the chat's intent in
 * chatIntent. Each test then starts a second chat screen from that intent, which must show what
 * the first one stored: the sent message in one test, the block state in the other.
 */
package com.tormelin.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.Wait;
import com.tormelin.bookshelf.usergrade.SmsDetailActivity;
import com.tormelin.chat.smiley.SmileyView;
import com.tormelin.bookshelf.usergrade.UserMessageActivity;
import com.tormelin.zone.personal.MessageMetaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The private messages with a user: what is sent shows and is kept, the user is blocked and unblocked. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AccountScreens
{
	/**
	 * Set by openChat. Starting it again gives a fresh chat screen that has to read the kept
	 * state.
	 */
	private Intent chatIntent;

	/** The chat with the first user followed, opened from that user's profile. */
	private SmsDetailActivity openChat()
	{
		// Position 0 of the following list, opened from a freshly loaded friends screen.
		UserMessageActivity friend = openFriend(openFriends(), R.id.flow_interest, 0);
		friend.findViewById(R.id.send_sms).performClick();
		// Only peeked: the chat's result is never handed back to the profile.
		chatIntent = shadowOf(friend).peekNextStartedActivityForResult().intent;
		return (SmsDetailActivity) Screens.start(chatIntent);
	}

	@Test
	public void privateMessageWithASmileyShowsInTheChatAndIsKept()
	{
		SmsDetailActivity chat = openChat();
		assertEquals("夜读人", text(chat, R.id.name_label));
		EditText edit = (EditText) chat.findViewById(R.id.sms_edit);
		edit.setText("你好");
		// Puts the cursor after the two typed characters, so the smiley goes at the end and the
		// text becomes the expected one.
		edit.setSelection(2);
		chat.findViewById(R.id.chat_img_type_selected).performClick();
		SmileyView smileys = (SmileyView) chat.findViewById(R.id.smiley_view);
		// Waits until the smiley panel reports it is shown before its first item is clicked.
		Wait.until(smileys::isShow);
		smileys.performItemClick(null, 0, 0);
		assertEquals("你好[微笑]", edit.getText().toString());
		chat.findViewById(R.id.btn_send_1).performClick();
		ListView messages = (ListView) chat.findViewById(R.id.sms_list);
		// Sending adds the message to the list at once, before the server has answered.
		assertEquals(1, messages.getCount());
		assertEquals("你好[微笑]", text(messages.getAdapter().getView(0, null, messages), R.id.sms_msg_mine));
		// Waits for exactly one request with id 41004 and for the first entry's ts2 to exceed 1.
		// Only then is the row's failure mark checked to be hidden.
		Wait.until(() -> server.requests(41004) == 1 && ((MessageMetaData.Entry) messages.getAdapter().getItem(0)).ts2 > 1);
		assertEquals(View.GONE, messages.getAdapter().getView(0, null, messages).findViewById(R.id.sms_fail).getVisibility());

		// A second screen from the same intent lists the message too, so the message outlives the
		// first screen.
		ListView kept = (ListView) Screens.start(chatIntent).findViewById(R.id.sms_list);
		assertEquals(1, kept.getCount());
		assertEquals("你好[微笑]", text(kept.getAdapter().getView(0, null, kept), R.id.sms_msg_mine));
	}

	@Test
	public void chatPartnerIsBlockedAndUnblocked()
	{
		SmsDetailActivity chat = openChat();
		TextView block = (TextView) chat.findViewById(R.id.right_view);
		assertEquals("加入黑名单", block.getText().toString());
		block.performClick();
		// The label and the single request with id 41001 are checked only after the toast confirms
		// the change.
		Wait.until(() -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("移出黑名单", block.getText().toString());
		assertEquals(1, server.requests(41001));

		// A fresh chat screen must start with the unblock label. Clicking it there sends the other
		// request, with id 41002, and turns the label back.
		TextView kept = (TextView) Screens.start(chatIntent).findViewById(R.id.right_view);
		assertEquals("移出黑名单", kept.getText().toString());
		kept.performClick();
		Wait.until(() -> "已移出黑名单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("加入黑名单", kept.getText().toString());
		assertEquals(1, server.requests(41002));
	}
}
