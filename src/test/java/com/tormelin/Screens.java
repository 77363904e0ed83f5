/*
 * Helpers that drive activities the way the system would. launch resolves the launcher activity,
 * start builds any explicit intent through Robolectric's full lifecycle, and follow walks past
 * screens that finish after starting another. dump renders a view tree as indented text that tests
 * print or search for strings.
 */
package com.tormelin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/**
 * Starts the program as the system does and reads what a screen shows.
 */
public class Screens
{
	/** Launches the manifest's MAIN/LAUNCHER activity, and the screen it forwards to, if any. */
	public static Activity launch()
	{
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Only the first match is used, and an app without a launcher entry fails here with an
		// IndexOutOfBoundsException. The component is set explicitly because start loads the class
		// by its name.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		return follow(start(main));
	}

	/** Starts the activity the intent names. */
	public static Activity start(Intent intent)
	{
		try
		{
			// Needs an intent with an explicit component. setup() takes the activity through
			// create, start, resume and visible before it is returned.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	/** The screen the activity has forwarded to if it closed itself, else the activity. */
	public static Activity follow(Activity activity)
	{
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so each hop is used once.
		// Recursion stops at the first screen that stays open or started nothing.
		return activity.isFinishing() && next != null ? follow(start(next)) : activity;
	}

	/** The activity pauses under a screen it opened, and resumes when that screen closes. */
	public static void returnTo(Activity activity)
	{
		android.app.Instrumentation host = new android.app.Instrumentation();
		// Pause and then resume, driven through a fresh Instrumentation, run the activity's own
		// onPause and onResume code, which is where a screen reloads after another closes.
		host.callActivityOnPause(activity);
		host.callActivityOnResume(activity);
	}

	/** One line per visible view: its class, id name and text (or, drawn by itself, its description). */
	public static String dump(View view)
	{
		StringBuilder out = new StringBuilder();
		dump(view, "", out);
		return out.toString();
	}

	/**
	 * Invisible and gone views are skipped together with their whole subtree, and each depth adds
	 * two spaces: a visible LinearLayout holding a TextView reading OK gives two lines,
	 * LinearLayout and then two spaces, TextView "OK".
	 */
	private static void dump(View view, String indent, StringBuilder out)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		out.append(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID)
		{
			try
			{
				out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			}
			catch (RuntimeException e)
			{
				// Ids not defined as resources, such as generated ones, have no entry name, so the
				// number is printed instead.
				out.append(" #").append(view.getId());
			}
		}
		// A view that draws its text itself tells it as a screen reader hears it.
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
		if (text != null && text.length() > 0)
		{
			out.append(" \"").append(text).append('"');
		}
		out.append('\n');
		// Children are visited in child order, so the output follows the drawing order of each
		// group.
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
			}
		}
	}
}
