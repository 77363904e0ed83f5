package com.tormelin.common;

import java.util.HashMap;

/** Tells the row that shows a comment that the comment changed (a reply written elsewhere). */
public class CommentNotifier
{
	/** Hears its comment change. */
	public interface Listener
	{
		void onCommentChanged(String commentId);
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

	public void notifyChanged(String commentId)
	{
		Listener listener;
		synchronized (this)
		{
			listener = listeners.get(commentId);
		}
		if (listener != null)
		{
			listener.onCommentChanged(commentId);
		}
	}
}
