/*
 * Takes the pulled result of an advert request and loads it into the bookshelf activity's advert
 * list, page indicator, header container and adapter. onPulled casts the payload to a
 * Response_40025 and passes it to handleAdvertResponse. That method replaces mAdvertItems and
 * stores every current advert id in the advert_sp preferences. It scrolls the list when an id not
 * seen before turns up outside edit mode. Errors are only logged and shown as a toast.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.tormelin.common.ToastUtils;
import com.tormelin.common.image.DataPullRequest.CacheEntry;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.netprotocol.ProtocolData;
import com.fuchun.reader.R;

class AdvertPullListener implements LoadCallback {
    final BookShelfActivity activity;
    
    AdvertPullListener(final BookShelfActivity activity){
        this.activity=activity;
    }

    @Override
    public void onPulled(int resultState, Object data, CacheEntry cache) {
        handleAdvertResponse(resultState, (ProtocolData.Response_40025) data, cache);
    }
    public void handleAdvertResponse(final int resultState, final ProtocolData.Response_40025 response, CacheEntry cache)
    {
        // Any other resultState or a null item list leaves the current adverts, indicator and
        // scrolling untouched.
        if(response.resultState !=10000 || response.items==null)
        {
            return;
        }
        activity.mAdvertItems.clear();
        activity.mAdvertItems.addAll(response.items);
        activity.mAdvertIndicator.setCount(activity.mAdvertItems.size());
        // The indicator is shown only for more than one page: three adverts show it with a count
        // of 3, and one advert hides it.
        if(activity.mAdvertItems.size() > 1)
            activity.mAdvertIndicator.setVisibility(View.VISIBLE);
        else
            activity.mAdvertIndicator.setVisibility(View.GONE);

        if(activity.mAdvertItems.size() > 0){
            activity.mListHeaderView.findViewById(R.id.advert_container).setVisibility(View.VISIBLE);
            activity.mListView.hideEmptyPanel();
            // 记录当前广告，出现未记录过的广告时自动滚动
            SharedPreferences prefs = activity.getSharedPreferences("advert_sp", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // After commit the preferences hold exactly this response's ids. contains() below
            // still sees the previous set, because editor changes apply only at commit.
            editor.clear();

            boolean autoScroll = false;
            for (ProtocolData.Response_40025_Item item : activity.mAdvertItems) {
                String key = item.id + "";
                editor.putInt(key, 0);
                if(!activity.mEditMode && !prefs.contains(key)) autoScroll = true;
            }
            editor.commit();

            if(autoScroll) activity.mListView.scrollTo(100);
        }
        // Scrolling restarts and the adapter refreshes even when the new list is empty.
        activity.startAdvertScroll();
        activity.mAdvertAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int resultCode, int resultState, CacheEntry cache) {
        Log.e("UserMessageActivity", "pullNdData 40024 error:" + resultState);
        ToastUtils.show(R.string.network_request_error);
    }
}
