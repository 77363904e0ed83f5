/*
 * UI-thread runnable that closes the waiting dialog after a delete or import, shows a toast for
 * the outcome and refreshes FileBrowser's two lists.
 */
package com.tormelin.browser.filebrowser;

import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtils;
import com.fuchun.reader.R;

/**
 * 更新列表的Runnable.
 */
class FileBrowserUpdateRunnable implements Runnable {
    final FileBrowser mBrowser;
    private final int mAction;

    FileBrowserUpdateRunnable(FileBrowser browser,int what) {
        this.mBrowser = browser;
        mAction=what;
    }

    //-----------------------------------
    //隐藏等待框，提示结果，再刷新对应的ListView
    //-----------------------------------
    public void run() {
        ((BaseActivity)mBrowser.mContext).hideWaiting();
        ((BaseActivity)mBrowser.mContext).getWaiting().setProgress(0);
        // Going by the toasts, action 0 is a delete and action 1 an import; any other value skips
        // the toast but still refreshes the lists.
        switch(mAction){
            case 0:{
                ToastUtils.show(R.string.common_message_deleteSusscess);
                break;
            }
            case 1:{
                ToastUtils.show(R.string.import_complete);
                break;
            }
        }
        // Selections are cleared so the items just acted on are not left checked.
        if(mBrowser.mFileAdapter!=null){
            mBrowser.mFileAdapter.clearSelected();
            mBrowser.mFileAdapter.notifyDataSetChanged();
        }
        if (mBrowser.mSmartAdapter != null)
        {
            // The smart list is reset with filter mode 2 only while it reports that it is loading.
            if (mBrowser.mSmartAdapter.isLoading())
            {
                mBrowser.mSmartAdapter.setFilterMode(2);
                mBrowser.mSmartAdapter.notifyDataSetChanged();
            }
        }
    }
}
