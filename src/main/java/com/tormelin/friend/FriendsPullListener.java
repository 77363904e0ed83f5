package com.tormelin.friend;

import android.util.Log;
import android.widget.BaseAdapter;

import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

/**
 * One listener per request, bound to the list, view and adapter it must fill.
 */
class FriendsPullListener implements LoadCallback {

    final FriendsActivity activity;
    private final RefreshGroup refreshGroup;
    private final List friendList;
    private final BaseAdapter listAdapter;

    FriendsPullListener(FriendsActivity paramFriendsActivity, RefreshGroup paramRefreshGroup, List paramList, BaseAdapter paramAdapter) {
        this.activity = paramFriendsActivity;
        this.refreshGroup = paramRefreshGroup;
        this.friendList = paramList;
        this.listAdapter = paramAdapter;
        
    }

    public void onPulled(int paramInt, Object paramObject, DataPullRequest.CacheEntry paramCacheEntry) {
        handleResponse(paramInt, (ProtocolData.Response_40022) paramObject, paramCacheEntry);
    }

    public void handleResponse(int paramInt, ProtocolData.Response_40022 paramResponse_40022, DataPullRequest.CacheEntry paramCacheEntry) {

        // Any missing piece ends the call before anything is cleared, so the old data stays shown.
        if(paramResponse_40022 == null || refreshGroup == null || friendList == null || listAdapter == null || activity.fansRefreshGroup == null){
            return;
        }

        refreshGroup.doHeaderViewRefreshComplete();
        // Replaces the whole list; a null friend list leaves it empty.
        friendList.clear();
        if (paramResponse_40022.frients != null) {
            friendList.addAll(paramResponse_40022.frients);
        }

        listAdapter.notifyDataSetChanged();
        // Loading the fans list counts as having seen the new fans, so the flag returned by finish
        // is cleared.
        if (refreshGroup.hashCode() == activity.fansRefreshGroup.hashCode()) 
        	activity.hasNewFans = false;
    }

    @Override
    public void onError(int paramInt1, int paramInt2, DataPullRequest.CacheEntry paramCacheEntry) {
        // Errors are logged and the header refresh is completed so the indicator stops.
        Log.e("FriendsActivity", "pullNdData 40022 errorCode:" + paramInt2);
        if (refreshGroup != null) {
            refreshGroup.doHeaderViewRefreshComplete();
        }
    }
}
