/*
 * Shows a book's detail page in a StyleLayout and drives a bottom bar of three tabs and a read
 * button from the page's data. loadBookFromIntent builds the detail URL from the intent's book id
 * and resource type. loadStyleLayout creates the layout and its loaders once, then loads that URL.
 * When the page arrives, pageListener keeps the bottom menu's first three items as tabs, picks the
 * read item and relabels the tabs; until then hasTabs is false and those controls do nothing.
 * onDestroy releases everything loadStyleLayout built.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.common.ActivityHelper;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.DrawableLib;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.home.Changdu;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.ActivityPanel;
import com.tormelin.util.DisplayUtil;
import com.tormelin.zone.ndaction.ActionExecutor;
import com.tormelin.zone.ndaction.NdActionHandler;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.style.BaseStyleActivity;
import com.tormelin.zone.style.StyleDrawableObserver;
import com.tormelin.zone.search.SearchUtils;
import com.tormelin.zone.style.StyleUrlResolver;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.SuperStyleView;
import com.fuchun.reader.R;

public class SidebarActivity extends BaseStyleActivity {
    /**
     * 书籍的Id
     */
    public static final String BOOK_ID_EXTRA = "bookID";

    /**
     * 书籍的名称
     */
    public static final String BOOK_NAME_EXTRA = "bookName";

    /**
     * 资源类型
     */
    public static final String RES_TYPE_EXTRA = "resType";

    /**
     * 路径
     */
    public static final String PATH_EXTRA = "path";

    /**
     * 章节
     */
    public static final String CHAPTERS_EXTRA = "chapters";

    /**
     * 简介
     */
    public static final String SUMMARY_EXTRA = "summary";

    /**
     * Container the StyleLayout is added to. If the layout has no R.id.container, loadStyleLayout
     * loads nothing.
     */
    private ViewGroup styleContainer;

    private ImageButton backButton;
    private ImageButton shareButton;
    private ImageButton searchButton;

    /**
     * One listener for all buttons. Search opens the search screen. Tabs 1 to 3 run their item's
     * action. The open-read area and the read button both use the read item's URL and switch on
     * readMode.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Back and search are tested before the hasTabs guard, so they work before the page
            // loads. The tab and read branches after the guard need the items set in onPageLoaded.
            if (v == backButton) {
                exitBottomTabs();
                finish();
            } else if (v == searchButton) {
                SearchUtils.startSearch(SidebarActivity.this, null);
            } else if (!hasTabs) {
                // Until the page has loaded its bottom menu, the tabs and the read button have no action.
                return;
            } else if(v == tabLayoutFirst) {
                String url = styleItemA.actionUrl;
                handleTabAction(url, 1);
            } else if(v == tabLayoutSecond) {
                String url = styleItemB.actionUrl;
                handleTabAction(url, 2);
            } else if(v == tabLayoutThird) {
                String url = styleItemC.actionUrl;
                handleTabAction(url, 3);
            } else if(v == openReadLayout) {
                // readMode is set before the action runs, so isReadMode already reports true while
                // the action is handled. Only setReadMode sets it back to false.
                readMode = true;
                // The read item's action runs directly, as for the read button.
                styleLayout.executeAction(readItem.actionUrl, false);
            } else if(v == readButton) {
                readMode = true;
                styleLayout.executeAction(readItem.actionUrl, false);
            }
        }
    };

    private TextView styleTitle;


    private DataPullRequest dataPullover;
    private ImageLoaderApi drawablePullover;
    private StyleDrawableObserver styleDrawableObserver;
    private ActivityPanel activityResultHandler;

    private StyleUrlResolver styleViewBuilder;
    StyleLayout styleLayout;

    ViewGroup rootLayout;

    boolean exitPending = false;
    long lastActionTime = 0;
    /**
     * True only while the last loaded page had a bottom menu of three or more items; it is
     * recomputed on each page load.
     */
    boolean hasTabs = false;

    ProtocolData.PortalItem_BaseStyle styleItemA;
    ProtocolData.PortalItem_BaseStyle styleItemB;
    ProtocolData.PortalItem_BaseStyle styleItemC;
    ProtocolData.PortalItem_Style19 tabStyle;
    /** The bottom menu's item that opens the book. */
    ProtocolData.PortalItem_BaseStyle readItem;

    private ImageView tabIconFirst;
    private ImageView tabIconSecond;
    private ImageView tabIconThird;

    private TextView tabTextFirst;
    private TextView tabTextSecond;
    private TextView tabTextThird;

    private RelativeLayout tabLayoutFirst;
    private RelativeLayout tabLayoutSecond;
    private RelativeLayout tabLayoutThird;

    private LinearLayout openReadLayout;

    private Button readButton;

    /**
     * Count for the comment tab. It is taken from the page's newCount only while it is still 0,
     * and incrementNewCount raises it.
     */
    private int newCommentCount = 0;

    private boolean readMode = false;

    /**
     * The intent's book id with every "&id=" removed. It is used for the cache lookup in onResume
     * and passed to GivePresentActivity.
     */
    private String bookId = null;

    private Context parentContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sidebar);
        // initToolbar and initTabViews must run before loadBookFromIntent, which adds the layout
        // to styleContainer and shows the bottom bar.
        initContext();
        initToolbar();
        initTabViews();
        loadBookFromIntent();
        ActivityHelper.onCreated(this);
    }


    /**
     * Takes the parent activity when this one is embedded in one, otherwise mContext.
     */
    private void initContext() {
        //没有parent则取mContext,有则取parent
        parentContext = null == getParent() ? mContext : getParent();
    }

    /**
     * A fling exit restores the main tab bar before finishing, as back does.
     */
    @Override
    public boolean onFlingExitExcute() {
        exitBottomTabs();
        finish();
        return true;
    }

    private void initToolbar() {
        styleContainer = (ViewGroup) findViewById(R.id.container);
        rootLayout = (ViewGroup) findViewById(R.id.root_view_id);
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(clickListener);
        styleTitle = (TextView) findViewById(R.id.style_title);

        shareButton = (ImageButton) findViewById(R.id.share);
        searchButton = (ImageButton) findViewById(R.id.search);

        shareButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener( clickListener );
    }

    /**
     * Only action ids 30001, 40006 and 40019 (the gift screen) are run. Any other URL does nothing. A null URL
     * throws, because contains is called on it.
     */
    private void handleTabAction(String actionUrl, int tabIndex) {
        // The checks run in this order, so a URL containing several of these ids takes the first
        // match. 30001 and 40006 both go through ActionExecutor with tabActionCallback, which
        // shows the waiting indicator and any message.
        if (actionUrl.contains("actionid=30001")) {
            TextView tabText = null;
            ImageView tabIcon = null;
            if (tabIndex == 1) {
                tabText = (TextView) findViewById(R.id.tab_text1);
                tabIcon = (ImageView) findViewById(R.id.tab_img1);
            } else if (tabIndex == 2) {
                tabText = (TextView) findViewById(R.id.tab_text2);
                tabIcon = (ImageView) findViewById(R.id.tab_img2);
            } else if (tabIndex == 3) {
                tabText = (TextView) findViewById(R.id.tab_text3);
                tabIcon = (ImageView) findViewById(R.id.tab_img3);
            }

            ActionExecutor.executeAction(this, actionUrl, "", null, tabActionCallback);
        } else if (actionUrl.contains("actionid=40006")) {
            ActionExecutor.executeAction(this, actionUrl, "", null, tabActionCallback);
        } else if (actionUrl.contains("actionid=40019")) {
            // A gift is chosen and sent on the gift screen.
            startActivityForResult(new Intent(this, GivePresentActivity.class).putExtra(GivePresentActivity.BOOK_ID_KEY, bookId),
                    GivePresentActivity.REQUEST_GIVE);
        }

    }

    /**
     * Style views ask this activity for an NdActionHandler and get the null that
     * getNdActionHandler returns.
     */
    private SuperStyleView.OnStyleClickListener styleClickListener = new SuperStyleView.OnStyleClickListener() {
        public NdActionHandler getNdActionHandler() {
            return SidebarActivity.this.getNdActionHandler();
        }
    };

    /**
     * Only item clicks that open the book are acted on: action id ACTION_ID_40502, a URL
     * containing "ndaction:readbook", or a BookItem. Anything else, including an item with no URL,
     * is ignored.
     */
    private StyleLayout.StyleLayoutListener styleLayoutListener = new StyleLayout.StyleLayoutListener() {
        @Override
        public void onClickEvent(ProtocolData.BaseItem item, View view) {
            if (null == item || TextUtils.isEmpty(item.actionUrl)) {
                return;
            }
            //点击进入阅读
            if (item.actionId == ProtocolData.BaseItem.ACTION_ID_40502
                    || item.actionUrl.contains("ndaction:readbook")
                    || item instanceof ProtocolData.BookItem) {
                readMode = true;
                styleLayout.executeAction(item.actionUrl, false);
            }
        }

        @Override
        public void onTemplateTransfered(int resType, String code, String pathOfRes, String encodingOfLocalT) {

        }
    };

    /**
     * The page's bottom menu gives the tabs (its first three items) and the read action (its item
     * that reads the book, else the third); the page's actions run here.
     */
    private StyleLayout.OnActionListener pageListener = new StyleLayout.OnActionListener() {
        @Override
        public void onPageLoaded(ProtocolData.Response_9002 page) {
            setTitleText(page.title);
            tabStyle = page.bottomMenu;
            // With no menu or fewer than three items, hasTabs is false and the tab fields keep
            // their earlier values, so the tabs stay inert.
            hasTabs = tabStyle != null && tabStyle.items != null && tabStyle.items.size() >= 3;
            if (hasTabs) {
                styleItemA = tabStyle.items.get(0);
                styleItemB = tabStyle.items.get(1);
                styleItemC = tabStyle.items.get(2);
                // The third item is the fallback read item. The loop does not stop at a match, so
                // the last item whose URL contains "readbyte" or "readbook" wins. Items for a
                // comment, a reward and a readbook action give the third; a fourth readbyte item
                // would replace it.
                readItem = styleItemC;
                for (ProtocolData.PortalItem_BaseStyle item : tabStyle.items) {
                    if (item.actionUrl != null && (item.actionUrl.contains("readbyte") || item.actionUrl.contains("readbook"))) {
                        readItem = item;
                    }
                }
                // The tabs are relabelled here and again in onResume.
                updateBottomTabs(tabStyle, true, false);
            }
        }

        @Override
        public void onAction(String url, Bundle extras) {
            // Page actions are resolved by StyleUrlResolver and then run through the shared
            // ActionExecutor.
            ActionExecutor.getInstance(SidebarActivity.this).execute(StyleUrlResolver.resolveUrl(url), true);
        }
    };

    /**
     * Always null here.
     */
    public NdActionHandler getNdActionHandler() {
        return null;
    }

    public StyleLayout getStyleLayout() {
        return styleLayout;
    }


    private void loadBookFromIntent() {
        // Two copies of the id are kept: the stripped bookId and the raw bookID, which still
        // builds the detail URL. For an extra of "&id=123", bookId is "123" while
        // DisplayUtil.getBookDetailUrl receives "&id=123".
        String bookID = getIntent().getStringExtra(BOOK_ID_EXTRA);
        bookId = bookID;
        if (!TextUtils.isEmpty(bookId)) {
            bookId = bookId.replace("&id=","");
        }
        if (!TextUtils.isEmpty(bookID)) {
            String bookName = getIntent().getStringExtra(BOOK_NAME_EXTRA);
            // Without the resource-type extra, 5 is used.
            int resType = getIntent().getIntExtra(RES_TYPE_EXTRA, 5);
            loadStyleLayout(bookID, bookName, resType);
        } else {
            String path = getIntent().getStringExtra(PATH_EXTRA);
            String chapters = getIntent().getStringExtra(CHAPTERS_EXTRA);
            String summary = getIntent().getStringExtra(SUMMARY_EXTRA);
        }
        // Hides the main tab bar and shows this screen's bottom bar before any page has loaded;
        // exitBottomTabs and hideBottomTab undo this.
        Changdu.setTabVisibility(this, View.GONE);/*隐藏tab栏*/
        RelativeLayout bottomTab = ((RelativeLayout) findViewById(R.id.detail_bottom_tab));
        bottomTab.setVisibility( View.VISIBLE );
    }

    private void loadStyleLayout(String bookID, String bookName, int resType) {
        if (styleContainer != null) {
            // The layout and its loaders are created only on the first call; later calls only load
            // a new URL into the same layout. StyleUrlResolver.init runs before the layout that
            // uses the resolver is built.
            if (styleLayout == null) {
                styleViewBuilder = new StyleUrlResolver();
                dataPullover = new DataPullRequest();
                drawablePullover = DrawableLib.getInstance();
                styleDrawableObserver = StyleDrawableObserver.getInstance();

                StyleUrlResolver.init(dataPullover, false, null);
                styleLayout = new StyleLayout(this);
                styleLayout.setStyleViewBuilder(styleViewBuilder);
                styleLayout.setStyleLayoutListener(styleLayoutListener);

                styleLayout.setDataPullover(dataPullover);
                styleLayout.setDrawablePullover(drawablePullover);
                styleLayout.setStyleDrawableObserver(styleDrawableObserver);
                styleLayout.setOnStyleClickListener(styleClickListener);

                styleLayout.setModelCode(1);
                styleLayout.setOnActionListener(pageListener);

                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                styleContainer.addView(styleLayout, lp);
            }

            String url = DisplayUtil.getBookDetailUrl(resType, bookID);

            styleLayout.loadUrl(url, false);
        }
    }

    // 处理弹出窗口的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result goes to the base class when there is no activityResultHandler or when that
        // handler returns false for it.
        if (activityResultHandler == null
                || !activityResultHandler.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Display and style refreshes are forwarded to the layout only while it exists. After
     * onDestroy it is null, and they stop at the base class.
     */
    @Override
    public void refreshDisplay(boolean screenPortrait, boolean force) {
        super.refreshDisplay(screenPortrait, force);

        if (styleLayout != null) {
            styleLayout.refreshDisplay(screenPortrait, force);
        }
    }

    @Override
    public void refreshStyle() {
        super.refreshStyle();
        if (styleLayout != null) {
            styleLayout.refreshStyle();
        }
    }

    @Override
    protected void onResume() {
        if (hasTabs) {
            updateBottomTabs(tabStyle, true, false);
        }
        // When the stripped book id is found in the local cache, the read button shows the
        // btn_yes_download_continue text instead of its layout label. The tab refresh above runs
        // before super.onResume.
        if (bookId != null && CacheFactory.getInstance().findBooks(bookId) != null && readButton != null) {
            readButton.setText(getResources().getString(R.string.btn_yes_download_continue));
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Releases in turn what loadStyleLayout created and nulls each field, so the null checks
     * elsewhere skip them. Fields that were never created are skipped here too.
     */
    @Override
    protected void onDestroy() {
        if (activityResultHandler != null) {
            activityResultHandler.onStop();
            activityResultHandler = null;
        }
        if (styleLayout != null) {
            styleLayout.destroy();
            styleLayout = null;
        }
        if (styleViewBuilder != null) {
            styleViewBuilder.destroy();
            styleViewBuilder = null;
        }

        if (dataPullover != null) {
            dataPullover.destroy();
            dataPullover = null;
        }

        if (drawablePullover != null) {
            drawablePullover.clearHolders();
            drawablePullover.clearCache();
            drawablePullover.cancelPending();
            drawablePullover = null;
        }
        if (styleDrawableObserver != null) {
            styleDrawableObserver.release();
            styleDrawableObserver = null;
        }

        super.onDestroy();
    }

    /**
     * activityResultHandler.onDestroy runs after super.finish here, while its onStop runs in
     * onDestroy.
     */
    @Override
    public void finish() {
        super.finish();
        if (activityResultHandler != null) {
            activityResultHandler.onDestroy();
        }
    }

    @Override
    protected void enterAnimation() {
        super.enterAnimation();
    }

    @Override
    protected void exitAnimation() {
        super.exitAnimation();
    }

    /**
     * Shows the waiting indicator for the length of an action and hides it at the end; the message
     * is not shown here.
     */
    private ReaduserdoNdAction.ActionCallback ndActionCallback = new ReaduserdoNdAction.ActionCallback() {

        public void onBeginAction() {
            showWaiting(false, 0, true);
        }


        public void onEndAction(String message, int messageType) {
            hideWaiting();
        }

    };

    // The tabs' actions show the server's word (请先登录, 打赏成功), as the store page's tabs do.
    private ReaduserdoNdAction.ActionCallback tabActionCallback = new ReaduserdoNdAction.ActionCallback() {

        public void onBeginAction() {
            ndActionCallback.onBeginAction();
        }

        // The waiting indicator is hidden first, then a non-empty message from the action is shown
        // as a toast.
        public void onEndAction(String message, int messageType) {
            ndActionCallback.onEndAction(message, messageType);
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.show(message);
            }
        }

    };

    //设置标题
    private void setTitleText(String title) {
        if (this.styleTitle != null) {
            this.styleTitle.setText(title);
        }
    }

    /**
     * Back hides the waiting indicator, clears exitPending, restores the main tab bar and
     * finishes, and is always consumed. Other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                hideWaiting();
                exitPending = false;
                exitBottomTabs();
                finish();
                ret = true;
                break;
        }
        if (ret) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public boolean isExitPending() {
        return this.exitPending;
    }

    public long getLastActionTime() {
        return this.lastActionTime;
    }

    /**
     * Both branches do the same thing: the main tab bar comes back and the detail bar is hidden,
     * whether or not the page had tabs.
     */
    final void exitBottomTabs() {
        if (hasTabs) {
            Changdu.setTabVisibility(this, View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.detail_bottom_tab)).setVisibility(View.GONE);
        } else {
            hideBottomTab();
        }
    }
    final void hideBottomTab(){
        Changdu.setTabVisibility(this, View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.detail_bottom_tab)).setVisibility(View.GONE);
    }

    /**
     * With visible true, this hides the main tab bar, shows the detail bar and labels the first
     * three tabs from their items' action ids. With visible false it restores the main tab bar.
     * Nothing happens while hasTabs is false.
     */
    private void updateBottomTabs(ProtocolData.PortalItem_Style19 tabs, boolean visible, boolean setTabVisibility) {
        if (hasTabs) {
            if (visible) {
                Changdu.setTabVisibility(this, View.GONE);
                ((RelativeLayout) findViewById(R.id.detail_bottom_tab)).setVisibility(View.VISIBLE);
                // Items past the third are walked but match no index. Each tab gets the comment,
                // reward or gift icon and label by action id; an item with any other id leaves the
                // icon and text the tab already had.
                for (int index = 0; index < tabs.items.size(); index++) {
                    if (index == 0) {
                        if (tabs.items.get(index).actionUrl.contains("actionid=30001")) {
                            tabIconFirst.setBackgroundResource(R.drawable.tab_bottom_comment_write_selector);
                            // The count is taken only while it is 0. Starting from 0, an item
                            // newCount of 4 makes it 4; later refreshes keep 4, while
                            // incrementNewCount can raise it to 5.
                            if(newCommentCount == 0) {
                                newCommentCount = tabs.items.get(index).newCount;
                            }
                            tabTextFirst.setText(getResources().getString(R.string.label_comment));
                        } else if (tabs.items.get(index).actionUrl.contains("actionid=40006")) {
                            tabIconFirst.setBackgroundResource(R.drawable.tab_bottom_reward_selector);
                            tabTextFirst.setText(getResources().getString(R.string.label_reward));
                        } else if (tabs.items.get(index).actionUrl.contains("actionid=40019")) {
                            tabIconFirst.setBackgroundResource(R.drawable.tab_bottom_gift_selector);
                            tabTextFirst.setText(getResources().getString(R.string.head_id_mon_ticket));
                        }
                    } else if (index == 1) {
                        if (tabs.items.get(index).actionUrl.contains("actionid=30001")) {
                            tabIconSecond.setBackgroundResource(R.drawable.tab_bottom_comment_write_selector);
                            if(newCommentCount == 0) {
                                newCommentCount = tabs.items.get(index).newCount;
                            }
                            tabTextSecond.setText(getResources().getString(R.string.label_comment));
                        } else if (tabs.items.get(index).actionUrl.contains("actionid=40006")) {
                            tabIconSecond.setBackgroundResource(R.drawable.tab_bottom_reward_selector);
                            tabTextSecond.setText(getResources().getString(R.string.label_reward));
                        } else if (tabs.items.get(index).actionUrl.contains("actionid=40019")) {
                            tabIconSecond.setBackgroundResource(R.drawable.tab_bottom_gift_selector);
                            tabTextSecond.setText(getResources().getString(R.string.head_id_mon_ticket));
                        }
                    } else if (index == 2) {
                        if (tabs.items.get(index).actionUrl.contains("actionid=30001")) {
                            tabIconThird.setBackgroundResource(R.drawable.tab_bottom_comment_write_selector);
                            if(newCommentCount == 0) {
                                newCommentCount = tabs.items.get(index).newCount;
                            }
                            tabTextThird.setText(getResources().getString(R.string.label_comment));
                        } else if (tabs.items.get(index).actionUrl.contains("actionid=40006")) {
                            tabIconThird.setBackgroundResource(R.drawable.tab_bottom_reward_selector);
                            tabTextThird.setText(getResources().getString(R.string.label_reward));
                        } else if (tabs.items.get(index).actionUrl.contains("actionid=40019")) {
                            tabIconThird.setBackgroundResource(R.drawable.tab_bottom_gift_selector);
                            tabTextThird.setText(getResources().getString(R.string.head_id_mon_ticket));
                        }
                    }
                }
                return;
            } else {
                Changdu.setTabVisibility(this, View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.detail_bottom_tab)).setVisibility(View.GONE);
            }
        }
    }

    private boolean isChanduPackage() {
        String packageName = getPackageName();
        return packageName.compareToIgnoreCase("com.tormelin") == 0
                || packageName.compareToIgnoreCase("com.jiasoft.swreader") == 0;
    }

    /**
     * Raises the stored comment count by one; updateBottomTabs overwrites it only while it is 0.
     */
    public void incrementNewCount() {
        newCommentCount++;
    }

    public void setReadMode(boolean readMode) {
        this.readMode = readMode;
    }

    public boolean isReadMode() {
        return this.readMode;
    }

    /**
     * 初始化底部栏控件
     */
    private void initTabViews() {
        tabIconFirst = (ImageView) findViewById(R.id.tab_img1);
        tabIconSecond = (ImageView) findViewById(R.id.tab_img2);
        tabIconThird = (ImageView) findViewById(R.id.tab_img3);

        tabTextFirst = (TextView) findViewById(R.id.tab_text1);
        tabTextSecond = (TextView) findViewById(R.id.tab_text2);
        tabTextThird = (TextView) findViewById(R.id.tab_text3);

        tabLayoutFirst = (RelativeLayout) findViewById(R.id.tab_layout1);
        tabLayoutSecond = (RelativeLayout) findViewById(R.id.tab_layout2);
        tabLayoutThird = (RelativeLayout) findViewById(R.id.tab_layout3);
        tabLayoutFirst.setOnClickListener(clickListener);
        tabLayoutSecond.setOnClickListener(clickListener);
        tabLayoutThird.setOnClickListener(clickListener);

        openReadLayout = (LinearLayout) findViewById(R.id.open_read);
        readButton = (Button) findViewById(R.id.btn_read);

        openReadLayout.setOnClickListener(clickListener);
        readButton.setOnClickListener(clickListener);
    }


    /**
     * Refreshes the tabs only after a page with tabs has loaded. Since visible is passed as true,
     * the detail bar is always shown.
     */
    public void refreshBottomTabs(boolean showTabs){
        if(hasTabs && tabStyle != null){
            updateBottomTabs(tabStyle, true, showTabs);
        }
    }
}
