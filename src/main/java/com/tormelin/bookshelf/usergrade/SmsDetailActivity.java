/*
 * Opens on one conversation passed as a serialized MessageMetaData.Entry, marks it read, and shows
 * its messages through a BaseAdapter over messageList. The messages come from a
 * MessageMetaDBHelper opened for the signed-in user. Clicks go to SmsDetailClickListener, blocking
 * to BlockUserClickListener, typing to SendButtonWatcher, long presses to
 * CopyMessageLongClickListener, and send answers to SendMessageListener. Back first closes an open
 * smiley panel; only a second back leaves.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.BaseActivity;
import com.tormelin.chat.smiley.SmileyView;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.sessionmanage.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The private messages with one user (extra "message_user"): the conversation kept on the phone,
 * an edit box with smileys to send more, and blocking the user.
 */
public class SmsDetailActivity extends BaseActivity
{
	/** Send a private message (the code names no action id: the stand-in answers it). */
	static final int ACTION_SEND_MESSAGE = 41004;

	MessageMetaDBHelper dbHelper;
	MessageMetaData.Entry chatUser;
	EditText messageEdit;
	String messageText;
	List<MessageMetaData.Entry> messageList = new ArrayList<MessageMetaData.Entry>();
	ListView listView;
	SmileyView smileyPanel;
	ImageView smileyToggle;
	MessageMetaData.Entry selectedEntry;
	boolean isBlocked;
	TextView blockText;
	View sendButton;
	private final BaseAdapter adapter = new MessageListAdapter();
	private final View.OnLongClickListener copyListener = new CopyMessageLongClickListener(this);
	private final DataPullRequest request = new DataPullRequest();

	/**
	 * Closes the screen on message 1000 and ignores any other message.
	 */
	Handler backHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1000)
			{
				finish();
			}
		}
	};

	/**
	 * Shows the smiley panel on message 1 and ignores any other message.
	 */
	Handler smileyHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				smileyPanel.setShow(true);
			}
		}
	};

	/** The signed-in user, whose messages these are. */
	static String getUid()
	{
		return SessionManager.getCurrentUser().getUserId();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sms_detail);
		chatUser = (MessageMetaData.Entry) getIntent().getSerializableExtra("message_user");
		// Opened under the signed-in user's id; every query below also names the other user's uid.
		dbHelper = new MessageMetaDBHelper(getUid());
		// Marked read on entry, and again on back in onKeyDown.
		dbHelper.setReadState(chatUser.uid);

		View.OnClickListener clickListener = new SmsDetailClickListener(this);
		findViewById(R.id.common_back).setOnClickListener(clickListener);
		((TextView) findViewById(R.id.name_label)).setText(chatUser.nickName);
		blockText = (TextView) findViewById(R.id.right_view);
		blockText.setVisibility(View.VISIBLE);
		isBlocked = dbHelper.checkUserIsInBlank(chatUser.uid);
		// The label follows the stored block state: delete_from_blank when blocked, add_to_blank
		// otherwise.
		blockText.setText(isBlocked ? R.string.delete_from_blank : R.string.add_to_blank);
		blockText.setOnClickListener(new BlockUserClickListener(this));

		listView = (ListView) findViewById(R.id.sms_list);
		listView.setAdapter(adapter);
		messageEdit = (EditText) findViewById(R.id.sms_edit);
		messageEdit.setOnClickListener(clickListener);
		sendButton = findViewById(R.id.btn_send_1);
		sendButton.setOnClickListener(clickListener);
		messageEdit.addTextChangedListener(new SendButtonWatcher(this));
		sendButton.setClickable(false);
		smileyToggle = (ImageView) findViewById(R.id.chat_img_type_selected);
		smileyToggle.setOnClickListener(clickListener);
		smileyPanel = (SmileyView) findViewById(R.id.smiley_view);
		smileyPanel.setParam(messageEdit);
		// Tied to the edit box and starts hidden, so the first back press leaves the screen unless
		// the panel has been opened.
		smileyPanel.setShow(false);
		findViewById(R.id.tv_help_info).setOnClickListener(clickListener);
		// Integer.MAX_VALUE as the count shows the whole conversation.
		refreshList(Integer.MAX_VALUE);
	}

	/** Sends a message that is already kept; the answer records whether it went. */
	void sendMessage(String uid, MessageMetaData.Entry entry)
	{
		NetWriter netWriter = new NetWriter();
		netWriter.append("UserId", uid);
		netWriter.append("Msg", entry.msg);
		// SendMessageListener is given the very entry that was sent, so each answer comes with the
		// message it belongs to.
		request.pullNdData(DataPullRequest.LoadSource.ACT, ACTION_SEND_MESSAGE, netWriter.url(ACTION_SEND_MESSAGE),
				ProtocolData.SendMessageResponse.class, null, null, new SendMessageListener(this, entry), false);
	}

	/** Shows the last messages of the conversation, at most count of them. */
	void refreshList(int count)
	{
		List<MessageMetaData.Entry> all = dbHelper.getMessages(chatUser.uid);
		messageList.clear();
		// Keeps the last count messages. With 50 stored and count 20, this is subList(30, 50);
		// with count above the size, Math.max keeps the start at 0 and all of them show. The list
		// is refilled in place because the adapter reads this same messageList.
		messageList.addAll(all.subList(Math.max(0, all.size() - count), all.size()));
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back with the smiley panel open only hides the panel and resets the toggle icon;
		// returning true consumes the key, so the activity stays.
		if (keyCode == KeyEvent.KEYCODE_BACK && smileyPanel.isShow())
		{
			smileyPanel.setShow(false);
			smileyToggle.setImageResource(R.drawable.smiley_tip_normal);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// A plain back marks the conversation read before the default handling closes the
			// screen.
			dbHelper.setReadState(chatUser.uid);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		request.destroy();
		super.onDestroy();
	}

	/** One row a message: its time when it shows one, the text on the sender's side, a failed mark. */
	private class MessageListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return messageList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are reused, so every view below is set on each call, overwriting what the
			// previous message showed.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.sms_detail_item, parent, false);
			}
			MessageMetaData.Entry entry = messageList.get(position);
			TextView time = (TextView) convertView.findViewById(R.id.sms_time);
			time.setText(entry.ts);
			// The time is always filled in but shown only for entries whose showTime is set.
			time.setVisibility(entry.showTime ? View.VISIBLE : View.GONE);
			// isReply picks the bubble: true uses sms_msg_mine and false uses sms_msg_other. The
			// other bubble is hidden below, so a reused row never shows both.
			TextView text = (TextView) convertView.findViewById(entry.isReply ? R.id.sms_msg_mine : R.id.sms_msg_other);
			text.setText(Smileyhelper.getInstance().replaceSmileys(entry.msg));
			// Tagged with its entry; one copyListener serves every bubble.
			text.setTag(entry);
			text.setOnLongClickListener(copyListener);
			text.setVisibility(View.VISIBLE);
			convertView.findViewById(entry.isReply ? R.id.sms_msg_other : R.id.sms_msg_mine).setVisibility(View.GONE);
			// The failed mark shows only on entries that have isReply set and sendSuccess false.
			convertView.findViewById(R.id.sms_fail).setVisibility(entry.isReply && !entry.sendSuccess ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
