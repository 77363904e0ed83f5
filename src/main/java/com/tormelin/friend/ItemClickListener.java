/*
 * Opens the profile screen for the tapped row of FriendsActivity's current list. It passes the
 * friend's id, nickname, avatar and sex, plus whether the reader follows them, and waits for a
 * result under REQUEST_CODE_FRIEND_CHANGE.
 */
package com.tormelin.friend;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.tormelin.bookshelf.usergrade.UserMessageActivity;
import com.tormelin.netprotocol.ProtocolData;

/**
 * A tap on a friend opens the friend's profile; a follow changed there reloads the following list.
 */
class ItemClickListener implements AdapterView.OnItemClickListener
{
	final FriendsActivity activity;

	ItemClickListener(FriendsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position indexes getDatas(), so that list must match the rows the list view shows.
		ProtocolData.FriendInfo friend = activity.getDatas().get(position);
		Intent intent = new Intent(activity, UserMessageActivity.class);
		intent.putExtra("user_id", friend.userId);
		intent.putExtra("nickname", friend.nickName);
		intent.putExtra("avatar", friend.img);
		intent.putExtra("sex", friend.sex);
		// Everyone on the following list is followed; a fan is when the following list has them.
		boolean followed = activity.getRefreshView() != activity.fansRefreshGroup;
		// On the fans list the flag starts false and turns true only if interestList holds the
		// same userId; e.g. a fan with id 7 counts as followed when interestList has an entry with
		// id 7.
		for (ProtocolData.FriendInfo one : activity.interestList)
		{
			followed |= one.userId.equals(friend.userId);
		}
		intent.putExtra("FAVOTITE", followed);
		activity.startActivityForResult(intent, FriendsActivity.REQUEST_CODE_FRIEND_CHANGE);
	}
}
