/*
 * Shows a page of server-described styles loaded from a URL passed in the intent. The page is
 * either set as this activity's own content view or inflated into a host activity group. onCreate
 * builds the root view, binds the bottom tabs and parses the URL in initData, then loads the
 * StyleLayout at once or after a delayed handler message. Taps on content reach openActionUrl,
 * which sends reading URLs to a reader activity, "ndaction:" URLs to ActionExecutor and all others
 * to a browser activity. Package-visible fields (hasComment, hasBottomMenu, bottomStyle,
 * commentCount, upVoteCount) hold page state that the comment bar, bottom-tab and vote methods
 * read. onPause saves the layout history, onNewIntent restores it, and onDestroy releases the
 * loaders.
 */
package com.tormelin.zone.style;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.AppConstants;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.common.AppState;
import com.tormelin.common.UrlProcessor;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.DrawableLib;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.home.Changdu;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.DisplayUtil;
import com.tormelin.util.convert.ConvertUtils;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.ActionExecutor;
import com.tormelin.zone.ndaction.NdActionHandler;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.search.SearchUtils;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.SuperStyleView;
import com.fuchun.reader.R;

import java.net.URLDecoder;

public class StyleActivity extends BaseStyleActivity implements android.view.View.OnClickListener{

	/**
	 * Intent extra keys. The visit URL is parsed in initData and loaded by initViews, and it is
	 * also re-read in onNewIntent.
	 */
	public final static String EXTRA_CODE_VISIT_URL = "code_visit_url";
	public final static String EXTRA_TITLE = "param_key_title";
	public final static String EXTRA_FROM_USERGRADE = "param_key_from_usergrade";
	public final static String LOGOUT = "logout";
	public final static String EXTRA_START_WITH_ANIMATION = "start_with_animation";

	/**
	 * Delay in milliseconds before loadContent runs when EXTRA_START_WITH_ANIMATION is set.
	 */
	private static final int ANIMATION_DELAY = 300;
	
	/**
	 * Read and written only under synchronized(this), so a delayed loadContent cannot build views
	 * after onDestroy has run.
	 */
	private boolean destroyed;	

	String title;
	
	private boolean fromUserGrade;
	private String visitUrl;
	//评论和赞
	private RelativeLayout commentZanLayout;
	RelativeLayout leftLayout;
	private RelativeLayout rightLayout;
	
	/**
	 * Vote URLs for the comment bar's left and right areas. applyUpVoteState swaps the left one
	 * between actionid=30002 and actionid=30003 after each vote.
	 */
	String leftActionUrl;
	String rightActionUrl;

	TextView commentCountView;
	TextView upVoteCountView;
	ImageView upVoteIcon;

	/**
	 * Local vote total. refreshUpVoteCount shows it clamped at 0.
	 */
	int upVoteCount;

	// 底部
	ProtocolData.PortalItem_Style19 bottomStyle;
	
	private TextView tabText1;
	private TextView tabText2;
	private TextView tabText3;
	private ViewGroup bottomMenu;
	private Button readButton;

	/**
	 * Bottom padding the layout had before any change. updateCommentLayout restores it after it
	 * may have been set to 0.
	 */
	private int paddingBottom;
	
	
	
	//local data
	private boolean isNdActionRunning=false;
	/**
	 * Incremented before each ActionExecutor.execute call, so each call gets a new sequence value.
	 * getNdActionCount exposes it.
	 */
	private long ndActionCount=0;

	int commentCount=0;
	ProtocolData.Response_9002 response;
	ProtocolData.PortalItem_BaseStyle baseStyle1,baseStyle2,baseStyle3;
	boolean hasComment = false;
	boolean hasBottomMenu = false;
	/**
	 * Seeded from the first comment tab's newCount only while still 0. incrementNewCount raises
	 * it.
	 */
	int newCount = 0;;
	private boolean isActionSuppressed = false;
	
	private boolean shareEnabled = true;
	private boolean fromRabbitMq = false;
	
	//分享
	private boolean hideShare = false;
	/**
	 * Value of the "&id=" parameter of the visit URL. onResume checks the cache under this key to
	 * relabel the read button.
	 */
	private String idParam = null;
	
	StyleUrlResolver styleViewBuilder;
	private DataPullRequest dataPullover;
	private ImageLoaderApi drawablePullover;
	private StyleDrawableObserver styleDrawableObserver;
	
	ViewGroup rootView;
	StyleLayout styleLayout;
	
	private ImageButton backButton;
	private ImageButton shareButton;
	private TextView titleView;
	
	ImageButton searchButton;
	
	/**
	 * Scroll and history position saved on pause or on leaving for another page. onNewIntent hands
	 * it back to the layout.
	 */
	private StyleLayout.HistoryState historyState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A page opened from the user-grade screen calls finish() when no session is logged in.
		// The rest of onCreate still runs.
		super.onCreate(savedInstanceState);
		
		if(getIntent().getBooleanExtra(EXTRA_FROM_USERGRADE, false))
		{//从等级升级界面来到此页面，进行登录检测
			if (!SessionManager.isLoggedIn()) {
				finish();
			}
		}
		
		Bundle extra = getIntent().getExtras();
		if(extra!=null){
			fromRabbitMq = extra.getBoolean("isFromRabbitMq", false);
		}
		
		// 创建contentview
		if (this.isInChangduActivityGroup()) {
			// Inside the activity group, the layout is inflated without being attached. The
			// findViewById override below then searches this detached tree.
			rootView = (ViewGroup)View.inflate(this, R.layout.layout_book_detail, null);
		} else {
			setContentView(R.layout.layout_book_detail);
			rootView = (ViewGroup)findViewById(R.id.root_view_id);
		}

		// Must run before initData, which may show bottomMenu for actionid=8001 URLs and would
		// otherwise see a null field.
		initBottomTabs();

		destroyed=false;
		initData();
		
		// The delayed path posts message 0 to the handler, which is expected to call loadContent
		// after ANIMATION_DELAY.
		if (getIntent().getBooleanExtra(EXTRA_START_WITH_ANIMATION, false))
			handler.sendEmptyMessageDelayed(0, ANIMATION_DELAY);
		else
			loadContent();
	}
	
	
	
	/**
	 * Builds the views only if the activity is not destroyed. The lock pairs with onDestroy so the
	 * check and initViews cannot interleave with teardown.
	 */
	public void loadContent() {
		synchronized(this) {
			if (!destroyed) {
				initViews();
			}
		}
	}
	
	@Override
	public View findViewById(int id) {
		if (this.isInChangduActivityGroup() && rootView != null)
			return rootView.findViewById(id);
		else
			return super.findViewById(id);
	}
	
	/**
	 * Returns null, so ActionExecutor.execute receives no handler from this class.
	 */
	public NdActionHandler getNdActionHandler() {
		return null;
	}

	@Override
	public boolean onFlingExitExcute() {
		finish();
		return true;
	}
	
	@Override
	public void onStyleVisibilityChanged(boolean visible, boolean animated) {
		super.onStyleVisibilityChanged(visible, animated);
		if (styleLayout != null)
			styleLayout.onStyleVisibilityChanged(visible, animated);
	}

	@Override
	public void onRefreshStyle() {
		super.onRefreshStyle();
		if (styleLayout != null)
			styleLayout.refreshStyle();
	}	

	
	@Override
	protected void onResume() {
		// Refreshes counts that may have changed on another screen before the base resume runs.
		// When the cache already has an entry for idParam, the read button is relabelled.
		if(getStyleLayout() != null && hasComment && commentCountView != null) {
			commentCountView.setText(String.valueOf(commentCount));
		}
		
		if(hasBottomMenu){
			updateBottomTabs(bottomStyle, true, false);
		}
		
		if(idParam != null && CacheFactory.getInstance().get(idParam) != null && readButton != null){
			readButton.setText(getResources().getString(R.string.btn_yes_download_continue));
		}
		
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String url = getIntent().getStringExtra(EXTRA_CODE_VISIT_URL);
		if (!TextUtils.isEmpty(url)) {
			if (styleLayout != null)
				styleLayout.openUrl(url, false, true, false, false);
		} else if (hasPendingRefresh()) {
			doPendingRefresh();
		}else if (styleLayout != null) {
			styleLayout.setHistoryState(historyState);				
		}			
	}
	
	@Override
	public void finish() {
		hideCommentZan();
		updateBottomMenuVisibility();
		
		// changdu.ActivityGroup
		if(!AppState.getInstance().exiting && 
				!AbstractActivityGroup.ActivityLauncher.hasPrevious(this) && this.isInChangduActivityGroup())
		{
			AbstractActivityGroup.ActivityLauncher.remove(this);
			try {
				AbstractActivityGroup.ActivityLauncher.switchTo(this, BookStoreActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if(AppState.getInstance().exiting) {
				super.finish();
			} else {
				//从推送打开时的退出处理
				if (fromRabbitMq) {
					DisplayUtil.handlePushExit(this, true);
				}
				
				try {
					super.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		if (styleLayout != null)
			historyState = styleLayout.saveHistoryState();
	}
	@Override
	protected void onDestroy() {
		synchronized(this) {
			destroyed = true;
		}
		if (styleLayout != null)
			styleLayout.destroy();
		if (styleViewBuilder != null) {
			styleViewBuilder.destroy();
			styleViewBuilder = null;
		}
		if (dataPullover != null) {
			dataPullover.destroy();
			dataPullover = null;
		}
		if (drawablePullover != null) {
			drawablePullover.cancelPending();
			drawablePullover.clearCache();
			drawablePullover = null;
		}
		if (styleDrawableObserver != null) {
			styleDrawableObserver.release();
			styleDrawableObserver = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == 59768 && resultCode == RESULT_CANCELED)
		{
			onReturnResult();
		}else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	private void onReturnResult() {		
	}
	
	private void initData() {
		// Creates the resolver and loaders that initViews later hands to the StyleLayout, so
		// initData must run first.
		styleViewBuilder = new StyleUrlResolver();
		
		dataPullover = new DataPullRequest();
		drawablePullover = DrawableLib.getInstance();
		styleDrawableObserver = StyleDrawableObserver.getInstance();
		
		StyleUrlResolver.init(dataPullover, false, null);

		
		visitUrl = getIntent().getStringExtra(EXTRA_CODE_VISIT_URL);
		if(!TextUtils.isEmpty(visitUrl))
		{
			// Extracts the id parameter. For "...?a=1&id=77&b=2", start points at "&id=" and end
			// at the next "&", so tempString is "&id=77" and idParam is "77". With no later "&",
			// indexOf returns -1 and end becomes the string length.
			if(visitUrl.contains("&id="))
			{
				int start = visitUrl.indexOf("&id=");
				int end = visitUrl.indexOf("&", start+1);
				if(end <= 0){
					end = visitUrl.length();
				}
				String tempString = visitUrl.substring(start, end);
				idParam = tempString;
				if(!TextUtils.isEmpty(idParam)){
					idParam = idParam.replace("&id=", "");
				}
				
				// An id ending with AppConstants.NO_SHARE_ID_SUFFIX sets hideShare, which makes
				// canShowShare return false.
				if(!TextUtils.isEmpty(tempString) && tempString.endsWith(AppConstants.NO_SHARE_ID_SUFFIX)){
					hideShare = true;
				}
			}
		}
		
		title = getIntent().getStringExtra(EXTRA_TITLE);
		fromUserGrade =  getIntent().getBooleanExtra(EXTRA_FROM_USERGRADE, false);
		
		// For actionid=8001 pages, the host's tab bar is hidden and this page's own bottom menu is
		// shown instead.
		if(!TextUtils.isEmpty(visitUrl) && visitUrl.contains("actionid=8001")){
			Changdu.setTabVisibility(this, View.GONE);
			bottomMenu.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Does nothing when rootView is null. The top bar shows a change button for user-grade entry.
	 * In all other cases the share button is hidden and search is shown.
	 */
	private void initViews() {
		if (this.rootView != null) {		
			backButton = (ImageButton) rootView.findViewById(R.id.back);
			backButton.setOnClickListener(this);

			titleView = (TextView) rootView.findViewById(R.id.style_title);
			updateTitle();
			if (this.fromUserGrade) {
				TextView rightView = (TextView) rootView.findViewById(R.id.right_view);
				rightView.setVisibility(View.VISIBLE);
				rightView.setText(R.string.change_label);
				rightView.setBackgroundResource(R.drawable.btn_topbar_edge_selector);
				rightView.setOnClickListener(new ChangeStyleClickListener(this));
			} else {
				shareButton = (ImageButton) rootView.findViewById(R.id.share);
				shareButton.setVisibility(View.GONE);
				
				searchButton = (ImageButton)rootView.findViewById(R.id.search);
				searchButton.setVisibility(View.VISIBLE);
				searchButton.setOnClickListener(this);
				
			}
			
			// Wires the layout to the listeners and loaders from initData before loadUrl, because
			// loading needs them.
			styleLayout=(StyleLayout) rootView.findViewById(R.id.style_content);
			styleLayout.setOnActionListener(this.styleClickListener);	
			styleLayout.setDrawablePullover(drawablePullover);
			styleLayout.setStyleViewBuilder(styleViewBuilder);
			styleLayout.setDataPullover(dataPullover);
			styleLayout.setStyleDrawableObserver(styleDrawableObserver);
			styleLayout.setFristStyleViewTopPandding(DisplayUtil.dipToPx(14.0F));
			styleLayout.setOnStyleClickListener(this.styleItemClickListener);
			
			// Recorded before loadUrl, so the original padding is known before updateCommentLayout
			// may set it to 0.
			paddingBottom = styleLayout.getPaddingBottom();
			
			styleLayout.loadUrl(visitUrl,false);
		}
	}
	
	
	@Override
	public View getRootView() {
		return rootView;
	}
	
	public StyleLayout getStyleLayout() {
		return styleLayout;
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. It stops the pending-action flag, restores the host tabs
		// and finishes, so the base handler never sees it.
		boolean used=false;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			hideWaiting();
			isNdActionRunning=false;
			used=true;		
		    hideCommentZan();
		    updateBottomMenuVisibility();
			finish();
			break;
		}	
		return used||super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		// Ignores repeat taps on the same view within 1000 ms, keyed by the view's hash code.
		if (!DisplayUtil.isNotFastClick(v.hashCode(),1000)) return;
		
		switch (v.getId()) {
		case R.id.back:	
            hideCommentZan();
            updateBottomMenuVisibility();
			finish();
			break;
		case R.id.search:
			SearchUtils.startSearch(this, null);
			break;
		case R.id.right_layout:
			openRightAction(rightLayout, rightActionUrl, true);
			break;
		case R.id.left_layout:
			// The current vote state is read from the layout's flag store, where applyUpVoteState
			// keeps it.
			boolean hasUpVote = getStyleFlag("data_comment_has_up_vote", false);
			handleUpVoteClick(leftLayout, upVoteIcon, true, upVoteCountView, leftActionUrl, hasUpVote);
			break;
		case R.id.tab_text1:
			// Tab n uses bottomStyle item n-1 and runs only if the list has at least n items. For
			// example, with two items, tab 3 does nothing.
			if(bottomStyle != null && bottomStyle.items !=null && bottomStyle.items.size() >= 1) {
				handleTabAction(bottomStyle.items.get(0).actionUrl, 1);
			}
			break;
		case R.id.tab_text2:
			if(bottomStyle != null && bottomStyle.items !=null && bottomStyle.items.size() >= 2) {
				handleTabAction(bottomStyle.items.get(1).actionUrl, 2);
			}
			break;
		case R.id.tab_text3:
			if(bottomStyle != null && bottomStyle.items !=null && bottomStyle.items.size() >= 3) {
				handleTabAction(bottomStyle.items.get(2).actionUrl, 3);
			}
			break;
		case R.id.btn_read:
			// The read button uses the fourth item (index 3), so it needs at least four items.
			if(bottomStyle != null && bottomStyle.items !=null && bottomStyle.items.size() >= 4) {
				isNdActionRunning=true;	
				NdActionHandler handler=getNdActionHandler();
				ActionExecutor.getInstance(this)
				.execute(null, bottomStyle.items.get(3).actionUrl, null, handler, true, ++ndActionCount);
			}
			break;
		default:
			break;
		}
		return;
	}
	
	/**
	 * Inside the group, the parent activity runs the action. Outside it, mContext does. Only
	 * actionid 30001, 40006 and 40019 URLs are dispatched; any other URL is ignored.
	 */
	private void handleTabAction(String actionUrl, int tabIndex) {
		Context context;
		TextView textView;
		ImageView imageView;
		if(getParent() != null){
			context = getParent();
		}else{
			context = mContext;
		}
		if(actionUrl.contains("actionid=30001")) {
			if(tabIndex == 1) {
				textView = (TextView) findViewById(R.id.tab_text1);
				imageView = (ImageView) findViewById(R.id.tab_img1);
			}else if(tabIndex == 2){
				textView = (TextView) findViewById(R.id.tab_text2);
				imageView = (ImageView) findViewById(R.id.tab_img2);
			}else if(tabIndex == 3){
				textView = (TextView) findViewById(R.id.tab_text3);
				imageView = (ImageView) findViewById(R.id.tab_img3);
			}
			ActionExecutor.executeAction((Activity) context, actionUrl, "", null, ndActionCallback);
			
		}else if(actionUrl.contains("actionid=40006")) {
			ActionExecutor.executeAction((Activity) context, actionUrl, "", null, ndActionCallback);
		}else if(actionUrl.contains("actionid=40019")){
			ActionExecutor.executeAction((Activity) context, actionUrl, "", null, ndActionCallback);
		}
	}
	
	/**
	 * Only a non-empty title replaces the text. A null or empty title leaves the layout title
	 * unchanged.
	 */
	final void updateTitle() {
		if (titleView != null && !TextUtils.isEmpty(title)) {
			this.titleView.setText(title);
			// A title given at start comes before the content exists; the page's load lays it out then.
			if (styleLayout != null)
				updateCommentLayout();
		}
	}
	
	
	private ReaduserdoNdAction.ActionCallback ndActionCallback = new TabActionCallback(this);
	
	
	private StyleLayout.OnActionListener styleClickListener = new StyleActionListener(this);
	
	public boolean isNdActionRunning() {
		return isNdActionRunning;
	}
	
	private SuperStyleView.OnStyleClickListener styleItemClickListener = new StyleItemClickListener(this);
	
	
	protected void openActionUrl(String url, Bundle extras) {
		// The URL is resolved before its prefix is tested. A match at index 0 means
		// "ndaction:readbyte" is checked before the broader "ndaction:" prefix.
		url = StyleUrlResolver.resolveUrl(url);
		if (url.indexOf("ndaction:readbyte") == 0) {
			Bundle bundle = new Bundle();
			bundle.putString(EXTRA_CODE_VISIT_URL, url);
			if (extras != null)
				bundle.putAll(extras);
		
			Class<?> clazz = DisplayUtil.getReadActivityClass(url);
			
			// Inside the group, the launcher's returned name is stored in the bundle and history
			// is saved, so returning through onNewIntent restores the scroll position.
			if (this.isInChangduActivityGroup()) {
				bundle.putString("activity_name",
						AbstractActivityGroup.ActivityLauncher.start(this, clazz, bundle,
								Intent.FLAG_ACTIVITY_NEW_TASK));
				if (styleLayout != null)
					historyState = styleLayout.saveHistoryState();
			} else {
				Intent intent = new Intent(this, clazz);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		} else if (url.indexOf("ndaction:") == 0) {
			String bookid=null;	
			String siteid=null;
			
			 // Values come from the lowercased URL. For "ndaction:x?bookid=AB12&siteid=3&k=1",
			 // bookid is taken from start+7 to the next "&" as "ab12", then URL-decoded, and
			 // siteid is "3". Both parts need start > 0 and a following "&", otherwise they stay
			 // null.
			 if(!TextUtils.isEmpty(url) && url.toLowerCase().contains("bookid="))
	          {
	              String temUrl = url.toLowerCase();
	              int start=temUrl.indexOf("bookid=");
	              int end=temUrl.indexOf("&", start + 1);
	              if(start>0 && end>0){
						bookid = temUrl.substring(start + 7, end);
						bookid=URLDecoder.decode(bookid);
	              }
	              
	              start=temUrl.indexOf("siteid=");
	              end=temUrl.indexOf("&", start + 1);
	              if(start>0 && end>0){
					  siteid = temUrl.substring(start + 7, end);
					  siteid=URLDecoder.decode(siteid);			
	              }
	          }
			
			// interceptBookAction can handle the book itself. Only when it returns false does the
			// generic executor run the URL.
			if(!DisplayUtil.interceptBookAction(bookid, siteid))
			{	
				isNdActionRunning=true;	
				NdActionHandler handler= getNdActionHandler();
				ActionExecutor.getInstance(this)
					.execute(null, url, null, handler,
							true, ++ndActionCount);
			}

		} else {
			Bundle bundle = new Bundle();
			
			// Non-action URLs are processed by UrlProcessor and opened in ShowInfoBrowserActivity.
			bundle.putString(EXTRA_CODE_VISIT_URL, UrlProcessor.process(url));
			if (extras != null)
				bundle.putAll(extras);
		
			if (this.isInChangduActivityGroup()) {
				AbstractActivityGroup.ActivityLauncher.start(this, ShowInfoBrowserActivity.class, bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
				if (styleLayout != null)
					historyState = styleLayout.saveHistoryState();
			} else {
				Intent intent = new Intent(this, ShowInfoBrowserActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}	
	
	public long getNdActionCount() {
		return ndActionCount;
	}

	/**
	 * True only with a non-null title, a bottom menu, share enabled, and no no-share id suffix.
	 */
	public boolean canShowShare(){
		if(title != null && hasBottomMenu && shareEnabled && !hideShare){
			return true;
		}
		return false;
	}
	
	/**
	 * In every branch the share button ends up hidden and search visible. The branches differ only
	 * in which button gets this activity as its click listener.
	 */
	public void updateShareButton(){
		
		if(this.isChanduPackage()){
			if(this.searchButton != null && this.shareButton != null){
				if(this.canShowShare()){
					this.searchButton.setVisibility(View.VISIBLE);
					this.shareButton.setVisibility(View.GONE);
					this.shareButton.setOnClickListener(this);
				}else{
					this.shareButton.setVisibility(View.GONE);
					this.searchButton.setVisibility(View.VISIBLE);
					this.searchButton.setOnClickListener(this);
				}
			}
		} else {
			if(this.searchButton != null && this.shareButton != null){
				this.shareButton.setVisibility(View.GONE);
				this.searchButton.setVisibility(View.VISIBLE);
				this.searchButton.setOnClickListener(this);
			}
		}
	}
	
	/**
	 * With comments, the host tabs are hidden, the comment bar is shown, both halves become
	 * clickable and the saved bottom padding is restored. Without comments, the padding is set to
	 * 0 and the bottom menu is hidden unless the page has one.
	 */
	public void updateCommentLayout(){
		if(this.hasComment){	
			Changdu.setTabVisibility(this, View.GONE);
			
			commentZanLayout = (RelativeLayout)findViewById(R.id.comment_zan);
			commentZanLayout.setVisibility(View.VISIBLE);
			
			leftLayout = (RelativeLayout)findViewById(R.id.left_layout);
			leftLayout.setOnClickListener(this);
			
			rightLayout = (RelativeLayout) findViewById(R.id.right_layout);
			rightLayout.setOnClickListener(this);
			
			styleLayout.setPadding(styleLayout.getPaddingLeft(), styleLayout.getPaddingTop(), styleLayout.getPaddingRight(), paddingBottom);
		}else{
			styleLayout.setPadding(styleLayout.getPaddingLeft(), styleLayout.getPaddingTop(), styleLayout.getPaddingRight(), 0);
			if(!this.hasBottomMenu){
				this.hideBottomMenu();
			}
		}
		
	}
	
	/**
	 * Runs only when the page has both a title and comments, the same state in which the comment
	 * bar can have been shown.
	 */
	public void hideCommentZan(){	
		if(this.title != null&& this.hasComment){
			commentZanLayout = (RelativeLayout)findViewById(R.id.comment_zan);
			commentZanLayout.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Host tabs come back and the bottom menu hides when the page has a bottom menu, or when it
	 * has no comment bar. A comment-only page without a bottom menu leaves both views unchanged.
	 */
	private void updateBottomMenuVisibility(){
		if(this.hasBottomMenu){
			Changdu.setTabVisibility(this, View.VISIBLE);
			if(bottomMenu != null){
				bottomMenu.setVisibility(View.GONE);
			}
		}else if(!this.hasComment){
			Changdu.setTabVisibility(this, View.VISIBLE);
			if(bottomMenu != null){
				bottomMenu.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Assumes initBottomTabs has set bottomMenu.
	 */
	final void hideBottomMenu(){
		Changdu.setTabVisibility(this, View.VISIBLE);
		bottomMenu.setVisibility(View.GONE);
	}
	
	/**
	 * Does nothing unless hasBottomMenu is set. Only items 0 to 2 are labelled, each with the
	 * comment, reward or ticket icon and text chosen by its actionid. Item 3 belongs to the read
	 * button. Later items are ignored.
	 */
	void updateBottomTabs(ProtocolData.PortalItem_Style19 style19, boolean show, boolean isRetry){

		Context context;
		if(getParent() != null){
			context = getParent();
		}else{
			context = mContext;
		}
		
		if(this.hasBottomMenu){
			if(show){	
				Changdu.setTabVisibility(this, View.GONE);
				bottomMenu.setVisibility(View.VISIBLE);

				if(style19 != null && style19.items != null){
					for(int i = 0;i < style19.items.size(); i++){
						
						if(i == 0){
							if(style19.items.get(i).actionUrl.contains("actionid=30001")){
								tabText1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_bottom_comment_write_selector, 0, 0);
								// newCount is taken from the first comment item found while it is
								// still 0, so a later resume does not overwrite a count raised by
								// incrementNewCount.
								if(newCount == 0){ 
									newCount = style19.items.get(i).newCount;
								}
								tabText1.setText(context.getResources().getString(R.string.label_comment));
							}else if(style19.items.get(i).actionUrl.contains("actionid=40006")){
								tabText1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_bottom_reward_selector, 0, 0);
								tabText1.setText(context.getResources().getString(R.string.label_reward));
							}else if(style19.items.get(i).actionUrl.contains("actionid=40019")){
								tabText1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_bottom_gift_selector, 0, 0);
								tabText1.setText(context.getResources().getString(R.string.head_id_mon_ticket));
							}
						}else if(i == 1){
							if(style19.items.get(i).actionUrl.contains("actionid=30001")){
								tabText2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_bottom_comment_write_selector, 0, 0);
								if(newCount == 0){ 
									newCount = style19.items.get(i).newCount;
								}
								tabText2.setText(context.getResources().getString(R.string.label_comment));
							}else if(style19.items.get(i).actionUrl.contains("actionid=40006")){
								tabText2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_bottom_reward_selector, 0, 0);
								tabText2.setText(context.getResources().getString(R.string.label_reward));
							}else if(style19.items.get(i).actionUrl.contains("actionid=40019")){
								tabText2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_bottom_gift_selector, 0, 0);
								tabText2.setText(context.getResources().getString(R.string.head_id_mon_ticket));
							}
						}else if(i == 2){
							if(style19.items.get(i).actionUrl.contains("actionid=30001")){
								tabText3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_bottom_comment_write_selector, 0, 0);
								if(newCount == 0){ 
									newCount = style19.items.get(i).newCount;
								}
								tabText3.setText(context.getResources().getString(R.string.label_comment));
							}else if(style19.items.get(i).actionUrl.contains("actionid=40006")){
								tabText3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_bottom_reward_selector, 0, 0);
								tabText3.setText(context.getResources().getString(R.string.label_reward));
							}else if(style19.items.get(i).actionUrl.contains("actionid=40019")){
								tabText3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_bottom_gift_selector, 0, 0);
								tabText3.setText(context.getResources().getString(R.string.head_id_mon_ticket));
							}
						}
					}
				}
			}else{
				Changdu.setTabVisibility(this, View.VISIBLE);
				bottomMenu.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Runs the right-hand action URL, and RightActionCallback receives whether a click started it.
	 */
	private void openRightAction(RelativeLayout layout, String actionUrl, boolean isClickAction) {
		//点击右侧动态设置的文字
		if(this == null || !(this instanceof Activity))
			return;
		
		ActionExecutor.executeAction((Activity)this, actionUrl, "", null, new RightActionCallback(this, isClickAction));
	}
	
	/**
	 * A null action URL is a no-op. Otherwise UpVoteCallback gets the views, the URL and the prior
	 * vote state so it can apply the result.
	 */
	final void handleUpVoteClick(View v, View upVoteIcon, boolean showPopMsg, TextView upVoteCountView, String actionUrl, boolean hasUpVote) {
		if(this == null || !(this instanceof Activity))
			return;
		
		if(actionUrl == null){
			return;
		}
		
		ActionExecutor.executeAction((Activity)this, actionUrl, "", null, new UpVoteCallback(this, this, upVoteCountView, actionUrl, hasUpVote, v, upVoteIcon ,showPopMsg));
	}
	
	/**
	 * bGood is the state before the tap. For example, with upVoteCount 5 and bGood false, the
	 * count becomes 6, the icon turns selected, leftActionUrl switches from 30002 to 30003 and the
	 * flag is set, so the next tap takes the opposite branch.
	 */
	final void applyUpVoteState(View v, View upVoteIcon, TextView upVoteCount, 
			boolean showMsg, boolean bGood, String currActionUrl, String suerId) {
		
		if(v != null && upVoteIcon != null && upVoteCount != null) {
			
			Animation anim = createScaleAnimation();
			if (anim!=null) {
				upVoteIcon.clearAnimation();
				upVoteIcon.startAnimation(anim);
			}
			// The text parsed from suerId is replaced right after by refreshUpVoteCount, which
			// shows the local count.
			int num = ConvertUtils.toInt(suerId);
			upVoteCount.setText(String.valueOf(num));
			
			if (bGood) {
				this.upVoteCount = this.upVoteCount -1;
				refreshUpVoteCount();
				upVoteIcon.setBackgroundResource(R.drawable.icon_good_unsel);
				this.leftActionUrl = currActionUrl.replace("actionid=30003", "actionid=30002");
				putStyleFlag("data_comment_has_up_vote", false);
			} else {
				this.upVoteCount = this.upVoteCount + 1;
				refreshUpVoteCount();
				upVoteIcon.setBackgroundResource(R.drawable.icon_good_sel);
				this.leftActionUrl = currActionUrl.replace("actionid=30002", "actionid=30003");
				String newUrl = currActionUrl.replace("actionid=30002", "actionid=30003");
				putStyleFlag("data_comment_has_up_vote", true);
			}
			// A fresh click listener replaces the one set in updateCommentLayout.
			v.setOnClickListener(new UpVoteClickListener(this));
		}
	}
	
	/**
	 * Negative totals show as 0. The stored value is not clamped.
	 */
	public void refreshUpVoteCount() {
		if(upVoteCountView != null) {
			if(upVoteCount >= 0){
				upVoteCountView.setText(String.valueOf(upVoteCount));
			}else{
				upVoteCountView.setText(String.valueOf(0));
			}
		}
	}
	
	/**
	 * Clamps negative counts to 0 for display only. Assumes commentCountView has been set.
	 */
	public void refreshCommentCount() {
		if (commentCount >=0){
			commentCountView.setText(String.valueOf(commentCount));
		}else{
			commentCountView.setText(String.valueOf(0));
		}
	}
	
	/**
	 * Flags live in the StyleLayout. With no layout, writes are dropped and reads return the given
	 * default.
	 */
	protected void putStyleFlag(String name, boolean value) {
		StyleLayout styleLayout = getStyleLayout();
		if(styleLayout != null) 
			styleLayout.putBoolean(name, value);
	}
	
	protected boolean getStyleFlag(String name, boolean defVlaue) {
		StyleLayout styleLayout = getStyleLayout();
		if(styleLayout != null)
			return styleLayout.getBoolean(name, defVlaue);
		return defVlaue;
	}
	
	/**
	 * Scales 1.0 to 1.2 about the view centre over 300 ms and does not keep the end state, so the
	 * icon pulses once.
	 */
	protected Animation createScaleAnimation() {
		ScaleAnimation anime = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
		anime.setStartOffset(0);
		anime.setInterpolator(new AccelerateDecelerateInterpolator());
		anime.setDuration(300);
		anime.setFillAfter(false);
		anime.setRepeatCount(0);
		
		return anime;
	}
	
	public int getCommentCount(){
		return commentCount;
	}
	
	public void setCommentCount(int commentCount){
		this.commentCount = commentCount;
	}
	
	/**
	 * True only when the package name equals either of two fixed names, ignoring case.
	 * updateShareButton uses this to pick a branch.
	 */
	private boolean isChanduPackage(){
		String packageName = getPackageName();
		if(packageName.compareToIgnoreCase("com.tormelin") == 0 || packageName.compareToIgnoreCase("com.jiasoft.swreader") == 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Adds one to the count seeded by updateBottomTabs.
	 */
	public void incrementNewCount(){
		this.newCount += 1;
	}
	
	/**
	 * Flag stored here and read through isActionSuppressed. Nothing in this class acts on it.
	 */
	public void setActionSuppressed(boolean value) {
		this.isActionSuppressed = value;
	}
	
	public boolean isActionSuppressed() {
		return isActionSuppressed;
	}
	
	/**
	 * Bottom tab and read-button lookups go through the findViewById override, so rootView must
	 * already exist. onCreate calls this right after building it.
	 */
	private void initBottomTabs(){
		bottomMenu = (ViewGroup) findViewById(R.id.buttom_menu);
		tabText1 = (TextView) findViewById(R.id.tab_text1);
		tabText2 = (TextView) findViewById(R.id.tab_text2);
		tabText3 = (TextView) findViewById(R.id.tab_text3);
		tabText1.setOnClickListener(this);
		tabText2.setOnClickListener(this);
		tabText3.setOnClickListener(this);
		readButton = (Button) findViewById(R.id.btn_read);
		readButton.setOnClickListener(this);
	}
	
	// 延迟加载内容（消息0）
	Handler handler = new LoadContentHandler(this);
}
