/*
 * Stores one user's private messages and blocked users in a SQLite database whose file name
 * carries that uid. Messages go in through addMessage and come back per partner ordered by ts2.
 * That same ts2 is the key updateSendState uses to find a sent row, and it is also how
 * getLastMessageTime and ifShowTime pick the newest row. The blocked table is keyed by uid, so
 * adding a user twice keeps a single row. Every method fetches the helper's database itself, and
 * every cursor it opens is closed before the method returns.
 */
package com.tormelin.zone.personal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormelin.ApplicationInit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's private messages and blocked users, kept on the phone (one database per
 * user).
 */
public class MessageMetaDBHelper extends SQLiteOpenHelper
{
	/**
	 * Pattern that ifShowTime parses ts strings with; a ts in any other shape makes parse throw,
	 * and the message then shows its time.
	 */
	public static String MESSAGE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** A message shows its time when the one before is older than this. */
	private static final long SHOW_TIME_GAP = 5 * 60 * 1000L;
	private static final String MESSAGES = "messages";
	private static final String BLOCKED = "blocked";

	public MessageMetaDBHelper(String uid)
	{
		// Each uid gets its own file, so two users on one phone never share rows; the schema
		// version is fixed at 1.
		super(ApplicationInit.appContext, "message_meta_" + uid + ".db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The messages table has no key, so inserting the same message twice stores two rows; the
		// flags are kept as integers 1 or 0.
		db.execSQL("create table " + MESSAGES + " (uid text, nick_name text, head_url text, msg text, ts text, ts_long long,"
				+ " ts2 long, is_read integer, is_reply integer, send_success integer, show_time integer, act integer,"
				+ " type integer, msg_id text, msg_id_s text)");
		// The uid primary key is what lets addToBlank's replace overwrite an earlier entry instead
		// of failing or duplicating.
		db.execSQL("create table " + BLOCKED + " (uid text primary key, nick_name text, head_url text)");
	}

	/**
	 * Does nothing; the tables stay as onCreate made them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * Copies every field of the entry except noRead, turning each boolean into 1 or 0 so
	 * getMessages can read it back with == 1.
	 */
	public void addMessage(MessageMetaData.Entry entry)
	{
		ContentValues values = new ContentValues();
		values.put("uid", entry.uid);
		values.put("nick_name", entry.nickName);
		values.put("head_url", entry.headUrl);
		values.put("msg", entry.msg);
		values.put("ts", entry.ts);
		values.put("ts_long", entry.ts_long);
		values.put("ts2", entry.ts2);
		values.put("is_read", entry.isRead ? 1 : 0);
		values.put("is_reply", entry.isReply ? 1 : 0);
		values.put("send_success", entry.sendSuccess ? 1 : 0);
		values.put("show_time", entry.showTime ? 1 : 0);
		values.put("act", entry.act);
		values.put("type", entry.type);
		values.put("msg_id", entry.msgId);
		values.put("msg_id_s", entry.msgId_s);
		getWritableDatabase().insert(MESSAGES, null, values);
	}

	/** The conversation with a user, oldest first. */
	public List<MessageMetaData.Entry> getMessages(String uid)
	{
		List<MessageMetaData.Entry> list = new ArrayList<MessageMetaData.Entry>();
		// Filters by partner uid and sorts ascending by ts2, so the list runs in conversation
		// order, not by the shown ts text.
		Cursor c = getReadableDatabase().query(MESSAGES, null, "uid=?", new String[] {uid}, null, null, "ts2");
		try
		{
			while (c.moveToNext())
			{
				MessageMetaData.Entry entry = new MessageMetaData.Entry();
				// The partner uid comes from the argument, since the filter guarantees the column
				// holds the same value.
				entry.uid = uid;
				entry.nickName = c.getString(c.getColumnIndex("nick_name"));
				entry.headUrl = c.getString(c.getColumnIndex("head_url"));
				entry.msg = c.getString(c.getColumnIndex("msg"));
				entry.ts = c.getString(c.getColumnIndex("ts"));
				entry.ts_long = c.getLong(c.getColumnIndex("ts_long"));
				entry.ts2 = c.getLong(c.getColumnIndex("ts2"));
				// Only 1 reads back as true, matching the 1/0 that addMessage writes.
				entry.isRead = c.getInt(c.getColumnIndex("is_read")) == 1;
				entry.isReply = c.getInt(c.getColumnIndex("is_reply")) == 1;
				entry.sendSuccess = c.getInt(c.getColumnIndex("send_success")) == 1;
				entry.showTime = c.getInt(c.getColumnIndex("show_time")) == 1;
				entry.act = c.getInt(c.getColumnIndex("act"));
				entry.type = c.getInt(c.getColumnIndex("type"));
				entry.msgId = c.getString(c.getColumnIndex("msg_id"));
				entry.msgId_s = c.getString(c.getColumnIndex("msg_id_s"));
				list.add(entry);
			}
		}
		finally
		{
			// Closing in finally releases the cursor even when a column read throws.
			c.close();
		}
		return list;
	}

	/** Marks the conversation with a user read. */
	public void setReadState(String uid)
	{
		ContentValues values = new ContentValues();
		values.put("is_read", 1);
		// Marks every row with that partner read, sent and received alike, in one update.
		getWritableDatabase().update(MESSAGES, values, "uid=?", new String[] {uid});
	}

	/** The order number of the last message with a user; 0 when there is none. */
	public long getLastMessageTime(String uid)
	{
		// The last message is chosen by the ts2 order, not by the ts text.
		Cursor c = getReadableDatabase().rawQuery("select max(ts2) from " + MESSAGES + " where uid=?", new String[] {uid});
		try
		{
			return c.moveToFirst() ? c.getLong(0) : 0;
		}
		finally
		{
			c.close();
		}
	}

	/** Whether a message at this time shows its time: the first one, or one long after the last. */
	public boolean ifShowTime(String uid, String ts)
	{
		// Reads only the ts of the newest row by ts2, using descending order with a limit of 1.
		Cursor c = getReadableDatabase().query(MESSAGES, new String[] {"ts"}, "uid=?", new String[] {uid}, null, null,
				"ts2 desc", "1");
		try
		{
			if (!c.moveToFirst())
			{
				// No earlier message with this partner: the first one always shows its time.
				return true;
			}
			// A new formatter on each call, since SimpleDateFormat keeps parse state; both strings
			// go through the same formatter, so their difference is consistent.
			SimpleDateFormat format = new SimpleDateFormat(MESSAGE_TIME_FORMAT);
			// Example: last 10:00:00, new 10:05:01 gives 301000 ms, over the 300000 gap, so true;
			// a new message at exactly 10:05:00 gives 300000, not greater, so false.
			return format.parse(ts).getTime() - format.parse(c.getString(0)).getTime() > SHOW_TIME_GAP;
		}
		catch (Exception e)
		{
			// A ts that does not parse shows the time rather than hiding it.
			return true;
		}
		finally
		{
			c.close();
		}
	}

	/** Records the server's answer to a sent message: its time and order, or a failure. */
	public void updateSendState(boolean ok, MessageMetaData.Entry entry, String ts, long ts2)
	{
		ContentValues values = new ContentValues();
		values.put("send_success", ok ? 1 : 0);
		if (ok)
		{
			values.put("ts", ts);
			values.put("ts2", ts2);
		}
		// Finds the row by partner and the entry's old ts2, so this update must run before the
		// entry's ts2 is overwritten below.
		getWritableDatabase().update(MESSAGES, values, "uid=? and ts2=?", new String[] {entry.uid, String.valueOf(entry.ts2)});
		// The entry is changed to match the row, so a list holding it agrees with the database
		// without reading it again.
		entry.sendSuccess = ok;
		if (ok)
		{
			entry.ts = ts;
			entry.ts2 = ts2;
		}
	}

	public boolean checkUserIsInBlank(String uid)
	{
		Cursor c = getReadableDatabase().query(BLOCKED, null, "uid=?", new String[] {uid}, null, null, null);
		try
		{
			// True when at least one blocked row has this uid.
			return c.getCount() > 0;
		}
		finally
		{
			c.close();
		}
	}

	public void addToBlank(String uid, String nickName, String headUrl)
	{
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("nick_name", nickName);
		values.put("head_url", headUrl);
		// Inserts or replaces on the uid key, so blocking again refreshes the stored name and
		// avatar.
		getWritableDatabase().replace(BLOCKED, null, values);
	}

	public void deleteFromBlank(String uid)
	{
		// Deleting a uid that is not blocked changes nothing.
		getWritableDatabase().delete(BLOCKED, "uid=?", new String[] {uid});
	}
}
