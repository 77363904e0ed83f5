/*
 * Lets a scrollable child be pulled down past its top to start a refresh, or pulled up past its
 * bottom to load more, and lays a full-size error panel over the content. onInterceptTouchEvent
 * records the down event, the touched scrollable child and the starting offset, then takes over
 * vertical drags once that child sits at its top or bottom. onTouchEvent turns the drag into a
 * damped offset through moveHeader or moveFooter and decides on release whether to start loading.
 * Offsets go through scrollTo, which forwards to onScrollPosition, and are reported to the
 * OnRefreshListener set for each end. After onRefresh work ends, completeHeaderRefresh or
 * completeFooterRefresh must be called to return that end to idle, since isHeaderEnabled and
 * isFooterEnabled refuse one end's drag while the other is loading.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.bookshelf.BookShelfEmptyViewWrapper;
import com.tormelin.bookshelf.BookShelfListViewWrapper;
import com.tormelin.bookshelf.BookShelfViewPagerWrapper;
import com.fuchun.reader.R;

public class BookShelfBaseLayout extends FrameLayout {
    /**
     * Pull modes passed to setMode. isHeaderEnabled and isFooterEnabled compare by equality, so
     * enabling both ends takes MODE_BOTH. MODE_HEADER and MODE_FOOTER also serve as values of
     * scrollDirection.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_HEADER = 1;
    public static final int MODE_FOOTER = 2;
    public static final int MODE_BOTH = 3;

    /**
     * States shared by header and footer. During a drag, STATE_REFRESHING marks a pull past the
     * full header or footer height and STATE_RELEASED one that has dropped back below it.
     * STATE_LOADING means a refresh or load is running until completeHeaderRefresh or
     * completeFooterRefresh.
     */
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_PULLING = 1;
    protected static final int STATE_PULLED = 2;
    protected static final int STATE_RELEASED = 3;
    protected static final int STATE_REFRESHING = 4;
    protected static final int STATE_LOADING = 5;
    /**
     * When refreshEnabled is false or intercepted is true, onInterceptTouchEvent skips all pull
     * detection; they change only through setRefreshEnable and setIntercept.
     */
    private boolean refreshEnabled = true;
    private boolean intercepted = false;
    /**
     * 表明可下拉刷新加载模式,默认是没有加载或刷新
     */
    private int mode;
    /**
     * 下拉刷新界面的高度
     */
    protected int headerHeight;
    /**
     * 上拉加载界面的高度
     */
    private int footerHeight;
    /**
     * 下拉刷新当前状态,默认初始化
     */
    protected int headerState;
    /**
     * 上拉加载当前状态,默认初始化
     */
    private int footerState;
    /**
     * 下拉刷新的时候,箭头向上的动画
     */
    private Animation headerRotateUpAnimation;
    /**
     * 下拉刷新的时候,箭头向下的动画
     */
    private Animation headerRotateDownAnimation;
    /**
     * 下拉刷新拉滑状态显示的文本
     */
    private String headerPullText;
    /**
     * 下拉刷新拉滑状态文本,提示刷新加载数据
     */
    private String headerReleaseText;
    /**
     * 下拉刷新正在加载时候的提示文本
     */
    private String headerLoadingText;
    /**
     * 上拉加载向上旋转的动画
     */
    private Animation rotateUpAnimation;
    /**
     * 上拉加载向下旋转的动画
     */
    private Animation rotateDownAnimation;
    /**
     * 上拉加载拉滑状态显示的文本
     */
    private String pullUpText;
    /**
     * 上拉加载拉滑状态文本,提示刷新加载数据
     */
    private String releaseUpText;
    /**
     * 上拉加载显示的拉滑状态显示文本
     */
    private String loadingUpText;
    /**
     * 下拉刷新监听器
     */
    private OnRefreshListener headerRefreshListener;
    /**
     * 上拉加载刷新监听器
     */
    private OnRefreshListener footerRefreshListener;

    /**
     * System touch slop in pixels; vertical moves shorter than this on a list or pager target are
     * left to the child.
     */
    protected int touchSlop;
    /**
     * Fraction of headerHeight a released header pull must reach before animateHeaderTo is called;
     * with headerHeight 100 that is 30 pixels.
     */
    private final float dragFactor = 0.3f;
    /**
     * Which end the latest drag moved, set by moveHeader and moveFooter and read on release; it is
     * not cleared afterwards.
     */
    private int scrollDirection;
    /**
     * Reused by findTouchTarget for each child's hit rectangle, so no Rect is allocated per touch.
     */
    private Rect hitRect;

    /**
     * Scrollable child found under the finger at ACTION_DOWN, or null; isAtTop and isAtBottom test
     * it for the whole gesture.
     */
    private View touchTarget;
    /**
     * Copy of the reference event that drag offsets are measured from; onTouchEvent and the reset
     * methods move it forward so a pull restarts from the current finger position.
     */
    private MotionEvent downEvent;
    /**
     * Copy of the latest move, used by the reset methods to rebase downEvent while a finger may
     * still be down.
     */
    private MotionEvent lastMoveEvent;
    /**
     * Value of getScrollOffset when downEvent was taken; subtracting it from the raw finger travel
     * keeps an offset already present from being counted twice.
     */
    private int startScrollOffset;

    public BookShelfBaseLayout(Context context) {
        this(context, null);
    }

    public BookShelfBaseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookShelfBaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * 初始化下拉刷新,上拉加载
     */
    private void initialize(Context context) {
        // The footer and error views must be built before they are added; the error view is added
        // last, so it sits above the footer among the children added here.
        mode = MODE_NONE;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scrollDirection = MODE_NONE;
        hitRect = new Rect();

        initGestures(context);
        initFooter(context);
        initErrorView(context);
        addFooterView();  /**把上拉刷新界面加到view中*/
        addErrorView();
    }

    private void initGestures(Context context) {
    }

    /**
     * 初始化上拉加载各部分的内容
     */
    private void initFooter(Context context) {
    	footerState = STATE_IDLE;
        // Both rotations turn the footer arrow between 0 and -180 degrees about its centre in 300
        // ms; setFillAfter keeps the final angle after the animation ends.
        rotateUpAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(300);
        rotateUpAnimation.setFillAfter(true);
        
        rotateDownAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(300);
        rotateDownAnimation.setFillAfter(true);
        /**
         * 设置显示文本内容
         */
        pullUpText = context.getString(R.string.tag_scroll_up);
        releaseUpText = context.getString(R.string.tag_scroll_up_refresh);
        loadingUpText = context.getString(R.string.tag_scroll_up_loading);
        
        // Inflated without a parent, the footer starts with the arrow shown, the progress bar gone
        // and the pull prompt, the same state resetFooter restores.
        footerView = (LinearLayout) View.inflate(context, R.layout.mfooterview, null);
        footerImageView = (ImageView) footerView.findViewById(R.id.mFooterImageView);
        footerImageView.setVisibility(View.VISIBLE);
        
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.mFooterProgressBar);
        footerProgressBar.setVisibility(View.GONE);
        
        footerTextView = (TextView) footerView.findViewById(R.id.mFooterTextView);
        footerTextView.setText(pullUpText);
    }


    private LinearLayout footerView;
    private ImageView footerImageView;
    private ProgressBar footerProgressBar;
    private TextView footerTextView;
    
    private ScrollView errorView;
    private ImageView errorImageView;
    private TextView errorTextView;
    private String networkErrorMessage;
    
    /**
     * Builds the error panel, visible from the start, and stores the network error text so
     * resetErrorMessage can restore it after setErrorMessage.
     */
    private void initErrorView(Context context) {
    	networkErrorMessage = context.getString(R.string.network_error);
    	
    	errorView = (ScrollView) View.inflate(context, R.layout.merrorview,null);
    	errorView.setVisibility(View.VISIBLE);
    	errorImageView = (ImageView) errorView.findViewById(R.id.imgv);
    	errorImageView.setImageResource(R.drawable.meta_none);//meta_none
    	errorTextView = (TextView) errorView.findViewById(R.id.none);
    }
    
    /**
     * 测量头部view的各个部分的测量值
     */
    protected void measureChild(View child) {
        /**得到布局中的布局参数*/
        ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
        // A view inflated without a parent has no layout params, so a full-width, content-height
        // default is used.
        if (childLayoutParams == null) {
            //把宽和高设为填充父控件
            childLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        
        /**
         * 获取子视图宽和高的测量值
         */
        int childWidthMeasureSpec = getChildMeasureSpec(0, 0, childLayoutParams.width);
        // The width spec above is exact only for an explicit pixel width, because the parent spec
        // passed is zero and unspecified; likewise a positive height is measured exactly, while
        // wrap or match heights are measured unspecified so the content decides. addHeaderView and
        // addFooterView read the result straight back.
        int childHeightMeasureSpec;

        if (childLayoutParams.height > 0) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childLayoutParams.height, MeasureSpec.EXACTLY);
        }
        else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        
        //为子视图设置宽和高
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
    //添加刷新view
    public void addHeaderView(View header) {
        // Measuring before layout makes the height known at once. A 120-pixel header gets
        // topMargin -120, which places it just above the visible top, so it shows only when the
        // content is offset downward.
        measureChild(header);
        headerHeight = header.getMeasuredHeight();
        LayoutParams lp = new LayoutParams(-1, headerHeight);
        lp.gravity = Gravity.TOP;
        lp.topMargin = -headerHeight;
        addView(header, lp);
    }
    
    /**把上拉刷新界面加到view中*/
    private void addFooterView() {
        /**测量各个空间的宽和高*/
        measureChild(footerView);//测量footerView的高的数值
        footerHeight = footerView.getMeasuredHeight();//获取控件的高
        /**宽填充父控件,高为footer的高度*/
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
        // Mirrors the header: bottom gravity with a negative bottom margin keeps the footer just
        // below the visible bottom until an upward offset reveals it.
        lp.gravity = Gravity.BOTTOM;
        lp.bottomMargin = -footerHeight;//设置控制改变控件大小的margin
        addView(footerView, lp);
    }
    
    private void addErrorView() {
    	// Match-parent both ways, so the panel covers the whole layout; while visible it is a
    	// ScrollView that findTouchTarget can return.
    	LayoutParams lp = new LayoutParams(-1,-1);
    	addView(errorView, lp);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        onViewsInflated();
    }

    private void onViewsInflated() {
    }


    /**
     * Walks children from the last added, which draws on top, and stops at the first visible or
     * animating child whose hit rectangle holds the point. That child is returned only if it is
     * one of the scrollable types isAtTop and isAtBottom understand, otherwise null, even when
     * such a view lies beneath it. The point is compared directly with hit rectangles in the
     * parent's coordinates, matching how onInterceptTouchEvent passes this layout with its own
     * event.
     */
    protected View findTouchTarget(ViewGroup parent, MotionEvent event) {
        View result = null;

        float eventX = event.getX();
        float eventY = event.getY();

        Rect hitRect = this.hitRect;

        for (int i = parent.getChildCount() - 1; i >= 0; --i) {
            View child = parent.getChildAt(i);

            // A child that is not visible still counts while it has an animation, so a view fading
            // out can still take the touch.
            if (child == null || (child.getVisibility() != View.VISIBLE && child.getAnimation() == null)) {
                continue;
            }

            child.getHitRect(hitRect);

            if (!hitRect.contains((int) eventX, (int) eventY)) {
                continue;
            }

            // 只看最上层被点中的子视图
            if (child instanceof AdapterView || child instanceof ScrollView || child instanceof WebView
                    || child instanceof BookShelfViewPagerWrapper || child instanceof BookShelfListViewWrapper
                    || child instanceof BookShelfEmptyViewWrapper) {

                result = child;
            }
            // The break ends the search at the topmost hit child whether or not its type matched.
            break;

        }

        return result;
    }

    /**
     * A list is at top when its first visible position is 0 and that row's top is not above the
     * list's top edge, or no row is laid out; scroll and web views are at top when scrollY is zero
     * or less. The pager wrapper counts as at top whenever its a() returns false, the list wrapper
     * is tested through the AdapterView its a() returns, and the empty wrapper always counts. A
     * null or other target gives false, so no pull starts.
     */
    private boolean isAtTop(View targetView) {
        boolean result = false;
        if (targetView != null) {
            if (targetView instanceof AdapterView) {
                //listview or gridview
                AdapterView adapterView = ((AdapterView) targetView);
                int firstVisiblePosition = adapterView.getFirstVisiblePosition();
                if (firstVisiblePosition == 0) {
                    View firstVisibleChild = adapterView.getChildAt(firstVisiblePosition);
                    if (firstVisibleChild != null) {
                        int top = firstVisibleChild.getTop();
                        // A first row with top -5 has 5 pixels scrolled out of view, so the list
                        // is not at top.
                        if (top >= 0) {
                            result = true;
                        }
                    } else {
                        result = true;
                    }
                }
            } else if (targetView instanceof ScrollView) {
                //scrollview
                int offset = ((ScrollView) targetView).getScrollY();
                if (offset <= 0) {
                    result = true;
                }
            } else if (targetView instanceof WebView) {
                //webview
                int offset = ((WebView) targetView).getScrollY();
                if (offset <= 0) {
                    result = true;
                }
            } else if (targetView instanceof BookShelfViewPagerWrapper) {
            	if (!((BookShelfViewPagerWrapper) targetView).a())
            		result = true;
            } else if (targetView instanceof BookShelfListViewWrapper) {
                final BookShelfListViewWrapper listViewWrapper = (BookShelfListViewWrapper) targetView;
                AdapterView adapterView = listViewWrapper.a();

                int firstVisiblePosition = adapterView.getFirstVisiblePosition();
                if (firstVisiblePosition == 0) {
                    View firstVisibleChild = adapterView.getChildAt(firstVisiblePosition);
                    if (firstVisibleChild != null) {
                        int top = firstVisibleChild.getTop();
                        if (top >= 0) {
                            result = true;
                        }
                    } else {
                        result = true;
                    }
                }
            } else if (targetView instanceof BookShelfEmptyViewWrapper) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Mirror of isAtTop for the lower end. A list's last row bottom is compared with this layout's
     * height rather than the list's own, which matches when the list fills this layout from its
     * top.
     */
    private boolean isAtBottom(View targetView) {
        boolean result = false;
        if (targetView != null) {
            if (targetView instanceof AdapterView) {
                //listview or gridview
                AdapterView adapterView = ((AdapterView) targetView);
                int lastVisiblePosition = adapterView.getLastVisiblePosition();
                if (lastVisiblePosition == adapterView.getCount() - 1) {
                    View lastVisibleChild = adapterView.getChildAt(adapterView.getChildCount() - 1);
                    if (lastVisibleChild == null || lastVisibleChild.getBottom() <= getHeight()) {
                        result = true;
                    }
                }
            } else if (targetView instanceof ScrollView) {
                //scrollview
                ScrollView scrollView = ((ScrollView) targetView);
                View child = scrollView.getChildAt(0);
                // Child height 1500 with this layout 800 high and scrollY 700 gives 1500 <= 1500,
                // so the end is reached; a scroll view with no child also counts as at bottom.
                if (child == null || child.getMeasuredHeight() <= getHeight() + scrollView.getScrollY()) {
                    result = true;
                }
            } else if (targetView instanceof WebView) {
                //webview
                WebView webView = ((WebView) targetView);
                // Content height is multiplied by the scale to get screen pixels: 1000 at scale
                // 1.5 is 1500, reached with height 800 plus scrollY 700.
                if (webView.getContentHeight() * webView.getScale() <= webView.getHeight() + webView.getScrollY()) {
                    result = true;
                }
            } else if (targetView instanceof BookShelfViewPagerWrapper) {
            	if (!((BookShelfViewPagerWrapper) targetView).a())
            		result = true;
            } else if (targetView instanceof BookShelfListViewWrapper) {
                final BookShelfListViewWrapper listViewWrapper = (BookShelfListViewWrapper) targetView;
                AdapterView adapterView = listViewWrapper.a();

                int lastVisiblePosition = adapterView.getLastVisiblePosition();
                if (lastVisiblePosition == adapterView.getCount() - 1) {
                    View lastVisibleChild = adapterView.getChildAt(adapterView.getChildCount() - 1);
                    if (lastVisibleChild == null || lastVisibleChild.getBottom() <= getHeight()) {
                        result = true;
                    }
                }
            } else if (targetView instanceof BookShelfEmptyViewWrapper) {
                result = true;
            }
        }
        return result;
    }
    /**
     * 判断是否可以下拉刷新header
     */
    private boolean isHeaderEnabled() {
        // A header drag is refused while the footer is loading, and isFooterEnabled refuses a
        // footer drag while the header is loading.
        return (mode == MODE_HEADER || mode == MODE_BOTH) && footerState != STATE_LOADING;
    }
   /**
    * 判断是否可以上拉加载footer
    */
    private boolean isFooterEnabled() {
        return (mode == MODE_FOOTER || mode == MODE_BOTH) && headerState != STATE_LOADING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;

        // FrameLayout's onTouchEvent result is returned directly and none of the bookkeeping below
        // runs, so downEvent and touchTarget keep their values from an earlier gesture.
        if (!refreshEnabled || intercepted) {
            result = super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
            /** 初始化各个测量值*/
                case MotionEvent.ACTION_DOWN: {
                    downEvent = null;
                    lastMoveEvent = null;
                    startScrollOffset = 0;
                    touchTarget = null;

                    // Copies are kept because the event object passed in is reused by the
                    // framework after this call; the touch target is fixed here for the whole
                    // gesture.
                    downEvent = MotionEvent.obtain(event);
                    lastMoveEvent = MotionEvent.obtain(event);
                    startScrollOffset = getScrollOffset();
                    touchTarget = findTouchTarget(this, MotionEvent.obtain(event));
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // A net upward move at release, with the target at its top, asks animateBackTo
                    // for 100.
                    if ((int) event.getY() - (int) downEvent.getY() < 0 && isAtTop(touchTarget)) {
                        animateBackTo(100);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (downEvent != null) {
                        int curY = (int) event.getY();
                        int curX = (int) event.getX();
                        // Vertical travel since downEvent minus the offset present then; positive
                        // means the finger moved down.
                        int offset = curY - (int) downEvent.getY() - startScrollOffset;
                        
                        if (touchTarget != null) {
                            // For the pager wrapper, a move more horizontal than vertical, or
                            // shorter than touchSlop vertically, returns false at once so the
                            // pager keeps the swipe; these early returns also skip
                            // super.onInterceptTouchEvent.
                            if (touchTarget instanceof BookShelfViewPagerWrapper) {
                                if (Math.abs(curY - (int) downEvent.getY()) < Math.abs(curX - (int) downEvent.getX())) {
                                    return result;
                                }
                                if (Math.abs(curY - (int) downEvent.getY()) < touchSlop) {
                                    return result;
                                }

                            } else if (touchTarget instanceof AdapterView
                                    || touchTarget instanceof BookShelfListViewWrapper
                                    || touchTarget instanceof BookShelfEmptyViewWrapper) {
                                // Lists and the empty wrapper also leave moves shorter than
                                // touchSlop to the child; any other target, including null, skips
                                // the slop check.
                                if (Math.abs(curY - (int) downEvent.getY()) < touchSlop) {
                                    return result;
                                }
                            }
                        }
                        
                        // && binds tighter than ||, so a drag is taken over when pulling down with
                        // the target at its top, or up with it at its bottom. Example: down at y
                        // 200, now at y 260 with start offset 0 gives 60, so a list showing its
                        // first row from the top is taken over.
                        if (offset > 0 && isAtTop(touchTarget) || offset < 0 && isAtBottom(touchTarget)) {
                            result = true;
                        }
                    }
                    break;
                }
            }

            // Anything not taken over is left to FrameLayout's own decision.
            if (!result) {
                result = super.onInterceptTouchEvent(event);
            }
        }

        return result;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                lastMoveEvent = MotionEvent.obtain(event);

                // Relies on downEvent set at ACTION_DOWN in onInterceptTouchEvent for this
                // gesture.
                int offset = (int) (event.getY()) - (int) (downEvent.getY()) - startScrollOffset;

                if (offset > 0) {
                    // A downward pull moves the header only when header mode is on, the footer is
                    // not loading and the target is at its top.
                    if (isHeaderEnabled() && isAtTop(touchTarget)) {
                        moveHeader(offset);
                        result = true;
                    } else {

                        // Otherwise the offset is zeroed and downEvent and startScrollOffset are
                        // rebased to this move, so a later pull counts from here. If the list
                        // reaches its top after the finger has already moved 200 pixels, the
                        // header starts from 0 instead of jumping by those 200.
                        scrollTo(0, 0);
                        if (headerRefreshListener != null)
                            headerRefreshListener.onScrollOffset(0);

                        downEvent = MotionEvent.obtain(event);
                        startScrollOffset = getScrollOffset();
                    }
                } else if (offset < 0) {
                    if (isFooterEnabled() && isAtBottom(touchTarget)) {
                        moveFooter(offset);
                        result = true;
                    } else {

                        // Same rebasing for an upward pull that cannot move the footer.
                        scrollTo(0, 0);
                        if (footerRefreshListener != null)
                            footerRefreshListener.onScrollOffset(0);

                        downEvent = MotionEvent.obtain(event);
                        startScrollOffset = getScrollOffset();
                    }
                }

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Release handling reads scrollDirection, the end the latest drag moved, and the
                // current offset from getScrollOffset.
                if (scrollDirection == MODE_HEADER) {
                    if (headerState != STATE_LOADING) {
                        // With headerHeight 100, a released offset of 30 to 99 calls
                        // animateHeaderTo with 75, more than 100 starts the refresh, and anything
                        // else, including exactly 100 or under 30, goes back to 0.
                        if (Math.abs(getScrollOffset()) >= (headerHeight * dragFactor) && Math.abs(getScrollOffset()) < headerHeight) {
                            animateHeaderTo(75);
                        }
                        else if (Math.abs(getScrollOffset()) > headerHeight) {
                            triggerHeaderRefresh();
                        } else {
                            scrollTo(0, 0);
                            if (headerRefreshListener != null)
                                headerRefreshListener.onScrollOffset(0);
                        }
                    } else {
                        // While loading, a pull of at least one header height snaps back to
                        // exactly that height so the loading header stays shown; a shorter one is
                        // handed to animateBackTo with 100.
                        if (Math.abs(getScrollOffset()) >= headerHeight) {
                            scrollTo(0, -headerHeight);
                            if (headerRefreshListener != null)
                                headerRefreshListener.onScrollOffset(-headerHeight);
                        } else {
                            animateBackTo(100);
                        }
                    }
                } else if (scrollDirection == MODE_FOOTER) {
                    if (footerState != STATE_LOADING) {
                        // Reaching footerHeight starts loading, otherwise the footer is hidden
                        // again; while loading, a pull past footerHeight snaps back to
                        // footerHeight and a shorter one is left as it is.
                        if (Math.abs(getScrollOffset()) >= footerHeight) {
                            triggerFooterRefresh();
                        } else {
                            scrollTo(0, 0);
                            if (footerRefreshListener != null)
                                footerRefreshListener.onScrollOffset(0);
                        }
                    } else {
                        if (Math.abs(getScrollOffset()) >= footerHeight) {
                            scrollTo(0, footerHeight);
                            if (footerRefreshListener != null)
                                footerRefreshListener.onScrollOffset(footerHeight);
                        }
                    }
                }

                break;
            }

        }

        // Events not handled above, including each UP and CANCEL since they do not set result,
        // fall through to FrameLayout.
        if (!result) {
            result = super.onTouchEvent(event);
        }

        return result;
    }

    public void onPullStart() {

    }

    public void onPullDistance(int distance) {

    }

    public void onPullEnd() {

    }

    public void onPullCancel() {

    }

    /**
     * Hook called on release when a header pull stopped between dragFactor of the header height
     * and the full height, with 75 as its argument.
     */
    public void animateHeaderTo(int absoluteMoveY) {

    }

    /**
     * Hook called with 100 from onInterceptTouchEvent on an upward release at the top, and from
     * onTouchEvent when a loading header is released short of its height.
     */
    public void animateBackTo(int duration) {

    }

    /**
     * Does not move this view's content; it only forwards to onScrollPosition, so each offset the
     * pull logic sets arrives there, negative y for the header and positive y for the footer.
     */
    @Override
    public void scrollTo(int x, int y) {
        onScrollPosition(x, y);
    }

    /**
     * Source of the offset read on release and when downEvent is rebased; it returns 0 in this
     * class.
     */
    public int getScrollOffset() {
        return 0;
    }

    public void onScrollPosition(int x, int y) {

    }
    
    //拉动头部view,对于下拉
    private void moveHeader(int offset) {
        scrollDirection = MODE_HEADER;

        //未加载时拉动距离按三分之一计算,加载中超出header高度的部分按三分之一计算
        if (headerState != STATE_LOADING) {
            // A 300-pixel idle drag shows as 100. While loading, travel up to headerHeight is kept
            // and only the excess is damped, so with headerHeight 90 a 150-pixel drag becomes 90 +
            // 60 / 3 = 110.
            offset /= 3;
        } else {
            if (Math.abs(offset) > headerHeight) {
                offset = headerHeight + (offset - headerHeight) / 3;
            }
        }

        // The header offset is passed as negative y, and the listener gets the same value.
        scrollTo(0, -offset);
        if (headerRefreshListener != null) {
            headerRefreshListener.onScrollOffset(-offset);
        }

        if (headerState != STATE_LOADING) {
            // Crossing headerHeight arms the refresh as STATE_REFRESHING and dropping back below
            // turns it to STATE_RELEASED; the state is left alone while loading.
            if (Math.abs(offset) >= headerHeight) {
                if (headerState != STATE_REFRESHING) {
                    headerState = STATE_REFRESHING;
                }
            } else if (Math.abs(offset) < headerHeight) {
                if (headerState == STATE_REFRESHING) {
                    headerState = STATE_RELEASED;
                }
            }
        }
    }

    /** 拉动尾部view,对于上拉*/
    private void moveFooter(int offset) {
        scrollDirection = MODE_FOOTER;

        //未加载时拉动距离按三分之一计算,加载中超出footer高度的部分按比例缩小
        if (footerState != STATE_LOADING) {
            // offset is negative here, and integer division rounds toward zero, so -301 becomes
            // -100.
            offset /= 3;
        } else {
            if (Math.abs(offset) > footerHeight) {
                // While loading, the excess beyond footerHeight is scaled by (height / 3 -
                // footerHeight) / (height - footerHeight), so a pull the full layout height
                // reaches a third of it. With footerHeight 60 and height 900, a -300 pull gives
                // -(60 + 240 * 240 / 840) = -128, the product being divided last.
                offset = -(footerHeight + (Math.abs(offset) - footerHeight) * (getHeight() / 3 - footerHeight) / (getHeight() - footerHeight));
            }
        }

        // Negating the negative offset gives the positive y used for footer offsets.
        scrollTo(0, -offset);
        if (footerRefreshListener != null) {
            footerRefreshListener.onScrollOffset(-offset);
        }

        if (footerState != STATE_LOADING) {
            if (Math.abs(offset) >= footerHeight) {
                if (footerState != STATE_REFRESHING) {
                    //Change arrow direction
                    footerImageView.clearAnimation();
                    footerImageView.startAnimation(rotateDownAnimation);
                    footerTextView.setText(releaseUpText);
                    footerState = STATE_REFRESHING;
                }
            } else if (Math.abs(offset) < footerHeight) {
                if (footerState == STATE_REFRESHING) {
                    footerImageView.clearAnimation();
                    footerImageView.startAnimation(rotateUpAnimation);
                    footerTextView.setText(pullUpText);
                    footerState = STATE_RELEASED;
                }
            }
        }
    }
    
    /** 下拉刷新视图跳动*/
    private void triggerHeaderRefresh() {
        // Loading is set before notifying, so isFooterEnabled already refuses footer drags when
        // onRefresh runs; the offset is pinned to one header height.
        headerState = STATE_LOADING;
        scrollTo(0, -headerHeight);
        if (headerRefreshListener != null) {
            headerRefreshListener.onScrollOffset(-headerHeight);
        }

        if (headerRefreshListener != null) {
            headerRefreshListener.onRefresh();
        }
    }

    /** 上拉加载*/
    private void triggerFooterRefresh() {
        // Pins the offset to one footer height and swaps the arrow for the progress bar and
        // loading text until resetFooter reverses it.
        footerState = STATE_LOADING;
        scrollTo(0, footerHeight);
        if (footerRefreshListener != null) {
            footerRefreshListener.onScrollOffset(footerHeight);
        }
        //循环箭头停止向下滑动
        footerImageView.clearAnimation();
        //设置显示状态
        footerImageView.setVisibility(View.GONE);
        footerProgressBar.setVisibility(View.VISIBLE);
        
        footerTextView.setText(loadingUpText);
        //调用接口
        if (footerRefreshListener != null) {
            footerRefreshListener.onRefresh();
        }
    }
    
    /**
     * Starts a header refresh without a gesture, through the same path as a released pull.
     */
    public void startHeaderRefresh() {
        triggerHeaderRefresh();
    }
    
    public void startFooterRefresh() {
        triggerFooterRefresh();
    }

    /**
     * Returns the header to idle at offset 0 and, if a move has been seen, rebases downEvent to
     * the last finger position, so a drag still in progress continues from 0 rather than from
     * where it began.
     */
    protected void resetHeader() {
        headerState = STATE_IDLE;
        scrollTo(0, 0);
        if (headerRefreshListener != null) {
            headerRefreshListener.onScrollOffset(0);
        }

        if (lastMoveEvent != null) {
            downEvent.setLocation(lastMoveEvent.getX(), lastMoveEvent.getY());
            startScrollOffset = getScrollOffset();
        }
    }

    /**
     * Like resetHeader but without calling scrollTo; only the listener is told the offset is 0.
     */
    public void restoreHeaderState() {
        headerState = STATE_IDLE;
        if (headerRefreshListener != null) {
            headerRefreshListener.onScrollOffset(0);
        }

        if (lastMoveEvent != null) {
            downEvent.setLocation(lastMoveEvent.getX(), lastMoveEvent.getY());
            startScrollOffset = getScrollOffset();
        }
    }

    /**
     * Marks the header loading and gives the listener one header height and onRefresh, without
     * calling scrollTo as triggerHeaderRefresh does.
     */
    public void showHeaderLoading() {
        headerState = STATE_LOADING;
        if (headerRefreshListener != null) {
            headerRefreshListener.onScrollOffset(-headerHeight);
        }

        if (headerRefreshListener != null) {
            headerRefreshListener.onRefresh();
        }
    }
    
    /**
     * Undoes triggerFooterRefresh: idle state, offset 0, progress bar hidden, arrow and pull text
     * back, plus the same downEvent rebasing as resetHeader.
     */
    private void resetFooter() {
        footerState = STATE_IDLE;
        scrollTo(0, 0);
        if (footerRefreshListener != null) {
            footerRefreshListener.onScrollOffset(0);
        }
        footerProgressBar.setVisibility(View.GONE);
        footerImageView.setVisibility(View.VISIBLE);
        footerTextView.setText(pullUpText);
        if (lastMoveEvent != null) {
            downEvent.setLocation(lastMoveEvent.getX(), lastMoveEvent.getY());
            startScrollOffset = getScrollOffset();
        }
    }
    
    /** 完成下拉刷新视图*/
    public void completeHeaderRefresh() {
        // Call once the header listener's work ends; until then headerState stays STATE_LOADING
        // and footer drags are refused.
        resetHeader();
    }
    
    /** 完成上拉加载视图显示*/
    public void completeFooterRefresh() {
        // Call once the footer listener's work ends; until then footerState stays STATE_LOADING,
        // header drags are refused and the progress bar stays shown.
        resetFooter();
    }

    /** 判断head view是否加其中*/
    public boolean isHeaderLoading() {
        return (headerState == STATE_LOADING);
    }

    /** 判断foot view是否加其中*/
    public boolean isFooterLoading() {
        return (footerState == STATE_LOADING);
    }
    
    public void showErrorView() {
    	if(errorView != null)
    		errorView.setVisibility(View.VISIBLE);
    }
    
    public void hideErrorView() {
    	// INVISIBLE keeps the panel in the layout, and findTouchTarget passes over it unless it is
    	// animating.
    	if(errorView != null)
    		errorView.setVisibility(View.INVISIBLE);
    }
    
    public boolean isErrorViewShown() {
    	return errorView != null
    			&& errorView.getVisibility() == View.VISIBLE;
    }
    
    /**
     * Replaces the error text; resetErrorMessage puts back the network error text stored at
     * construction.
     */
    public void setErrorMessage(String message) {
    	if(errorTextView != null)
    		errorTextView.setText(message);
    }
    
    public void resetErrorMessage() {
    	if(errorTextView != null)
    		errorTextView.setText(networkErrorMessage);
    }
    
    public void setErrorImage(int resId) {
    	if(errorImageView != null)
    		errorImageView.setImageResource(resId);
    }
    
    /**
     * Detaches the panel while the field still holds it, so showErrorView and hideErrorView then
     * change a view that is no longer in this layout.
     */
    protected final void removeErrorView() {
    	if(errorView != null)
    		removeView(errorView);
    }
    /** 设置下拉文本标签*/
    public void setHeaderTextViewColor(int resId) {
    }

    public void setHeaderImageView(int resId) {
    }
    
    /**
     * Zero until addHeaderView has been called.
     */
    public int getHeaderHeight() {
        return headerHeight;
    }
    
    /**
     * Takes one of the MODE_ constants; MODE_NONE, the initial value, turns off both pulls.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    /**
     * A null listener is accepted; each notification checks for it first.
     */
    public void setOnHeaderViewRefreshListener(OnRefreshListener headerRefreshListener)

    {
        this.headerRefreshListener = headerRefreshListener;
    }
    
    public void setOnFooterViewRefreshListener(OnRefreshListener footerRefreshListener) {
        this.footerRefreshListener = footerRefreshListener;
    }
    
    /**
     * When false, onInterceptTouchEvent skips all pull detection.
     */
    public void setRefreshEnable(boolean enable) {
        this.refreshEnabled = enable;
    }

    
    /**
     * When true, onInterceptTouchEvent skips pull detection just as when refresh is disabled.
     */
    public void setIntercept(boolean intercepted) {
        this.intercepted = intercepted;
    }

    
    public void onStateChanged(int state) {
    }
    /** 拉刷新的监听器,使用公用接口*/
    public interface OnRefreshListener {

        /** 刷新操作*/
        void onRefresh();

        /**
         * Receives each offset the pull logic passes to scrollTo, negative for the header,
         * positive for the footer and 0 on reset, plus the values showHeaderLoading and
         * restoreHeaderState report.
         */
        void onScrollOffset(int dist);
        
    }
}
