/*
 * Static registry from action id to vote listener. Forms register under an action id, and toggle
 * later looks that id up and forwards the vote. References are weak, so a registration does not
 * keep a form alive, and an entry whose listener is gone is dropped at its next lookup.
 */
package com.tormelin.zone.style.view.form;

import android.util.SparseArray;

import java.lang.ref.WeakReference;

import com.tormelin.netprotocol.ProtocolData;

/** Hands an up-vote the server took to the comment form that shows the comment. */
public class UpVoteManager
{
	/** Turns a comment's vote over: its supporters, count and control caption. */
	public interface OnUpVoteListener
	{
		void toggleUpVote(int actionid, ProtocolData.PortalForm form, String commentID);
	}

	private static final SparseArray<WeakReference<OnUpVoteListener>> listeners = new SparseArray<WeakReference<OnUpVoteListener>>();

	public static void register(int actionId, OnUpVoteListener listener)
	{
		// A second register with the same id replaces the first entry.
		listeners.put(actionId, new WeakReference<OnUpVoteListener>(listener));
	}

	static void toggle(int actionId, ProtocolData.PortalForm form, String commentID)
	{
		WeakReference<OnUpVoteListener> ref = listeners.get(actionId);
		OnUpVoteListener listener = ref != null ? ref.get() : null;
		if (ref != null && listener == null)
		{
			listeners.remove(actionId);
		}
		// Nothing is forwarded without a live listener, a form and a comment id.
		if (listener != null && form != null && commentID != null)
		{
			listener.toggleUpVote(actionId, form, commentID);
		}
	}
}
