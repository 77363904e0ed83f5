/*
 * Finds the tapped view's position among five option ids and applies that index, the same kind of
 * index the dialog choice uses.
 */
package com.tormelin.setting;

import android.view.View;
import com.fuchun.reader.R;

/**
 * A tap on one of the eye-strain reminder options.
 */
class EyeStrainClickListener implements View.OnClickListener
{
	final SettingAll activity;

	EyeStrainClickListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// A view whose id is not in this list changes nothing.
		int[] ids = { R.id.eye_strain_1, R.id.eye_strain_2, R.id.eye_strain_3, R.id.eye_strain_4, R.id.eye_strain_5 };
		for (int i = 0; i < ids.length; i++)
		{
			if (ids[i] == v.getId())
			{
				activity.setEyeStrain(i);
				activity.highlightEyeStrain(i);
			}
		}
	}
}
