/*
 * Maps the tapped view to a page-turn mode number and hands it to the settings activity, which
 * applies it and then highlights the matching option.
 */
package com.tormelin.setting;

import android.view.View;
import com.fuchun.reader.R;

/**
 * A tap on a turn-page mode: folding over 0, sliding 1, scrolling up and down 2, none 3.
 */
class TurnPageClickListener implements View.OnClickListener
{
	final SettingAll activity;

	TurnPageClickListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Any id other than the first three falls to 3, no animation.
		int mode = id == R.id.turn_page_sim_tv ? 0 : id == R.id.turn_page_sli_tv ? 1 : id == R.id.turn_page_ud_tv ? 2 : 3;
		activity.applyPageMode(mode);
		activity.highlightTurnPage(mode);
	}
}
