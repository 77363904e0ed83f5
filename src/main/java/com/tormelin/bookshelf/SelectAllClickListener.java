/*
 * Click handler that first leaves the activity's edit mode, then resets the sel_tex label to the
 * nuselect_all string, so the label shows the state after leaving edit mode.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.widget.TextView;

import com.fuchun.reader.R;

class SelectAllClickListener implements View.OnClickListener {
    final BookShelfActivity activity;
    
    SelectAllClickListener(final BookShelfActivity activity){
        this.activity=activity;
    }
    @Override
    public void onClick(View v)
    {
        activity.exitEditMode();
        String text = null;
        final TextView tv = (TextView) activity.findViewById(R.id.sel_tex);
        text = activity.mActivity.getString(R.string.nuselect_all);
        tv.setText(text);
    }
}
