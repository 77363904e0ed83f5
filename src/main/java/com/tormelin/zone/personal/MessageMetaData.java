/*
 * Holds the message entry that MessageMetaDBHelper writes and reads, one field per column of its
 * messages table except noRead.
 */
package com.tormelin.zone.personal;

import java.io.Serializable;

/**
 * The private messages between the signed-in user and others.
 */
public class MessageMetaData
{
	/** One message, or the partner of a conversation (uid, nickName, headUrl). */
	public static class Entry implements Serializable
	{
		/** The partner's user id. */
		public String uid;
		public String nickName;
		public String headUrl;
		public String msg;
		/** The time as shown, in {@link MessageMetaDBHelper#MESSAGE_TIME_FORMAT}. */
		public String ts;
		/**
		 * Not stored in the messages table, so it stays 0 on entries that getMessages builds.
		 */
		public int noRead;
		/**
		 * Kept as 1/0 in the table; setReadState sets it for a whole conversation at once.
		 */
		public boolean isRead;
		/** Sent by the signed-in user (not received). */
		public boolean isReply;
		public boolean sendSuccess;
		/** The time shows above this message. */
		public boolean showTime;
		public long ts_long;
		/** The order of the message in its conversation. */
		public long ts2;
		public int act;
		public int type;
		public String msgId;
		public String msgId_s;
	}
}
