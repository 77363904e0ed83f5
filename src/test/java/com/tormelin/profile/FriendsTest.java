/*
 * Friends-list tests reached from the account screen. Each test opens the friends screen with its
 * following tab loaded, switches tabs with TabGroup.setSelectedTabIndex and waits for getDatas to
 * fill, then reads names by building each row's view. Profiles opened from a list are started for
 * a result; after finish, returnResult hands the result back so the lists can reload. The checks
 * cover both tabs before and after a follow or unfollow, and after a switch to another account.
 */
package com.tormelin.profile;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fuchun.reader.R;
import com.tormelin.Wait;
import com.tormelin.bookshelf.usergrade.UserEditActivity;
import com.tormelin.bookshelf.usergrade.UserMessageActivity;
import com.tormelin.common.view.TabGroup;
import com.tormelin.friend.FriendsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The friends lists and a friend's profile, from the account screen. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends AccountScreens
{
	@Test
	public void followingAndFansListsShowTheServersUsers()
	{
		FriendsActivity friends = openFriends();
		assertEquals("夜读人", names(friends));
		// Pulling the list down loads it again.
		assertEquals(1, server.requests(40022));
		View list = friends.findViewById(R.id.refresh_interest);
		// A pull-down built from raw events with one time stamp: DOWN at y 50, MOVEs to 120, 300,
		// 500 and 700, then UP at 700, all at x 100. The 650-pixel drag must bring the second
		// request waited for below.
		long now = SystemClock.uptimeMillis();
		for (int y : new int[] {50, 120, 300, 500, 700})
		{
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, y == 50 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 700, 0));
		Wait.until(() -> server.requests(40022) == 2);
		((TabGroup) friends.findViewById(R.id.tabGroup)).setSelectedTabIndex(FriendsActivity.MODE_FANS);
		// Switching to the fans tab loads that list, so the test waits until it has entries.
		Wait.until(() -> friends.getDatas().size() > 0);
		assertEquals("夜读人 青衫客", names(friends));
		// Only the fans tab's refresh view is visible after the switch.
		assertEquals(View.VISIBLE, friends.findViewById(R.id.refresh_fans).getVisibility());
		assertEquals(View.GONE, friends.findViewById(R.id.refresh_interest).getVisibility());
	}

	@Test
	public void friendIsFollowedAndUnfollowedFromTheirProfile()
	{
		FriendsActivity friends = openFriends();
		((TabGroup) friends.findViewById(R.id.tabGroup)).setSelectedTabIndex(FriendsActivity.MODE_FANS);
		Wait.until(() -> friends.getDatas().size() > 0);
		// The first fan is already followed, so the profile offers to unfollow.
		UserMessageActivity followedFan = openFriend(friends, R.id.fans, 0);
		assertEquals("取消关注", text(followedFan, R.id.interest_hint));
		followedFan.finish();
		// Pops the profile's intent, so the next openFriend peeks the new profile instead of this
		// one.
		returnResult(friends, followedFan);
		UserMessageActivity fan = openFriend(friends, R.id.fans, 1);
		assertEquals("青衫客", text(fan, R.id.user_name));
		// the avatar the server names by its own path comes from the server
		android.widget.ImageView avatar = fan.findViewById(R.id.head_avatar);
		// Waits until the avatar has a drawable, and that drawable was not created from
		// default_big_avatar.
		Wait.until(() -> avatar.getDrawable() != null
				&& org.robolectric.Shadows.shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_big_avatar);
		assertEquals("关注", text(fan, R.id.interest_hint));
		fan.findViewById(R.id.flow_interest).performClick();
		// The label flips only after the follow is answered, so the test waits for the text.
		Wait.until(() -> "取消关注".equals(text(fan, R.id.interest_hint)));
		fan.finish();
		returnResult(friends, fan);
		((TabGroup) friends.findViewById(R.id.tabGroup)).setSelectedTabIndex(FriendsActivity.MODE_INTEREST);
		// After the follow, the following tab lists both users, the new one second.
		Wait.until(() -> "夜读人 青衫客".equals(names(friends)));

		// Position 1 is the user just followed.
		UserMessageActivity followed = openFriend(friends, R.id.flow_interest, 1);
		assertEquals("取消关注", text(followed, R.id.interest_hint));
		followed.findViewById(R.id.flow_interest).performClick();
		Wait.until(() -> "关注".equals(text(followed, R.id.interest_hint)));
		followed.finish();
		returnResult(friends, followed);
		// Once the profile's result is back, the unfollowed user has left the following list.
		Wait.until(() -> "夜读人".equals(names(friends)));
	}

	@Test
	public void fansAreEachUsersOwnAndAFollowJoinsThem()
	{
		FriendsActivity friends = openFriends();
		((TabGroup) friends.findViewById(R.id.tabGroup)).setSelectedTabIndex(FriendsActivity.MODE_FANS);
		Wait.until(() -> friends.getDatas().size() > 0);
		UserMessageActivity fan = openFriend(friends, R.id.fans, 1);
		fan.findViewById(R.id.flow_interest).performClick();
		Wait.until(() -> "取消关注".equals(text(fan, R.id.interest_hint)));
		// The follow made by the first account is done before switching to another account through
		// the account screen.
		UserEditActivity account = switchTo(openAccount(), "reader03", "qwe789");
		account.findViewById(R.id.rt_friends).performClick();
		FriendsActivity mine = (FriendsActivity) next(account);
		// The new account's following list and fans list must each show just one name, so each
		// account's lists are its own.
		Wait.until(() -> "书虫小明".equals(names(mine)));
		((TabGroup) mine.findViewById(R.id.tabGroup)).setSelectedTabIndex(FriendsActivity.MODE_FANS);
		Wait.until(() -> "书虫小明".equals(names(mine)));
	}
}
