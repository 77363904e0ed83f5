/*
 * Runs a gift-giving screen for one book and requires a signed-in session; otherwise it opens the
 * login screen and finishes. Two tabs live in one inflated refresh layout: a grid of gift types
 * from request 40018, and a paged list of gift records for the book from request 40021. Tapping a
 * gift opens a detail panel where the count is typed or picked on a wheel and a price hint is
 * worked out; giving sends request 40019 and, on success, reloads both tabs. Each network callback
 * stores its response in a field and then calls refreshContent, which draws only the tab in
 * currentTab, while a main-looper handler shows toasts and the coin balance.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.UrlConstants;
import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.DrawableLib;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.common.view.TabGroup;
import com.tormelin.favorite.ndview.GiftGridAdapter;
import com.tormelin.favorite.ndview.GiftUserListAdapter;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.DisplayUtil;
import com.tormelin.wheel.widget.OnWheelChangedListener;
import com.tormelin.wheel.widget.WheelView;
import com.tormelin.wheel.widget.adapters.ArrayWheelAdapter;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.fuchun.reader.R;

import java.util.ArrayList;

/**
 * Every view registered with this in initViews is handled by the id switch in onClick.
 */
public class GivePresentActivity extends BaseActivity implements
		View.OnClickListener, OnWheelChangedListener {

	public static final int REQUEST_GIVE = 777;
	public static final String CODE_VISIT_URL_KEY = "code_visit_url";
	/**
	 * The only intent extra read in this class; onCreate stores it in bookId, which goes into each
	 * record-list and give request.
	 */
	public static final String BOOK_ID_KEY = "bookId";
	public static final String RES_TYPE_KEY = "resType";
	public static final String ND_ACTION_URL_KEY = "ndAction_url";
	public static final String PRESENT_CALLBACK_KEY = "present_callback";

	/**
	 * Tab indices follow the order of the tabs passed to setTabs in initViews.
	 */
	public static final int TAB_GIFT = 0;
	public static final int TAB_LIST = 1;

	private static final int DEFAULT_TAB = TAB_GIFT;
	/**
	 * Works out to 1, the same index as TAB_LIST; the footer refresh listener passes it to
	 * finishLoading.
	 */
	private static final int LIST_TAB_INDEX = DEFAULT_TAB + 1;

	private TextView presentNameView, presentPriceView, presentInstructView;

	TextView presentHintView;

	private ImageView detailImage, detailExitButton, numListButton;

	EditText sayEdit, presentNumEdit;

	private RelativeLayout toRechargeLayout, toGiveLayout;

	private ScrollView detailScrollView;

	private View wheelPanel, wheelPresentPanel;
	private WheelView presentWheel;
	private ArrayWheelAdapter<String> wheelAdapter;

	private Button completeButton;

	private TabGroup tabGroup;

	private RefreshGroup firstRefreshGroup;
	private View firstPanel;
	private GridView firstGrid;
	/**
	 * Stays true until the grid gets its adapter; after that refreshContent only hands new data to
	 * giftAdapter.
	 */
	private boolean firstLoad = true;

	private RefreshGroup forthRefreshGroup;
	private View forthPanel;
	ListView forthListView;
	LinearLayout listFooterView;
	/**
	 * Same role as firstLoad, for the record list and itemAdapter.
	 */
	boolean forthLoad = true;

	/**
	 * pageIndex starts at 1, goes up by one on each footer pull, and goes back to 1 on a pull-down
	 * or after a successful give.
	 */
	BaseNdData.Pagination pagination;
	/**
	 * Starts at 0 (TAB_GIFT) and is changed only by tabChangeListener; refreshContent draws just
	 * this tab.
	 */
	int currentTab;

	private ImageLoaderApi imageLoader;
	private Bitmap cachedBitmap;

	String bookId;

	protected ViewGroup refreshLayout;
	GiftGridAdapter giftAdapter;
	GiftUserListAdapter itemAdapter;
	/**
	 * Set by showGiftDetail; the give branch of onClick reads its id and default message.
	 */
	ProtocolData.BookGiftInfo selectedGift;

	private TextView titleBackView;

	DataPullRequest netRequester;
	ProtocolData.Response_40018 giftResponse;
	ProtocolData.Response_40021 itemsResponse;
	private FrameLayout detailContainer;

	/**
	 * Records gathered across pages: page 1 replaces the list and later pages append to it.
	 */
	ArrayList<ProtocolData.GiftUserItem> giftList;

	private TextView moneyText;

	private Button rechargeButton;

	private RelativeLayout detailPanel;

	/**
	 * Gift counts offered on the wheel. Wheel position i stands for countOptions[i], and
	 * wheelLabels is indexed the same way.
	 */
	private Integer[] countOptions = { 1, 3, 18, 36, 66, 99 };
	/**
	 * Entries stay null until updateWheelLabels fills one label per count option.
	 */
	private String[] wheelLabels = new String[countOptions.length];
	private final int optionCount = countOptions.length;

	/**
	 * Count and message from the last give tap, as sent by sendGiveRequest.
	 */
	private int giveNum = 1;
	private String giveMsg = "";
	/**
	 * msgWatcher cuts the message field down to this many characters.
	 */
	int msgMaxLength = 140;

	/**
	 * The window feature is requested before setContentView, as Android needs. netRequester and
	 * the views are built before the two first requests, which do nothing while netRequester is
	 * null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.give_present_layout);
		// 未登录时跳转登录页并退出
		if (!SessionManager.isLoggedIn()) {
			startActivity(new Intent(this, UserLoginActivity.class));
			finish();
		} else {

			netRequester = new DataPullRequest();

			imageLoader = DrawableLib.getInstance();

			initViews();

			// The layout built in initViews is attached here and fills panel_meta_detail.
			FrameLayout.LayoutParams detailP = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			detailContainer = (FrameLayout) findViewById(R.id.panel_meta_detail);
			detailContainer.addView(refreshLayout, detailP);

			Bundle b = getIntent().getExtras();
			bookId = b.getString(BOOK_ID_KEY);

			// The record list starts at page 1 with 10 rows per page.
			pagination = new BaseNdData.Pagination();
			pagination.pageIndex = 1;
			pagination.pageSize = 10;

			// Both requests start together; each callback draws only the current tab, so the other
			// tab's data is drawn when the user switches to it.
			requestGiftInfo();

			requestGiveItems();

			initWheel();

			// currentTab already starts at TAB_GIFT, so this only moves the tab bar's own
			// selection.
			if (tabGroup != null) {
				tabGroup.setSelectedTabIndex(DEFAULT_TAB);
			}
		}
	}

	/**
	 * Releases the footer, the requester, the image loader, the bitmap and both adapters before
	 * super.onDestroy.
	 */
	@Override
	protected void onDestroy() {

		// The footer is removed only when it is found as a child at an index above 0; any error
		// from removing it is printed and otherwise ignored.
		if (forthListView != null && listFooterView != null) {
			if (forthListView.indexOfChild(listFooterView) > 0) {
				try {
					forthListView.removeView(listFooterView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				listFooterView = null;
			}
		}

		// Nulling netRequester makes requestGiftInfo and requestGiveItems do nothing from now on.
		if (netRequester != null) {
			netRequester.destroy();
			netRequester = null;
		}

		// Drops the loader's view holders, its cache and any loads not yet done.
		if (imageLoader != null) {
			imageLoader.clearHolders();
			imageLoader.clearCache();
			imageLoader.cancelPending();
			imageLoader = null;
		}

		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}

		if (giftAdapter != null) {
			giftAdapter.release();
		}

		if (itemAdapter != null) {
			itemAdapter.release();
		}

		super.onDestroy();
	}

	/**
	 * Back clears the top layer first: the wheel, then the detail panel, and only then the screen
	 * itself, the same order as in onKeyDown.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.common_back: {
			if (wheelPanel.getVisibility() == View.VISIBLE) {
				hideWheelPanel();
			} else if (detailPanel.getVisibility() == View.VISIBLE) {
				hideGiftDetail();
			} else {
				finish();
			}
		}
			break;
		case R.id.p_detail_exit:
		case R.id.present_detail_panel: {// 屏蔽下方按钮的点击同时，响应退出操作
			// Each hide method checks its own visibility, so calling both is harmless when one
			// panel is already gone.
			hideWheelPanel();
			hideGiftDetail();
		}
			break;
		case R.id.p_num_list: {
			showWheelPanel();
		}
			break;
		case R.id.to_give: {// 赠送
			// numWatcher puts the count field back to "1" when it holds empty, zero-led or
			// unparsable text, so the parse here normally sees a positive integer.
			if (!TextUtils.isEmpty(presentNumEdit.getText().toString()) // 不为空
					&& Integer.valueOf(presentNumEdit.getText().toString()) > 0 // 大于0
			) {
				giveMsg = sayEdit.getText().toString();
				giveMsg = TextUtils.isEmpty(giveMsg) ? selectedGift.msg
						: giveMsg; // 为空时使用礼物默认感想
				giveNum = Integer.valueOf(presentNumEdit.getText().toString());
				// selectedGift is the gift last opened by showGiftDetail.
				sendGiveRequest(bookId, selectedGift.id, giveNum, giveMsg);
			} else {
				ToastUtils.show(R.string.present_num_null);
			}
		}
			break;
		case R.id.to_recharge:
		case R.id.recharge: {// 充值
			// The recharge row in the detail panel and the recharge button in the foot bar both
			// open the browser at the charge URL.
			startActivity(new Intent(this, ShowInfoBrowserActivity.class).putExtra(ShowInfoBrowserActivity.EXTRA_URL,
					UrlConstants.unicomChargeUrl()));
		}
			break;
		case R.id.btn_complete: {// 数量选择完成
			// The wheel position is mapped to a count, and that count is written into the count
			// field.
			int giftCount = getSelectedGiftCount();
			presentNumEdit.setText(String.valueOf(giftCount));
			// The gift is read back from the tag that showGiftDetail set on the hint view.
			ProtocolData.BookGiftInfo giftInfo = (ProtocolData.BookGiftInfo) presentHintView
					.getTag();
			int costPrice = giftInfo.coin;
			// Free gifts left are taken off first; if they cover the whole count, the hint just
			// says free.
			int payCount = giftCount - giftInfo.leftCount;
			String sumText;
			if (payCount <= 0) {
				sumText = getResources().getString(R.string.free);
			} else {
				// Price is paid count times coin, times discount tenths, cut down to an int: count
				// 18, leftCount 3, coin 10, discount 8 gives 15 * 10 * 0.8 = 120; count 3, coin 1,
				// discount 9 gives 2.7, shown as 2.
				int sumMoney = (int) ((float) (payCount * costPrice) * (float) (giftInfo.discount * 0.1));
				// When free gifts remain, the formatted givepresent_free text with leftCount is
				// added after the amount and unit.
				sumText = new StringBuilder()
						.append(sumMoney)
						.append(getResources().getString(R.string.present_yuebi))
						.append(giftInfo.leftCount > 0 ? String.format(
								getResources().getString(
										R.string.givepresent_free),
								giftInfo.leftCount) : "").toString();
			}

			presentHintView.setText(sumText);
			hideWheelPanel();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Back is always consumed here and closes the top layer; all other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wheelPanel.getVisibility() == View.VISIBLE) {
				hideWheelPanel();
			} else if (detailPanel.getVisibility() == View.VISIBLE) {
				hideGiftDetail();
			} else {
				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	final void requestGiftInfo() {
		if (netRequester != null) {
			// The gift list takes no paging or book parameters; its result goes to giftCallback.
			String giftUrl = MetaDetailHelper.getUrl(40018, null);
			netRequester.pullNdData(DataPullRequest.LoadSource.ACT,
					40018, giftUrl,
					ProtocolData.Response_40018.class, null, null, giftCallback, true);
		}
	}

	/**
	 * Both entry points funnel into onPostExecute, where a null Throwable means success.
	 */
	private LoadCallback<ProtocolData.Response_40018> giftCallback = new LoadCallback<ProtocolData.Response_40018>() {

		/** A parsed answer other than 10000 is a failure with the server's message. */
		public void onPulled(int requestCode, ProtocolData.Response_40018 data, DataPullRequest.CacheEntry entry) {
			onPostExecute(data, null, data.resultState == 10000 ? null : new Exception(data.errMsg), null, null);
		}

		// The HTTP status only becomes the exception message; onPostExecute looks only at whether
		// a Throwable is there.
		public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry) {
			onPostExecute(null, null, new Exception(String.valueOf(statusCode)), null, null);
		}

		public void onPostExecute(ProtocolData.Response_40018 resultData,
				String acturalLink, Throwable t, String state, Object obj) {

			if (t == null) {
				// The response is kept so that later tab switches can draw it again.
				giftResponse = resultData;
				// The balance shown is the signed-in user's coins.
				if (SessionManager.getCurrentUser() != null) {
					// The balance is passed as message 4, and the handler writes it into the foot
					// bar.
					handler.sendMessage(handler.obtainMessage(4, SessionManager.getCurrentUser().getChangduCoin()));
				}

				// Ends any pull-down spinner on the gift tab before drawing; the list tab's
				// spinner is left alone.
				stopRefresh(TAB_GIFT);

				refreshContent();
				showEmptyState(TAB_GIFT);
			} else {
				stopRefresh(TAB_GIFT);
				showNetworkError(TAB_GIFT);
			}
			// Runs on success and on failure, so a parent's waiting indicator never stays up after
			// this request.
			hideParentWaiting();
		}
	};

	final void requestGiveItems() {
		if (netRequester != null) {
			// Sends the book id with the page index and page size as pi and ps.
			NetWriter netWriter = new NetWriter();
			netWriter.append("BookId", bookId);
			netWriter.append("pi", pagination.pageIndex);
			netWriter.append("ps", pagination.pageSize);
			String giveitemsUrl = netWriter.url(40021);

			netRequester.pullNdData(DataPullRequest.LoadSource.ACT,
					40021, giveitemsUrl,
					ProtocolData.Response_40021.class, null, null, itemsCallback, true);
		}
	}

	private LoadCallback<ProtocolData.Response_40021> itemsCallback = new LoadCallback<ProtocolData.Response_40021>() {

		/** A parsed answer other than 10000 is a failure with the server's message. */
		public void onPulled(int requestCode, ProtocolData.Response_40021 data, DataPullRequest.CacheEntry entry) {
			onPostExecute(data, null, data.resultState == 10000 ? null : new Exception(data.errMsg), null, null);
		}

		public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry) {
			onPostExecute(null, null, new Exception(String.valueOf(statusCode)), null, null);
		}

		public void onPostExecute(ProtocolData.Response_40021 resultData,
				String acturalLink, Throwable t, String state, Object obj) {

			if (t == null) {
				itemsResponse = resultData;
				// A later page appends to the list already held; page 1, or no list yet, starts a
				// new one. Two full pages of 10 give 20 records, and a response with null items
				// leaves giftList as it was.
				if (pagination.pageIndex > 1 && giftList != null && resultData.items != null) {
					giftList.addAll(resultData.items);
				} else if (resultData.items != null) {
					giftList = new ArrayList<ProtocolData.GiftUserItem>(resultData.items);
				}
				stopRefresh(TAB_LIST);
				// Ends a footer "load more" spinner as well as the header one, since this request
				// serves both gestures.
				finishLoading(TAB_LIST);
				refreshContent();
				showEmptyState(TAB_LIST);
			} else {
				// On failure giftList and itemsResponse keep their earlier values.
				stopRefresh(TAB_LIST);
				showNetworkError(TAB_LIST);
				finishLoading(TAB_LIST);
			}
		}
	};

	private void initViews() {
		// Sets the screen title in the top bar and turns common_back into an icon-only back
		// button.
		View topBar = findViewById(R.id.layout_top);
		((TextView) topBar.findViewById(R.id.name_label))
				.setText(R.string.present_title);

		titleBackView = (TextView) topBar.findViewById(R.id.common_back);
		titleBackView.setVisibility(View.VISIBLE);
		titleBackView.setText("");
		titleBackView.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		titleBackView.setOnClickListener(this);

		// **************************************************
		// 显示部分
		refreshLayout = (ViewGroup) View.inflate(this,
				R.layout.present_refresh_layout, null);

		tabGroup = (TabGroup) refreshLayout.findViewById(R.id.tabGroup);
		// Tab 0 lists gift types and tab 1 lists gift records, matching TAB_GIFT and TAB_LIST.
		tabGroup.setTabs(new TabGroup.Tab(ApplicationInit.baseContext
				.getString(R.string.give_present_type)), new TabGroup.Tab(
				ApplicationInit.baseContext.getString(R.string.give_present_list)));
		tabGroup.setTabDividerResource(R.drawable.title_center_separator, 2);
		tabGroup.setTabTitleColorStateListResource(R.color.title_text_selector);
		tabGroup.setTabBackgroundResource(R.drawable.title_selector);
		tabGroup.setOnTabChangeListener(tabChangeListener);

		// *********************
		// first Tab
		firstPanel = refreshLayout.findViewById(R.id.panel_first);
		// Both panels stay invisible until refreshContent shows the one for the current tab.
		firstPanel.setVisibility(View.INVISIBLE);

		firstGrid = (GridView) refreshLayout.findViewById(R.id.lv_first);
		firstGrid.setSelector(getResources().getDrawable(R.color.transparent));
		firstGrid.setOnItemClickListener(gridItemClickListener);

		firstRefreshGroup = (RefreshGroup) refreshLayout
				.findViewById(R.id.rg_first);
		// The gift tab offers pull-down only; the record tab further down offers both pull-down
		// and pull-up.
		firstRefreshGroup.setMode(RefreshGroup.MODE_HEADER);
		firstRefreshGroup.hideErrorView();

		firstRefreshGroup
				.setOnHeaderViewRefreshListener(new RefreshGroup.OnHeaderViewRefreshListener() {
					public void onHeaderViewRefresh() {
						// A pull-down reloads the whole gift list, as there is no paging for it.
						requestGiftInfo();
					}
				});

		// *********************
		// forth Tab
		forthPanel = refreshLayout.findViewById(R.id.panel_forth);
		forthPanel.setVisibility(View.INVISIBLE);

		forthListView = (ListView) refreshLayout.findViewById(R.id.lv_forth);
		forthListView.setSelector(getResources().getDrawable(
				R.color.transparent));
		forthListView.setDivider(getResources().getDrawable(
				R.color.transparent));
		forthListView.setDividerHeight(0);
		forthListView.setFadingEdgeLength(0);
		forthListView.setCacheColorHint(0);
		forthListView.setFastScrollEnabled(true);
		forthListView.setOnScrollListener(forthScrollListener);
		forthListView.setOnItemClickListener(listItemClickListener);

		forthListView.setFooterDividersEnabled(true);
		listFooterView = (LinearLayout) View.inflate(this,
				R.layout.meta_footer, null);

		forthRefreshGroup = (RefreshGroup) refreshLayout
				.findViewById(R.id.rg_forth);
		forthRefreshGroup.setMode(RefreshGroup.MODE_BOTH);
		forthRefreshGroup.hideErrorView();
		forthRefreshGroup
				.setOnHeaderViewRefreshListener(new RefreshGroup.OnHeaderViewRefreshListener() {
					public void onHeaderViewRefresh() {
						// Going back to page 1 makes itemsCallback replace giftList instead of
						// appending.
						pagination.pageIndex = 1;
						requestGiveItems();
					}
				});

		forthRefreshGroup
				.setOnFooterViewRefreshListener(new RefreshGroup.OnFooterViewRefreshListener() {
					public void onFooterViewRefresh() {
						// The next page is asked for only when the last page had rows; otherwise
						// the footer spinner is ended at once.
						if (itemsResponse != null && itemsResponse.items != null
								&& itemsResponse.items.size() > 0) {
							pagination.pageIndex++;
							requestGiveItems();
						} else {
							finishLoading(LIST_TAB_INDEX);
						}
					}
				});

		// *********************
		// foot bar
		moneyText = (TextView) refreshLayout.findViewById(R.id.money_2);
		rechargeButton = (Button) refreshLayout.findViewById(R.id.recharge);
		rechargeButton.setOnClickListener(this);

		// *****************
		// 详情
		detailPanel = (RelativeLayout) findViewById(R.id.present_detail_panel);
		detailPanel.setOnClickListener(this);
		detailPanel.setVisibility(View.GONE);

		detailScrollView = (ScrollView) findViewById(R.id.scView);

		detailExitButton = (ImageView) findViewById(R.id.p_detail_exit);
		detailExitButton.setOnClickListener(this);

		detailImage = (ImageView) findViewById(R.id.p_detail_img);
		presentNameView = (TextView) findViewById(R.id.present_name);
		presentPriceView = (TextView) findViewById(R.id.present_price);
		presentInstructView = (TextView) findViewById(R.id.present_instruct);
		presentNumEdit = (EditText) findViewById(R.id.present_num);
		// numWatcher keeps the count a positive integer, and focusListener hides the keyboard when
		// focus leaves the field.
		presentNumEdit.addTextChangedListener(numWatcher);
		presentNumEdit.setOnFocusChangeListener(focusListener);
		presentHintView = (TextView) findViewById(R.id.present_hint);
		numListButton = (ImageView) findViewById(R.id.p_num_list);
		numListButton.setOnClickListener(this);
		sayEdit = (EditText) findViewById(R.id.edit_say);
		// msgWatcher holds the message to msgMaxLength characters.
		sayEdit.addTextChangedListener(msgWatcher);
		sayEdit.setOnFocusChangeListener(focusListener);

		toRechargeLayout = (RelativeLayout) findViewById(R.id.to_recharge);
		toRechargeLayout.setOnClickListener(this);
		toGiveLayout = (RelativeLayout) findViewById(R.id.to_give);
		toGiveLayout.setOnClickListener(this);

		// ***************
		// Wheel
		wheelPanel = findViewById(R.id.wheel_present_panel);
		wheelPresentPanel = wheelPanel.findViewById(R.id.presentWheelPanel);
		presentWheel = (WheelView) wheelPanel.findViewById(R.id.present_wheel);

		completeButton = (Button) wheelPanel.findViewById(R.id.btn_complete);
		completeButton.setOnClickListener(this);
	}

	final void refreshContent() {
		// Also clears a parent's waiting indicator, so it goes away after either request.
		hideParentWaiting();

		// Guards calls made before initViews has found the panels.
		if (null == firstPanel || null == forthPanel) {
			return;
		}

		// Both panels are hidden first so that only the current tab's panel ends up visible.
		firstPanel.setVisibility(View.INVISIBLE);
		forthPanel.setVisibility(View.INVISIBLE);

		switch (currentTab) {
		case TAB_GIFT:

			firstPanel.setVisibility(View.VISIBLE);

			if (giftResponse != null && giftResponse.gifts != null
					&& giftResponse.gifts.size() > 0) {

				// The first non-empty result creates the adapter and attaches it; later results
				// only swap the data.
				if (firstLoad) {
					firstGrid.setVisibility(View.VISIBLE);

					giftAdapter = new GiftGridAdapter(
							GivePresentActivity.this, imageLoader);
					giftAdapter.setData(giftResponse.gifts);

					giftAdapter.notifyDataSetChanged();
					firstGrid.setAdapter(giftAdapter);
					firstLoad = false;
				} else {
					giftAdapter.setData(giftResponse.gifts);
					giftAdapter.notifyDataSetChanged();
				}

				firstRefreshGroup.hideErrorView();
			} else {
				showEmptyState(TAB_GIFT);
			}
			break;
		case TAB_LIST:

			forthPanel.setVisibility(View.VISIBLE);

			if (itemsResponse != null && itemsResponse.items != null
					&& itemsResponse.items.size() > 0) {

				// The first attach uses the latest page's items; later updates use the gathered
				// giftList.
				if (forthLoad) {
					forthListView.setVisibility(View.VISIBLE);
					itemAdapter = new GiftUserListAdapter(
							GivePresentActivity.this, imageLoader);
					itemAdapter.setData(itemsResponse.items);

					itemAdapter.notifyDataSetChanged();
					forthListView.setAdapter(itemAdapter);
					forthLoad = false;
				} else {
					itemAdapter.setData(giftList);
					itemAdapter.notifyDataSetChanged();
				}

				forthRefreshGroup.hideErrorView();
			} else {
				showEmptyState(TAB_LIST);
			}
			break;
		}
	}

	/**
	 * Only acts when this activity sits inside a parent BaseActivity, as getParent is null
	 * otherwise.
	 */
	protected void showParentWaiting() {
		Activity pA = getParent();
		if (pA != null && pA instanceof BaseActivity) {
			((BaseActivity) pA).showWaiting(false, 1);
		}
	}

	protected void hideParentWaiting() {
		Activity pA = getParent();
		if (pA != null && pA instanceof BaseActivity) {
			((BaseActivity) pA).hideWaiting();
		}
	}

	/**
	 * After a tab switch, ends pull-down spinners left running on tabs that are no longer shown.
	 */
	private void stopOtherRefresh() {

		if (firstRefreshGroup != null && firstRefreshGroup.isHeaderViewRefresh()
				&& currentTab != TAB_GIFT) {
			firstRefreshGroup.doHeaderViewRefreshComplete();
		}

		if (forthRefreshGroup != null && forthRefreshGroup.isHeaderViewRefresh()
				&& currentTab != TAB_LIST) {
			forthRefreshGroup.doHeaderViewRefreshComplete();
		}
	}

	/**
	 * Ends only the header (pull-down) spinner of the given tab.
	 */
	final void stopRefresh(int tabIndex) {
		switch (tabIndex) {
		case TAB_GIFT:
			if (firstRefreshGroup != null && firstRefreshGroup.isHeaderViewRefresh()) {
				firstRefreshGroup.doHeaderViewRefreshComplete();
			}
			break;
		case TAB_LIST:
			if (forthRefreshGroup != null && forthRefreshGroup.isHeaderViewRefresh()) {
				forthRefreshGroup.doHeaderViewRefreshComplete();
			}
			break;
		}
	}

	/**
	 * Ends only the footer (pull-up) spinner of the given tab.
	 */
	private void finishLoading(int tabIndex) {
		switch (tabIndex) {
		case TAB_GIFT:
			if (firstRefreshGroup != null && firstRefreshGroup.isFooterViewRefresh()) {
				firstRefreshGroup.doFooterViewRefreshComplete();
			}
			break;

		case TAB_LIST:
			if (forthRefreshGroup != null && forthRefreshGroup.isFooterViewRefresh()) {
				forthRefreshGroup.doFooterViewRefreshComplete();
			}
			break;

		}

	}

	/**
	 * The gift tab shows its "no gift" message only when there is no response yet or the gift list
	 * is non-null and empty; a response whose list is null leaves the view untouched.
	 */
	final void showEmptyState(int tabIndex) {
		switch (tabIndex) {
		case TAB_GIFT:
			if (giftResponse != null
					&& (giftResponse.gifts == null || giftResponse.gifts.size() > 0)) {
				return;
			}

			if (firstGrid != null) {
				firstGrid.setVisibility(View.GONE);
			}

			if (firstRefreshGroup != null) {
				firstRefreshGroup.setErrorMessage(getString(R.string.present_no_gift));
				firstRefreshGroup.showErrorView();
			}
			break;
		case TAB_LIST:
			// The record tab also returns early past page 1, so an empty later page keeps the rows
			// already shown.
			if (itemsResponse != null
					&& (itemsResponse.items == null || itemsResponse.items.size() > 0 || pagination.pageIndex > 1)) {
				return;
			}

			if (forthListView != null) {
				forthListView.setVisibility(View.GONE);
			}

			if (forthRefreshGroup != null) {
				forthRefreshGroup.setErrorMessage(getString(R.string.present_no_gift_ban));
				forthRefreshGroup.showErrorView();
			}
			break;
		}
	}

	/**
	 * The grid or list is hidden behind the network error only when there is nothing to show; the
	 * toast appears on every failure.
	 */
	final void showNetworkError(int tabIndex) {
		switch (tabIndex) {
		case TAB_GIFT:
			if (giftResponse == null || (giftResponse.gifts != null && giftResponse.gifts
					.size() <= 0)) {

				if (firstGrid != null) {
					firstGrid.setVisibility(View.GONE);
				}

				if (firstRefreshGroup != null) {
					firstRefreshGroup.showNetworkError();
					firstRefreshGroup.showErrorView();
				}
			}
			ToastUtils.show(R.string.meta_network_error);
			break;
		case TAB_LIST:
			// A failed later page keeps the earlier records, since itemsResponse is still set.
			if (itemsResponse == null) {

				if (forthListView != null) {
					forthListView.setVisibility(View.GONE);
				}

				if (forthRefreshGroup != null) {
					forthRefreshGroup.showNetworkError();
					forthRefreshGroup.showErrorView();
				}
			}
			ToastUtils.show(R.string.meta_network_error);
			break;
		}
	}

	/**
	 * Only forwards to the superclass; no request code is handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fills the panel only when it is hidden, so a second tap while it is open changes nothing.
	 * The caller has already checked position against the gift list.
	 */
	final void showGiftDetail(int position) {
		if (detailPanel != null && detailPanel.getVisibility() == View.GONE) {
			detailPanel.setVisibility(View.VISIBLE);
			detailScrollView.setVisibility(View.VISIBLE);

			selectedGift = giftResponse.gifts.get(position);
			// The tag carries the gift to the btn_complete branch of onClick.
			presentHintView.setTag(selectedGift);
			loadImage(detailImage, selectedGift.imgSrc);
			presentNameView.setText(selectedGift.name);
			presentPriceView.setText(String.valueOf(selectedGift.coin));
			sayEdit.setHint(selectedGift.msg);
			presentInstructView.setText(new StringBuilder().append(
					getResources().getString(R.string.present_instruction)).append(
					selectedGift.desc).toString());
			// Rebuilds the wheel labels for this gift and moves the wheel back to position 0,
			// count 1, which matches the field reset below.
			updateWheelLabels(selectedGift.coin, giftResponse.sendGiftBase, selectedGift.noTicket);

			presentNumEdit.setText("1");
			int giftCount = 1;
			int costPrice = selectedGift.coin;
			// Same pricing as in onClick for a count of 1, so any leftCount of 1 or more shows
			// free.
			int payCount = giftCount - selectedGift.leftCount;
			String sumText;
			if (payCount <= 0) {
				sumText = getResources().getString(R.string.free);
			} else {
				int sumMoney = (int) ((float) (costPrice * payCount) * (float) (selectedGift.discount * 0.1));
				sumText = new StringBuilder()
						.append(sumMoney)
						.append(getResources().getString(R.string.present_yuebi))
						.append(selectedGift.leftCount > 0 ? String.format(
								getResources().getString(
										R.string.givepresent_free),
								selectedGift.leftCount) : "").toString();
			}

			presentHintView.setText(sumText);
			// An empty message lets the gift's default message show as the hint, and the give
			// branch sends that default.
			sayEdit.setText("");
		}
	}

	final void hideGiftDetail() {

		if (detailPanel != null && detailPanel.getVisibility() == View.VISIBLE) {
			detailPanel.setVisibility(View.GONE);
			detailScrollView.setVisibility(View.GONE);
			// Clears the image so the next gift does not briefly show this one.
			detailImage.setImageBitmap(null);

			DisplayUtil.hideSoftInput(this);
		}
	}

	private void showWheelPanel() {
		// The keyboard is hidden before the wheel slides in so it does not cover the wheel.
		DisplayUtil.hideSoftInput(this);

		if (wheelPanel != null && wheelPanel.getVisibility() == View.GONE) {
			wheelPanel.setVisibility(View.VISIBLE);

			Animation showAnim = AnimationUtils.loadAnimation(this,
					R.anim.show_anim);
			// The inner panel gets a 300 ms show animation each time the wheel opens.
			showAnim.setDuration(300);
			wheelPresentPanel.startAnimation(showAnim);
		}
	}

	final void hideWheelPanel() {
		if (wheelPanel != null && wheelPanel.getVisibility() == View.VISIBLE) {
			// The panel is set to GONE before the hide animation is started on its inner panel.
			wheelPanel.setVisibility(View.GONE);

			Animation hideAnim = AnimationUtils.loadAnimation(this,
					R.anim.hide_anim);
			hideAnim.setDuration(300);
			wheelPresentPanel.startAnimation(hideAnim);

			DisplayUtil.hideSoftInput(this);
		}
	}

	private void initWheel() {
		// The first adapter shows wheelLabels before any gift is opened; updateWheelLabels later
		// puts in a new adapter.
		presentWheel.setVisibleItems(7);
		presentWheel.setViewAdapter(new ArrayWheelAdapter<String>(
				this, wheelLabels));
		presentWheel.setCurrentItem(0);
		presentWheel.addChangingListener(this);
		presentWheel.setWheelForeground(R.drawable.present_wheel_bg);
	}

	/**
	 * Each label is the count plus a unit. When promotNum is positive, noTicket is false and num
	 * is above zero, present_num2, num and ")" are added. num uses integer division: coin 10 and
	 * promotNum 100 give 18*10/100 = 1 for 18, but 3*10/100 = 0 for 3, which gets the plain label.
	 * A promotNum of 0 or less skips the division.
	 */
	private void updateWheelLabels(int coin, int promotNum, boolean noTicket) {
		for (int i = 0; i < countOptions.length; i++) {
			int num = 0;
			if (promotNum > 0) {
				num = countOptions[i] * coin / promotNum;
				if (noTicket) {
					wheelLabels[i] = new StringBuilder().append(countOptions[i]).append("").append(getResources().getString(R.string.present_num)).toString();
				} else if (num > 0) {
					wheelLabels[i] = new StringBuilder().append(countOptions[i]).append("").append(getResources().getString(R.string.present_num2))
							.append(String.valueOf(num)).append(")").toString();
				} else {
					wheelLabels[i] = new StringBuilder().append(countOptions[i]).append("").append(getResources().getString(R.string.present_num)).toString();
				}
			} else {
				wheelLabels[i] = new StringBuilder().append(countOptions[i]).append("").append(getResources().getString(R.string.present_num)).toString();
			}
		}
		// A new adapter is needed because the labels changed; the wheel goes back to the first
		// option.
		wheelAdapter = new ArrayWheelAdapter<String>(this, wheelLabels);
		presentWheel.setViewAdapter(wheelAdapter);
		presentWheel.setCurrentItem(0);
	}

	/**
	 * Wheel moves are not tracked; getSelectedGiftCount reads the position when btn_complete is
	 * tapped.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	}

	public void loadImage(final ImageView img, String url) {
		if (img == null || imageLoader == null) {
			return;
		}

		// The placeholder is shown until the loader puts in the image from url.
		img.setImageResource(R.drawable.present_ticket);
		imageLoader.loadImage(url, img);
	}

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		public void onFocusChange(View v, boolean hasFocus) {
			// Shared by both edit fields: losing focus hides the keyboard.
			if (!hasFocus) {
				DisplayUtil.hideSoftInput(GivePresentActivity.this);
			}
		}
	};

	private int getSelectedGiftCount() {
		// Wheel position i gives countOptions[i], so position 2 means 18; with no wheel the count
		// is 0.
		return presentWheel != null ? countOptions[presentWheel.getCurrentItem()] : 0;
	}

	final void setMoneyText(int money) {
		if (moneyText != null) {
			moneyText.setText(String.valueOf(money));
		}
	}

	/**
	 * Sends the give with book, gift, count and message; the outcome is reported through
	 * hideGiftDetail, new requests or handler toasts.
	 */
	private void sendGiveRequest(String bookId, int giftId, int num, String msg) {
		NetWriter netWriter = new NetWriter();
		netWriter.append("BookId", bookId);
		netWriter.append("GiftId", giftId);
		netWriter.append("Num", num);
		netWriter.append("Msg", msg);
		String sendGiveUrl = netWriter.url(40019);
		// An exception while starting the request, such as netRequester already nulled in
		// onDestroy, ends in the same error toast as a failed give.
		try {
			netRequester.pullNdData(DataPullRequest.LoadSource.ACT,
					40019,
					sendGiveUrl.toString(),
					ProtocolData.Response_40006.class, null, null,
					new LoadCallback<ProtocolData.Response_40006>() {

						/** A parsed answer other than 10000 is a failure with the server's message. */
						public void onPulled(int requestCode, ProtocolData.Response_40006 data, DataPullRequest.CacheEntry entry) {
							onPostExecute(data, null, data.resultState == 10000 ? null : new Exception(data.errMsg), null, null);
						}

						public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry) {
							onPostExecute(null, null, new Exception(String.valueOf(statusCode)), null, null);
						}
						public void onPostExecute(ProtocolData.Response_40006 ndData,
								String url, Throwable e, String state,
								Object object) {
							hideParentWaiting();
							// On success the panel closes, the gift list is reloaded, and the
							// record list goes back to page 1.
							if (ndData != null && e == null) {
								hideGiftDetail();
								requestGiftInfo();
								// The records show the gift just sent.
								pagination.pageIndex = 1;
								requestGiveItems();
							} else if (ndData != null && ndData.resultState == 10011 && handler != null) {
								handler.sendEmptyMessage(0);
							} else if (handler != null) {
								handler.sendEmptyMessage(1);
							}
						}
					}, true);
		} catch (Exception e) {
			if (handler != null) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Opens the detail only for a position inside the current gift list.
			if (giftResponse != null && giftResponse.gifts != null && giftResponse.gifts.size() > position) {
				showGiftDetail(position);
			}
		}
	};

	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		// Tapping a record does nothing.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};

	/**
	 * Removes the footer only when it is found, then ends the current tab's footer spinner either
	 * way.
	 */
	protected void removeFooter(ListView listView, View footer) {
		if (hasFooter(listView, footer))
			listView.removeFooterView(footer);
		finishLoading(currentTab);
	}

	/**
	 * Returns false for a null list or footer; otherwise looks the footer up among the list's
	 * child views.
	 */
	protected boolean hasFooter(ListView listView, View footer) {
		if (null == listView || null == footer) {
			return false;
		}

		int index = listView.indexOfChild(footer);
		return index > -1;

	}

	private TextWatcher numWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			String numStr = presentNumEdit.getText().toString();
			// Empty text, text with a leading zero ("0", "05") or text that does not parse as an
			// int is set back to "1". Setting "1" runs this watcher again, and "1" passes, so it
			// stops there.
			if (!TextUtils.isEmpty(numStr) && !numStr.startsWith("0")) {
				Integer numValue;
				try {
					numValue = Integer.valueOf(numStr);
				} catch (NumberFormatException e) {
					numValue = 0;
				}
				if (numValue <= 0) {
					presentNumEdit.setText("1");
				}
			} else {
				presentNumEdit.setText("1");
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	private TextWatcher msgWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			// Cuts off everything past msgMaxLength; the delete runs the watcher once more at
			// exactly that length and stops.
			if (s.length() > msgMaxLength) {
				s.delete(msgMaxLength, s.length());
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	private TabGroup.OnTabChangeListener tabChangeListener = new TabGroup.OnTabChangeListener() {
		public void onTabChanged(TabGroup.Tab tab, int index) {
			// Choosing the tab already shown does nothing.
			if (currentTab == index) {
				return;
			}

			// currentTab is updated before stopOtherRefresh so that spinners of the tab just left
			// are the ones ended.
			currentTab = index;

			stopOtherRefresh();
			refreshContent();
			showEmptyState(index);
		}
	};

	/**
	 * Scroll events on the record list do nothing.
	 */
	private AbsListView.OnScrollListener forthScrollListener = new AbsListView.OnScrollListener() {

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	};

	/**
	 * Runs on the main looper, so callbacks can post here to change views. Message 0 shows the
	 * no-money toast, 1 shows the give-error toast, and 4 carries the balance as an Integer in
	 * obj.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtils.show(R.string.present_no_money);
				break;
			case 1:
				ToastUtils.show(R.string.present_give_error);
				break;
			case 4:
				int money = ((Integer) msg.obj).intValue();
				setMoneyText(money);
				break;
			}
		}
	};
}
