/*
 * Keeps one shared, ordered list of open screens behind synchronized methods, so callers on any
 * thread see the same list. The end of the list is the top.
 */
package com.tormelin.common;

import com.tormelin.BaseActivity;

import java.util.ArrayList;

/**
 * The open screens, oldest first: each BaseActivity adds itself on create and leaves on destroy.
 */
public class ActivityStack
{
	private static final ActivityStack instance = new ActivityStack();

	private final ArrayList<BaseActivity> activities = new ArrayList<BaseActivity>();

	public static ActivityStack getInstance()
	{
		return instance;
	}

	public synchronized void push(BaseActivity activity)
	{
		activities.add(activity);
	}

	public synchronized void remove(BaseActivity activity)
	{
		// Removes the first entry equal to the activity; an activity not in the list leaves it
		// unchanged.
		activities.remove(activity);
	}

	public synchronized int size()
	{
		return activities.size();
	}

	/** Takes the newest screen off the stack. */
	public synchronized BaseActivity pop()
	{
		// Gives null on an empty stack rather than throwing.
		return activities.isEmpty() ? null : activities.remove(activities.size() - 1);
	}

	/** The newest screen, or null. */
	public synchronized BaseActivity getTopActivity()
	{
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/** The newest screen that the filter accepts, or null. */
	public synchronized BaseActivity findActivity(ActivityFilter filter)
	{
		// Walks from the end so the newest match wins.
		for (int i = activities.size() - 1; i >= 0; i--)
		{
			if (filter.accept(activities.get(i)))
			{
				return activities.get(i);
			}
		}
		return null;
	}

	public interface ActivityFilter
	{
		boolean accept(BaseActivity activity);
	}
}
