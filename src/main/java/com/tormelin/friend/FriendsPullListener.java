/*
 * Callback for one friend-list request, made by FriendsActivity.requestFriends with the group,
 * list and adapter of the tab being loaded. On success it ends the header refresh, swaps the list
 * contents for the response's entries and notifies the adapter; it also clears hasNewFans when the
 * group is the fans group. On error it only logs and ends the refresh.
 */
package com.tormelin.friend;

import android.util.Log;
import android.widget.BaseAdapter;

import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

class FriendsPullListener implements LoadCallback {

    final FriendsActivity activity;
    private final RefreshGroup refreshGroup;
    private final List friendList;
    private final BaseAdapter listAdapter;

    FriendsPullListener(FriendsActivity activity, RefreshGroup refreshGroup, List friends, BaseAdapter adapter) {
        this.activity = activity;
        this.refreshGroup = refreshGroup;
        this.friendList = friends;
        this.listAdapter = adapter;
        
    }

    public void onPulled(int requestCode, Object data, DataPullRequest.CacheEntry entry) {
        handleResponse(requestCode, (ProtocolData.Response_40022) data, entry);
    }

    public void handleResponse(int requestCode, ProtocolData.Response_40022 response, DataPullRequest.CacheEntry entry) {

        // Any missing piece, including a fans group that does not exist yet, returns before
        // doHeaderViewRefreshComplete, so the header is not completed in that case.
        if(response == null || refreshGroup == null || friendList == null || listAdapter == null || activity.fansRefreshGroup == null){
            return;
        }

        refreshGroup.doHeaderViewRefreshComplete();
        // The list is refilled in place because the adapter reads this very list; a null frients
        // leaves it empty, so the empty view shows.
        friendList.clear();
        if (response.frients != null) {
            friendList.addAll(response.frients);
        }

        listAdapter.notifyDataSetChanged();
        // The fans group is matched by hash code; loading the fans list clears the new-fans flag
        // that finish returns.
        if (refreshGroup.hashCode() == activity.fansRefreshGroup.hashCode()) 
        	activity.hasNewFans = false;
    }

    @Override
    public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry) {
        // Errors are logged and the header refresh is completed so the indicator stops.
        Log.e("FriendsActivity", "pullNdData 40022 errorCode:" + statusCode);
        if (refreshGroup != null) {
            refreshGroup.doHeaderViewRefreshComplete();
        }
    }
}
