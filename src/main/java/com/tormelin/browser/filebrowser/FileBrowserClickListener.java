/*
 * Single click handler for the FileBrowser screen's buttons, dispatching on view id to FileBrowser
 * methods and to its file and smart-search adapters. It reads and writes FileBrowser's
 * package-visible fields directly (mSortShowing, mSmartSearch, mSearchTask and both adapters), so
 * those fields are state shared between the two classes.
 */
package com.tormelin.browser.filebrowser;

import android.view.View;

import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.util.DisplayUtil;
import com.fuchun.reader.R;

import java.io.File;

/**
 * FileBrowser的按钮监听器类.
 */
class FileBrowserClickListener implements View.OnClickListener
{
    final FileBrowser mBrowser;

    FileBrowserClickListener(FileBrowser browser)
    {
        mBrowser = browser;
    }

    @Override
    public void onClick(final View v)
    {
        // When DisplayUtil.isNotFastClick reports a repeat on this id inside the 1000 ms window,
        // the click is ignored entirely.
        if (!DisplayUtil.isNotFastClick(v.getId(), 1000)) {
            return;
        }
        switch (v.getId())
        {
            case R.id.common_back:
                mBrowser.handleBack(true);
                break;
            case R.id.right_view:
            {
                // While sorting is not yet showing, the button hides itself and enableSort is
                // called; otherwise dialog 6070 is shown.
                if (!mBrowser.mSortShowing)
                {
                    v.setVisibility(View.GONE);

                    mBrowser.enableSort();
                }
                else
                {
                    mBrowser.showDialog(6070);
                }
                break;
            }
            case R.id.btn_delete:
            {
                mBrowser.showDialog(6040);
                break;
            }

            case R.id.right_text:
                mBrowser.goBack();
                break;
            case R.id.left_text:
                mBrowser.showSearchPanel();
                break;
            case R.id.file_type_tv:
                mBrowser.showDialog(6050);
                break;
            case R.id.file_size_tv:
                mBrowser.showDialog(6060);
                break;
            case R.id.smart_search_btn:
                // The smart-search flag and the searching view are set before startSearch, whose
                // scan begins at PathUtils.sdRoot.
                mBrowser.mSmartSearch = true;
                mBrowser.showSearching();
                mBrowser.startSearch(new File(PathUtils.sdRoot));
                break;
            case R.id.cancel_btn:
                // Assumes a search task exists; mSearchTask is not null-checked here.
                mBrowser.mSearchTask.cancel();

                break;
            case R.id.btn_select_all:
            {
                if (mBrowser.mFileAdapter != null)
                {
                    // Toggle: select mode 1 is applied while any item is unselected, and mode 2
                    // once all items already are.
                    if (!mBrowser.mFileAdapter.isAllSelected())
                    {
                        mBrowser.mFileAdapter.setSelectMode(1);
                    }
                    else
                    {
                        mBrowser.mFileAdapter.setSelectMode(2);
                    }

                }
                break;
            }
            case R.id.btn_import_all:
            {
                if (mBrowser.mFileAdapter != null)
                {
                    mBrowser.mFileAdapter.importSelected();
                }
                break;
            }
            case R.id.btn_select_all_smart:
            {

                // The same toggle as the file list, applied to the smart-search adapter through
                // setFilterMode with 1 or 2.
                if (mBrowser.mSmartAdapter != null)
                {
                    if (!mBrowser.mSmartAdapter.allSelected())
                    {
                        mBrowser.mSmartAdapter.setFilterMode(1);
                    }
                    else
                    {
                        mBrowser.mSmartAdapter.setFilterMode(2);
                    }

                }
                break;
            }

            case R.id.btn_delete_smart:
            {
                // The smart list's delete button opens the same dialog id, 6040, as btn_delete.
                mBrowser.showDialog(6040);
                break;
            }
            case R.id.btn_import_all_smart:
            {
                if (mBrowser.mSmartAdapter != null)
                {
                    mBrowser.mSmartAdapter.importSelected();
                }

                break;
            } 

        }
    }

}
