/*
 * Routes a reply to the one listener registered under its comment id, so that row can redraw. A
 * second registration for the same id replaces the first.
 */
package com.tormelin.common;

import java.util.HashMap;

import com.tormelin.netprotocol.ProtocolData;

/** Tells the row that shows a comment that the comment changed (a reply written elsewhere). */
public class CommentNotifier
{
	/** Hears its comment change. */
	public interface Listener
	{
		void onCommentChanged(ProtocolData.PortalItem_Style9_Child reply);
	}

	private static final CommentNotifier instance = new CommentNotifier();
	private final HashMap<String, Listener> listeners = new HashMap<String, Listener>();

	public static CommentNotifier getInstance()
	{
		return instance;
	}

	public synchronized void register(String commentId, Listener listener)
	{
		listeners.put(commentId, listener);
	}

	public synchronized void unregister(String commentId)
	{
		listeners.remove(commentId);
	}

	public void notifyChanged(ProtocolData.PortalItem_Style9_Child reply)
	{
		Listener listener;
		synchronized (this)
		{
			listener = listeners.get(reply.commentID);
		}
		// The listener runs outside the lock, on the caller's thread, so its code never holds up
		// register or unregister on other threads.
		if (listener != null)
		{
			listener.onCommentChanged(reply);
		}
	}
}
