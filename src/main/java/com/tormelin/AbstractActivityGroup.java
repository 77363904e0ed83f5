/*
 * Keeps a stack of child activities inside one ActivityGroup and shows only the newest one in the
 * subclass's container. Every child is started through the group's local activity manager under a
 * string id. A tab root uses its class name, and a page opened on top of it uses the class name
 * plus '#' and a counter. The history list holds these ids, oldest first. switchTo drops the pages
 * and starts a new root, ActivityLauncher.start pushes a page, and close or finishFromChild pops
 * one and shows the id below it again. ActivityLauncher finds the group from the calling activity,
 * so a child screen needs no reference to it.
 */
package com.tormelin;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.zone.style.BaseStyleActivity;

import java.util.ArrayList;

/**
 * An activity group that shows one child at a time in its container: the current tab's root and
 * the pages opened on top of it, newest last.
 */
public abstract class AbstractActivityGroup extends ActivityGroup
{
	/**
	 * Child ids in the order they were shown, newest last. An id appears at most once, because
	 * show removes it before appending it.
	 */
	private final ArrayList<String> history = new ArrayList<String>();
	/**
	 * Counter for page ids. It only grows, so a page id is never reused while the group lives,
	 * even after its page has closed.
	 */
	private int nextId;

	/** The view that holds the current child's window. */
	protected abstract ViewGroup getContainer();

	/** Shows the target as the root of a tab: the pages of the previous tab stay behind it. */
	public void switchTo(Class<?> target, int flags)
	{
		for (String id : history)
		{
			// Only page ids contain '#', and always after the class name, so the index is above
			// zero. Roots are therefore not destroyed here; they are only dropped from history by
			// the clear below.
			if (id.indexOf('#') > 0)
			{
				getLocalActivityManager().destroyActivity(id, true);
			}
		}
		// After the clear, history holds only the new root, so closeTopPage returns false until a
		// page is opened.
		history.clear();
		show(target.getName(), new Intent(this, target).addFlags(flags));
	}

	private String show(String id, Intent intent)
	{
		// The decor view of the window the manager returns is the default view to show for this
		// child.
		View decor = getLocalActivityManager().startActivity(id, intent).getDecorView();
		if (getLocalActivityManager().getActivity(id) instanceof BaseStyleActivity)
		{
			// A store page hosted here inflates its root view itself and does not set it as content.
			decor = ((BaseStyleActivity) getLocalActivityManager().getActivity(id)).getRootView();
		}
		ViewGroup box = getContainer();
		// The container holds one child at a time. The view may still be attached to an earlier
		// parent, and addView throws for a view that already has one.
		box.removeAllViews();
		if (decor.getParent() != null)
		{
			((ViewGroup) decor.getParent()).removeView(decor);
		}
		box.addView(decor, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Removing before adding moves an id that is shown again to the end instead of listing it
		// twice; close relies on this when it re-shows the page below.
		history.remove(id);
		history.add(id);
		return id;
	}

	/**
	 * Linear search by identity. Returns null when the child was not started under any id still in
	 * history.
	 */
	private String idOf(Activity child)
	{
		for (String id : history)
		{
			if (getLocalActivityManager().getActivity(id) == child)
			{
				return id;
			}
		}
		return null;
	}

	/** Closes a child and shows the one below it. */
	void close(Activity child)
	{
		String id = idOf(child);
		// A child the group does not know, because it is already closed or was never hosted here,
		// is ignored.
		if (id == null)
		{
			return;
		}
		// The id leaves history before the new top is read, so the lookup below finds the page
		// underneath.
		history.remove(id);
		getLocalActivityManager().destroyActivity(id, true);
		if (!history.isEmpty())
		{
			String top = history.get(history.size() - 1);
			// The new top is shown again by its id, with the intent it was first started with.
			show(top, getLocalActivityManager().getActivity(top).getIntent());
		}
	}

	/** Closes the newest page of the current tab; false when only the tab's root is left. */
	public boolean closeTopPage()
	{
		// A size of 1 means only the tab's root is left, and 0 means nothing is shown; neither
		// case closes anything here.
		if (history.size() < 2)
		{
			return false;
		}
		close(getLocalActivityManager().getActivity(history.get(history.size() - 1)));
		return true;
	}

	@Override
	public void finishFromChild(Activity child)
	{
		// A page closes on its own; the tab's root closing ends the whole group.
		if (history.size() > 1 && idOf(child) != null)
		{
			// The platform calls finishFromChild when a hosted child calls finish. A page with
			// something below it is popped off the stack.
			close(child);
		}
		else
		{
			// Reached when only the root is left, and also for a child missing from history,
			// because the condition above needs both.
			finish();
		}
	}

	/** Opens screens inside the group that hosts the caller, or as plain activities outside one. */
	public static class ActivityLauncher
	{
		/**
		 * Returns the activity itself when it is a group, else its parent when that is one.
		 * Returns null for a standalone activity, and callers then fall back to a plain
		 * startActivity or do nothing.
		 */
		private static AbstractActivityGroup groupOf(Activity activity)
		{
			if (activity instanceof AbstractActivityGroup)
			{
				return (AbstractActivityGroup) activity;
			}
			return activity.getParent() instanceof AbstractActivityGroup
					? (AbstractActivityGroup) activity.getParent() : null;
		}

		/** Whether a page stands below the given child in its tab. */
		public static boolean hasPrevious(Activity child)
		{
			AbstractActivityGroup group = groupOf(child);
			// indexOf of a null id is -1, so an unknown child reports false. Index 0 is the root,
			// which also reports false.
			return group != null && group.history.indexOf(group.idOf(child)) > 0;
		}

		public static void remove(Activity child)
		{
			AbstractActivityGroup group = groupOf(child);
			if (group != null)
			{
				group.close(child);
			}
		}

		public static void switchTo(Activity from, Class<?> target, int flags)
		{
			AbstractActivityGroup group = groupOf(from);
			if (group != null)
			{
				group.switchTo(target, flags);
			}
			else
			{
				from.startActivity(new Intent(from, target).addFlags(flags));
			}
		}

		/**
		 * Opens the target on top of the caller's tab and returns the child's id in the group;
		 * outside a group it starts the target as usual and returns null.
		 */
		public static String start(Activity from, Class<?> target, Bundle extras, int flags)
		{
			Intent intent = new Intent(from, target).addFlags(flags);
			if (extras != null)
			{
				intent.putExtras(extras);
			}
			AbstractActivityGroup group = groupOf(from);
			if (group == null)
			{
				from.startActivity(intent);
				return null;
			}
			// Example: a target class named p.Page, opened while nextId is 2, gets the id
			// 'p.Page#2' and nextId becomes 3. Two pages of the same class can therefore stand in
			// the stack together.
			return group.show(target.getName() + "#" + (group.nextId++), intent);
		}
	}
}
