/*
 * Screen with two friend lists, interest and fans, each a ListView inside a RefreshGroup, switched
 * by a two-tab TabGroup. onCreate runs initState, which reads the start mode and hasNewFans from
 * the intent and creates the two lists, then initViews, which wraps those same lists in
 * FriendsAdapters and selects a tab. setTabMode shows one group and, the first time each group is
 * shown, calls requestFriends, whose FriendsPullListener refills the shared list in place and
 * notifies the adapter. FriendsAdapter binds rows and loads avatars and VIP badges through the
 * shared imageLoader. finish hands hasNewFans back to the caller.
 */
package com.tormelin.friend;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.DrawableLib;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.common.view.TabGroup;
import com.tormelin.util.DisplayUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.personal.adapter.ViewHolder;
import com.tormelin.zone.style.view.StyleAvatarView2;
import com.fuchun.reader.R;

import java.util.ArrayList;
import java.util.List;

public class FriendsActivity extends BaseActivity {
	
	/**
	 * These values double as tab indexes (interest is tab 0, fans tab 1) and as each adapter's
	 * mode.
	 */
	public static final int MODE_INTEREST = 0; 
	public static final int MODE_FANS = 1;
	/**
	 * Intent extra read in initState to pick the starting tab; any value other than MODE_FANS
	 * opens the interest tab.
	 */
	public static final String EXTRA_TAG_MODE = "_FRIENDS_TAG_MODE";
	/**
	 * Request code checked in onActivityResult; a returned "change" extra of true reloads the
	 * interest list.
	 */
	public static final int REQUEST_CODE_FRIEND_CHANGE = 0x111111;
	
	/**
	 * -1 means no tab shown yet; the mode-based getters treat it like MODE_FANS.
	 */
	private int mode = -1; 
	
	private TabGroup tabGroup;
	
	private RefreshGroup interestRefreshGroup;
	
	/**
	 * Package-visible so FriendsPullListener can tell a fans load apart from an interest load.
	 */
	RefreshGroup fansRefreshGroup;
	
	private BaseAdapter interestAdapter;
	
	private BaseAdapter fansAdapter;
	
	private List<ProtocolData.FriendInfo> fansList;
	
	/**
	 * Each list is owned here and shared by reference with its adapter and with every pull
	 * listener, which clear and refill it in place; assigning a new list would leave the adapter
	 * reading the old one.
	 */
	List<ProtocolData.FriendInfo> interestList;

	private final int FANS_PROTOCOL_ID = 40023;  
	private final int INTEREST_PROTOCOL_ID = 40022;  
	
	/**
	 * Set by showCurrentTab to the current tab's protocol id and used by refreshCurrentList.
	 */
	private int protocolId;

	private DataPullRequest netRequester;

	private ImageLoaderApi imageLoader;
	
	private int defaultAvatarWidth;
	private int defaultAvatarHeight;
	
	/**
	 * Comes from the intent, is cleared by FriendsPullListener after a fans load, survives
	 * instance-state saves and is returned in finish.
	 */
	boolean hasNewFans;
	
	/**
	 * 刷新当前的粉丝列表或关注列表
	 */
	public void refreshCurrentList() {
		// Every argument follows mode, so this reloads whichever tab is current.
		requestFriends(getLayer(), getDatas(), getRefreshView(), getAdapter(), protocolId);
	}
	
	/**
	 * 刷新关注列表
	 */
	public void refreshInterestList(){
		// Always targets the interest list, whichever tab is showing.
		requestFriends(null, interestList, interestRefreshGroup, interestAdapter, INTEREST_PROTOCOL_ID);
	}

	private void showCurrentTab() {
		View showList = null;
		if (mode == MODE_INTEREST) {
			fansRefreshGroup.setVisibility(View.GONE);
			interestRefreshGroup.setVisibility(View.VISIBLE);
			protocolId = INTEREST_PROTOCOL_ID;
			showList = interestRefreshGroup;
		} else if (mode == MODE_FANS) {
			interestRefreshGroup.setVisibility(View.GONE);
			fansRefreshGroup.setVisibility(View.VISIBLE);
			protocolId = FANS_PROTOCOL_ID;
			showList = fansRefreshGroup;
		}
		
		// The group's tag marks that its list was requested once: the first visit loads data and
		// sets the tag, while later tab switches just show what is already loaded.
		if (null == showList.getTag()) {
			refreshCurrentList();
			showList.setTag(1);
		}
	}
	
	/**
	 * 请求个人粉丝信息。
	 */
	public void requestFriends(View coverLayer, final List<ProtocolData.FriendInfo> list, final RefreshGroup listView, final BaseAdapter adapter, int protocolId) {
		// The page size is Integer.MAX_VALUE, so no paging is done here.
		NetWriter netWriter = new NetWriter();
		netWriter.append("ps", Integer.MAX_VALUE);// 每页显示数目
		String url = netWriter.url(protocolId);
		// Both protocol ids are parsed as Response_40022; the listener gets the same group, list
		// and adapter the caller passed, so the response fills the list that adapter displays.
		netRequester.pullNdData(DataPullRequest.LoadSource.ACT, 7001, url, ProtocolData.Response_40022.class, null, null,
				new FriendsPullListener(this, listView, list, adapter), true); 
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_FRIEND_CHANGE){
			if(data != null && data.getBooleanExtra("change", false)){
				refreshInterestList();
			}
		}
	}
	
	/**
	 * 选择页面
	 */
	final void setTabMode(int index) {
		// Reselecting the current tab is ignored, so it neither toggles views nor re-requests.
		if (mode != index) {
			mode = index;
			showCurrentTab();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is added, so this must
		// precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_friends);
		
		// initState must come first: initViews reads mode and wraps the lists it creates.
		initState();
		initViews();
		
	}
	
	@Override
	public void finish() {
		Intent intent  = new Intent();
		intent.putExtra("hasNewFans", hasNewFans);
		// The result must be set before super.finish for the caller to receive hasNewFans.
		this.setResult(4370, intent);
		super.finish();
	}
	
	/**
	 * These three getters return the interest object only for MODE_INTEREST; any other mode,
	 * including -1, yields the fans one.
	 */
	public RefreshGroup getRefreshView(){
		return mode == MODE_INTEREST ? interestRefreshGroup : fansRefreshGroup;
	}
	
	public List<ProtocolData.FriendInfo> getDatas(){
		return mode == MODE_INTEREST ? interestList : fansList;
	}
	
	public BaseAdapter getAdapter(){
		return mode == MODE_INTEREST ? interestAdapter : fansAdapter;
	}
	
	/**
	 * Always null, so refreshCurrentList passes no cover layer.
	 */
	public View getLayer(){
		return null;
	}
	
	/*
	 * 创建Activity中的各组件, 并将相应数据设置给组件。
	 */
	private void initViews() {
		TextView backTextView = (TextView)findViewById(R.id.common_back);
		backTextView.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		backTextView.setText("");
		backTextView.setOnClickListener(backClickListener);
		
		//设置标题
		TextView titleTextView = (TextView)findViewById(R.id.name_label);
		titleTextView.setText(R.string.head_id_friends);

		tabGroup = (TabGroup) findViewById(R.id.tabGroup);
		// Tabs are added interest first, then fans, matching MODE_INTEREST = 0 and MODE_FANS = 1.
		tabGroup.setTabs(
				new TabGroup.Tab(ApplicationInit.context.getString(R.string.friends_flow_the_interest)),
				new TabGroup.Tab(ApplicationInit.context.getString(R.string.friends_fans)));
		tabGroup.setTabDividerResource(R.drawable.title_center_separator, 2);
		tabGroup.setTabTitleColorStateListResource(R.color.title_text_selector);
		tabGroup.setTabBackgroundResource(R.drawable.title_selector);
		tabGroup.setOnTabChangeListener(tabChangeListener);
		
		interestListView = (ListView)findViewById(R.id.flow_interest);
		fansListView = (ListView)findViewById(R.id.fans);
		// ListView shows these empty views whenever its adapter reports zero items, for example
		// before the first response or after an empty one.
		interestListView.setEmptyView(findViewById(R.id.empty_view_interest));
		fansListView.setEmptyView(findViewById(R.id.empty_view_fans));
		((TextView)fansListView.getEmptyView().findViewById(R.id.empty_hint)).setText(getResources().getString(R.string.friends_fans_empty));
		((TextView)interestListView.getEmptyView().findViewById(R.id.empty_hint)).setText(getResources().getString(R.string.friends_interest_empty));
		fansListView.setOnScrollListener(scrollListener);
		interestListView.setOnScrollListener(scrollListener);
		fansListView.setOnItemClickListener(itemClickListener);
		interestListView.setOnItemClickListener(itemClickListener);
		
		
		// Transparent selector and divider, zero divider height and fading edge, and no cache
		// color hint give plain rows; row backgrounds come from the adapter.
		fansListView.setSelector(getResources().getDrawable(R.color.transparent));
		fansListView.setDivider(getResources().getDrawable(R.color.transparent));
		fansListView.setDividerHeight(0);
		fansListView.setFadingEdgeLength(0);
		fansListView.setCacheColorHint(0);
		
		interestListView.setSelector(getResources().getDrawable(R.color.transparent));
		interestListView.setDivider(getResources().getDrawable(R.color.transparent));
		interestListView.setDividerHeight(0);
		interestListView.setFadingEdgeLength(0);
		interestListView.setCacheColorHint(0);
		

		fansRefreshGroup = (RefreshGroup) findViewById(R.id.refresh_fans);
		fansRefreshGroup.setMode(RefreshGroup.MODE_HEADER);
		fansRefreshGroup.hideErrorView();
		fansRefreshGroup.setOnHeaderViewRefreshListener(headerRefreshListener);
		
		interestRefreshGroup = (RefreshGroup) findViewById(R.id.refresh_interest);
		interestRefreshGroup.setMode(RefreshGroup.MODE_HEADER);
		interestRefreshGroup.hideErrorView();
		interestRefreshGroup.setOnHeaderViewRefreshListener(headerRefreshListener);
		
		// Adapters must be built after initState has created the lists, since they keep these
		// references.
		interestAdapter = new FriendsAdapter(interestList, MODE_INTEREST);
		fansAdapter = new FriendsAdapter(fansList, MODE_FANS);
		interestListView.setAdapter(interestAdapter);
		fansListView.setAdapter(fansAdapter);
		
		// mode is reset to -1 so the requested index differs from it and setTabMode's mode !=
		// index check does not skip the first tab display.
		int requested = mode;
		mode = -1;
		tabGroup.setSelectedTabIndex(requested == MODE_FANS ? MODE_FANS : MODE_INTEREST);
	}
	
	private void initState(){
		// With no extra the initial -1 stays, and initViews then opens the interest tab.
		mode = getIntent().getIntExtra(EXTRA_TAG_MODE, mode);
		hasNewFans = getIntent().getBooleanExtra("hasNewFans", hasNewFans);
		netRequester = new DataPullRequest();
		imageLoader = DrawableLib.getInstance();
		fansList = new ArrayList<ProtocolData.FriendInfo>();
		interestList = new ArrayList<ProtocolData.FriendInfo>();
		// The default avatar's bitmap size is read once here.
		BitmapDrawable btmDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.default_avatar);
		defaultAvatarWidth = btmDrawable.getBitmap().getWidth();
		defaultAvatarHeight = btmDrawable.getBitmap().getHeight();
	}
	
	/*
	 * 刷新时头部监听。
	 */
	private RefreshGroup.RefreshCallback headerRefreshListener =new HeaderRefreshListener(this); 
	private ListView interestListView;
	private ListView fansListView;
	
	/**
	 * Field initializers run when the activity is constructed, so these listeners exist before
	 * onCreate attaches them in initViews.
	 */
	private TabGroup.OnTabChangeListener tabChangeListener=new TabChangeListener(this);
	/*
	 * 标题左边按钮监听。
	 */
	private View.OnClickListener backClickListener=new BackClickListener(this);

	AbsListView.OnScrollListener scrollListener=new ScrollListener(this);

	AdapterView.OnItemClickListener itemClickListener=new ItemClickListener(this);

	@Override
	public boolean isNeedExcuteFlingExit() {
		return false;
	}

	/**
	 * Adapter over one of the activity's shared lists; its own mode decides whether new fans get
	 * the highlighted row background.
	 */
	class FriendsAdapter extends BaseAdapter {
		private List<ProtocolData.FriendInfo> friends;
		int mode;
		private int highlightState = 0;

		public FriendsAdapter(List<ProtocolData.FriendInfo> friends, int mode) {
			this.friends = friends;
			this.mode = mode;
		}
		
		public void setHighlightState(int state) {
			highlightState = state;
		}

		public int getCount() {
			return friends.size();
		}

		public Object getItem(int position) {
			return friends.get(position);
		}

		public long getItemId(int position) {
			// Row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProtocolData.FriendInfo fansInfo = friends.get(position);
			FriendViewHolder friendHolder = null;
			// A new row is inflated only when no recycled view is given; its views are looked up
			// once and cached in the holder stored as the row's tag.
			if (convertView == null) {
				convertView = View.inflate(FriendsActivity.this,
						R.layout.layout_friend_item, null);
				convertView.setBackgroundResource(R.drawable.list_selector);
				friendHolder = new FriendViewHolder();
				friendHolder.imageView = ((StyleAvatarView2)convertView.findViewById(R.id.friend_head)).getAvatarImageView();
				friendHolder.nicknameView = (TextView) convertView
						.findViewById(R.id.friend_nicename);
				friendHolder.vipView = (ImageView) convertView
						.findViewById(R.id.user_vip);
				friendHolder.sexView = (ImageView)convertView.findViewById(R.id.user_sex);
				convertView.setTag(friendHolder);
			} else {
				friendHolder = (FriendViewHolder) convertView.getTag();
			}

			friendHolder.imageUrl = fansInfo.img;
			// Rows in the fans adapter whose isNewFans is set get list_selector, all others
			// list_selector_old; it is set on every bind because a recycled view keeps its
			// previous background.
			if(mode == MODE_FANS && fansInfo.isNewFans){
				convertView.setBackgroundResource(R.drawable.list_selector);
			}else{
				convertView.setBackgroundResource(R.drawable.list_selector_old);
			}
			ImageView iv = friendHolder.imageView;
			// AvatarImageListener tags the image view with itself, so when a recycled view is
			// rebound, the load for its earlier row finds a different tag and is dropped.
			imageLoader.loadDrawable(fansInfo.img, R.drawable.default_avatar,
					0, 0, DisplayUtil.dipToPx(9.0F), new AvatarImageListener(this, iv));
			// 非VIP不显示VIP图标
			loadVipImage(friendHolder.vipView, fansInfo.vIPImg);

			// Sex 1 and 2 show the matching icon; 3 and any other value hide it.
			if(fansInfo.sex == 1){
				friendHolder.sexView.setBackgroundResource(R.drawable.user_sex_boy);
				friendHolder.sexView.setVisibility(View.VISIBLE);
			}else if(fansInfo.sex == 2){
				friendHolder.sexView.setBackgroundResource(R.drawable.user_sex_gril);
				friendHolder.sexView.setVisibility(View.VISIBLE);
			}else if(fansInfo.sex == 3){
				friendHolder.sexView.setVisibility(View.GONE);
			}else{
				friendHolder.sexView.setVisibility(View.GONE);
			}
			friendHolder.nicknameView.setText(fansInfo.nickName);
			return convertView;
		}

	}
	
	/**
	 * Holder for a row's views; imageView and imageUrl come from ViewHolder.
	 */
	class FriendViewHolder extends ViewHolder {
		TextView nicknameView;
		ImageView vipView;
		ImageView sexView;
		
	}

	/**
	 * The VIP value may arrive wrapped in an img tag, which is stripped: "<img src='u'/>" becomes
	 * "u". A null or empty result hides the badge.
	 */
	private void loadVipImage(ImageView imageView, String vipUrl) {
		vipUrl = TextUtils.isEmpty(vipUrl) ? "" : vipUrl
				.replace("<img src='", "").replace("'/>", "");
		if (imageView != null && !TextUtils.isEmpty(vipUrl)) {
			if(null != imageLoader){
				// The tag is set to the URL first so AvatarBackgroundListener only applies a
				// drawable whose URL still matches.
				imageView.setTag(vipUrl);
				imageLoader.loadDrawable(null ,vipUrl,
						0, 0, 0, new AvatarBackgroundListener(this, imageView));
			}
			// The badge is made visible even when imageLoader is null, so it then shows whatever
			// background it had before.
			imageView.setVisibility(View.VISIBLE);
		} else if (imageView != null) {
			imageView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the loader's holders and cache, cancels pending loads and nulls the field;
		// loadVipImage checks for null afterwards.
		if(imageLoader != null){
			imageLoader.clearHolders();
			imageLoader.clearCache();
			imageLoader.cancelPending();
			imageLoader = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Same key as onSaveInstanceState; false if it is absent.
		hasNewFans = savedInstanceState.getBoolean("friends_hasNewFriends", false);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 保存在INSTANCE里面
		outState.putBoolean("friends_hasNewFriends", hasNewFans);
		super.onSaveInstanceState(outState);

	}
}
