/*
 * Saves the settings only when keepProperties is set. The flag is cleared before saving, so
 * several runs after one change save only once.
 */
package com.tormelin.setting;

/**
 * Writes the settings out after an orientation change, off the main thread.
 */
class OrientationChangeTask implements Runnable
{
	final SettingAll activity;

	OrientationChangeTask(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if (activity.keepProperties)
		{
			activity.keepProperties = false;
			SettingContent.getInstance().save(activity);
		}
	}
}
