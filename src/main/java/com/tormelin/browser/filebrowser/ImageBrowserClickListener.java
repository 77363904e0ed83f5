/*
 * Button handler for FileImageBrowser: the top back button exits with the result through
 * exitBrowser(true), the up-level text calls goBack, and clicks that DisplayUtil.isNotFastClick
 * rejects within the 1000 ms window are ignored.
 */
package com.tormelin.browser.filebrowser;

import android.view.View;

import com.tormelin.util.DisplayUtil;
import com.fuchun.reader.R;

class ImageBrowserClickListener implements View.OnClickListener
{
    final FileImageBrowser mBrowser;

    ImageBrowserClickListener(FileImageBrowser browser)
    {
        this.mBrowser = browser;
    }

    @Override
    public void onClick(View v)
    {
        if(!DisplayUtil.isNotFastClick(v.getId(), 1000)){
            return;
        }
        switch (v.getId()) {
            case R.id.common_back:
                this.mBrowser.exitBrowser(true);
                break;
            case R.id.right_text:
                this.mBrowser.goBack();
                break;
        }
    }
}
