/*
 * Marks one of two sort options as selected and clears the other, treating a tap on a panel row
 * and a tap on its radio view the same; FileImageBrowser's sort dialog shares one instance between
 * both rows, and any other id leaves both marks unchanged.
 */
package com.tormelin.browser.filebrowser;

import android.view.View;

import com.fuchun.reader.R;

/**
 * 排序选项的点击监听
 */
class SortOptionClickListener implements View.OnClickListener
{
    private final View mFnameView;
    private final View mLibTimeView;

    SortOptionClickListener(View fnameView, View libTimeView)
    {
        mFnameView = fnameView;
        mLibTimeView = libTimeView;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.panel_sort_fname:
            case R.id.rdo_fname:
                mFnameView.setSelected(true);
                mLibTimeView.setSelected(false);
                break;
            case R.id.panel_sort_lib_time:
            case R.id.rdo_lib_time:
                mLibTimeView.setSelected(true);
                mFnameView.setSelected(false);
                break;
        }
    }
}
