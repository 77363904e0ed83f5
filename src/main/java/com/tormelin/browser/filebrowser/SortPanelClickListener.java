/*
 * Three-way version of the sort option marks: each click first clears all three views, then
 * selects the read-time or library-time view when the row or radio id matches.
 */
package com.tormelin.browser.filebrowser;

import android.view.View;

import com.fuchun.reader.R;

/**
 * 排序窗口的点击事件
 */
class SortPanelClickListener implements View.OnClickListener
{
    private final View mReadTimeView;
    private final View mLibTimeView;
    private final View mOtherView;

    SortPanelClickListener(View time, View id, View other)
    {
        mReadTimeView = time;
        mLibTimeView = id;
        mOtherView = other;
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        mReadTimeView.setSelected(false);
        mLibTimeView.setSelected(false);
        mOtherView.setSelected(false);

        if (id == R.id.rdo_read_time || id == R.id.panel_sort_read_time) {
            mReadTimeView.setSelected(true);
        } else if (id == R.id.rdo_lib_time || id == R.id.panel_sort_lib_time) {
            mLibTimeView.setSelected(true);
        } else {
            // An id that matches neither pair selects the third view, so exactly one view is
            // marked after each click.
            mOtherView.setSelected(true);
        }
    }
}
