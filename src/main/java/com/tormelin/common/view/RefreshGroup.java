/*
 * A scrollable child view is wrapped in a frame that adds a hidden header above it and a footer
 * below it, and the whole frame scrolls vertically to reveal them when the user drags past the
 * child's top or bottom. onInterceptTouchEvent records the down point and picks the touched
 * scrollable child. Once the drag passes the touch slop in a direction the child can no longer
 * scroll, it takes over the gesture. onTouchEvent then drives moveHeader or moveFooter while the
 * finger moves, and on release either snaps back or calls startHeaderRefresh or
 * startFooterRefresh. Those hold the frame at the header or footer height until the matching reset
 * method runs.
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

import com.fuchun.reader.R;

/**
 * 滑动刷新控件
 */
public class RefreshGroup extends FrameLayout {
	/**
	 * Mode values are read on every drag by isHeaderEnabled and isFooterEnabled, so changing the
	 * mode takes effect on the next move event.
	 */
	public static final int MODE_DISABLED = 0; // 禁止刷新
	public static final int MODE_BOTH = 1; // 头部和底部均刷新
	/**
	 * MODE_FOOTER allows only the bottom pull and MODE_HEADER only the top pull.
	 */
	public static final int MODE_FOOTER = 2;
	public static final int MODE_HEADER = 3;

	/**
	 * Edge the last drag moved, set by moveHeader or moveFooter and read on ACTION_UP to choose
	 * which side to settle.
	 */
	private int pullSide;
	/**
	 * Frame scroll offset when the drag baseline was taken; it is subtracted in the drag distance
	 * so a drag that starts while a header is held keeps its offset.
	 */
	private int downScrollY;
	/**
	 * When true, onInterceptTouchEvent skips its own pull detection.
	 */
	private boolean intercepting;
	private boolean refreshEnabled;
	private int mode;

	/**
	 * Drags shorter than this many pixels are not intercepted, so taps and small jitters still
	 * reach the child.
	 */
	private int touchSlop;
	/**
	 * Baseline of the current drag; it is replaced when a move is refused and re-positioned by
	 * resetHeader and resetFooter.
	 */
	private MotionEvent downEvent;
	/**
	 * Latest move event, used to move the baseline to the finger's current point when a refresh
	 * ends mid-drag.
	 */
	private MotionEvent lastEvent;
	/**
	 * Reused scratch rectangle for hit testing, so no Rect is allocated per touch.
	 */
	private Rect hitRect;
	/**
	 * Scrollable child under the finger at ACTION_DOWN; null when none was hit, which makes both
	 * pull checks fail.
	 */
	private View touchTarget;

	/**
	 * Only NORMAL, RELEASE, RETURNING and REFRESHING are assigned in the code; RELEASE means the
	 * pull is far enough that lifting the finger will start a refresh.
	 */
	private int headerState;
	private LinearLayout headerView;
	private TextView headerText;
	private String headerPullText;
	private String headerReleaseText;
	private String headerLoadingText;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	private RefreshCallback headerListener;
	private Animation headerRotateToRelease;
	private Animation headerRotateToNormal;
	/**
	 * Measured once in the constructor; used as the negative top margin, the release threshold and
	 * the scroll offset held during refresh.
	 */
	private int headerHeight;

	private int footerState;
	private LinearLayout footerView;
	private TextView footerText;
	private String footerPullText;
	private String footerReleaseText;
	private String footerLoadingText;
	private ImageView footerArrow;
	private ProgressBar footerProgress;
	private RefreshCallback footerListener;
	private Animation footerRotateToRelease;
	private Animation footerRotateToNormal;
	private int footerHeight;

	/**
	 * Full-size error page added as a child of this frame and shown at construction.
	 */
	private ScrollView errorView;
	private ImageView errorImage;
	private TextView errorText;
	private String networkErrorText;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_PULL_TO_LIMIT = 2;
	private static final int STATE_RETURNING = 3;
	private static final int STATE_RELEASE = 4;
	private static final int STATE_REFRESHING = 5;

	/**
	 * Values for pullSide.
	 */
	private static final int PULL_SIDE_NONE = 0;
	private static final int PULL_SIDE_BOTTOM = 1;
	private static final int PULL_SIDE_TOP = 2;

	public RefreshGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.refreshEnabled = true;
		this.intercepting = false;
		this.initialize(context);
	}

	public RefreshGroup(Context context) {
		this(context, null);
	}

	public RefreshGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The views are inflated first, then measured and added. The add order puts the header first,
	 * the footer second and the error view third among the children, and later children are
	 * searched first by findTouchedChild.
	 */
	private void initialize(Context context) {
		this.pullSide = PULL_SIDE_NONE;
		// ViewConfiguration.getTouchSlop: Distance a touch can wander before we
		// think the user is scrolling
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.mode = MODE_DISABLED;
		this.hitRect = new Rect();

		this.initHeader(context);
		this.initFooter(context);
		this.initError(context);

		this.layoutHeader();
		this.layoutFooter();
		this.layoutError();
	}

	private void initHeader(Context context) {
		this.headerState = STATE_NORMAL;

		// Rotates the arrow half a turn about its own center. fillAfter keeps it at 180 degrees
		// after the animation ends, until headerRotateToNormal turns it back.
		this.headerRotateToRelease = new RotateAnimation(0.0F, 180.0F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		this.headerRotateToRelease.setInterpolator(new LinearInterpolator());
		this.headerRotateToRelease.setDuration(300L);
		this.headerRotateToRelease.setFillAfter(true);

		this.headerRotateToNormal = new RotateAnimation(180.0F, 0.0F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		this.headerRotateToNormal.setInterpolator(new LinearInterpolator());
		this.headerRotateToNormal.setDuration(300L);
		this.headerRotateToNormal.setFillAfter(true);

		this.headerPullText = context
				.getString(R.string.tag_scroll_down);
		this.headerReleaseText = context
				.getString(R.string.tag_scroll_refresh);
		this.headerLoadingText = context
				.getString(R.string.tag_scroll_loading);

		// Inflated with no parent, so it has no layout params and measureChild falls back to full
		// width and wrap-content height.
		this.headerView = ((LinearLayout) View.inflate(context,
				R.layout.mheaderview, null));

		this.headerArrow = ((ImageView) this.headerView
				.findViewById(R.id.mHeaderImageView));
		this.headerArrow.setVisibility(View.VISIBLE);
		this.headerProgress = ((ProgressBar) this.headerView
				.findViewById(R.id.mHeaderProgressBar));
		this.headerProgress.setVisibility(View.GONE);
		this.headerText = ((TextView) this.headerView
				.findViewById(R.id.mHeaderTextView));
		this.headerText.setText(this.headerPullText);
	}

	private void initFooter(Context context) {
		this.footerState = STATE_NORMAL;
		// The footer arrow turns the opposite way, 0 to -180 and back, mirroring the header.
		this.footerRotateToNormal = new RotateAnimation(-180.0F, 0.0F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		this.footerRotateToNormal.setInterpolator(new LinearInterpolator());
		this.footerRotateToNormal.setDuration(300L);
		this.footerRotateToNormal.setFillAfter(true);

		this.footerRotateToRelease = new RotateAnimation(0.0F, -180.0F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		this.footerRotateToRelease.setInterpolator(new LinearInterpolator());
		this.footerRotateToRelease.setDuration(300L);
		this.footerRotateToRelease.setFillAfter(true);

		this.footerPullText = context.getString(R.string.tag_scroll_up);
		this.footerReleaseText = context
				.getString(R.string.tag_scroll_up_refresh);
		this.footerLoadingText = context
				.getString(R.string.tag_scroll_up_loading);

		this.footerView = ((LinearLayout) View.inflate(context,
				R.layout.mfooterview, null));

		this.footerArrow = ((ImageView) this.footerView
				.findViewById(R.id.mFooterImageView));
		this.footerArrow.setVisibility(View.VISIBLE);

		this.footerProgress = ((ProgressBar) this.footerView
				.findViewById(R.id.mFooterProgressBar));
		this.footerProgress.setVisibility(View.GONE);

		this.footerText = ((TextView) this.footerView
				.findViewById(R.id.mFooterTextView));
		this.footerText.setText(this.footerPullText);
	}

	private void initError(Context context) {
		this.networkErrorText = context.getString(R.string.network_error);
		// The error view starts visible; callers hide it with hideErrorView.
		this.errorView = ((ScrollView) View.inflate(context,
				R.layout.merrorview, null));
		this.errorView.setVisibility(View.VISIBLE);
		this.errorImage = ((ImageView) this.errorView.findViewById(R.id.imgv));
		this.errorImage.setImageResource(R.drawable.meta_none);
		this.errorText = ((TextView) this.errorView.findViewById(R.id.none));
	}

	/**
	 * Measures a view before it has a parent so its natural height is known in the constructor. A
	 * missing LayoutParams is treated as MATCH_PARENT by WRAP_CONTENT.
	 */
	private void measureChild(View view) {
		ViewGroup.LayoutParams layoutParamsLayoutParams = view
				.getLayoutParams();
		if (layoutParamsLayoutParams == null) {
			layoutParamsLayoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Width is measured against a zero, unspecified parent spec, since only the height is used
		// afterwards.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
				layoutParamsLayoutParams.width);

		int childHeightSpec;
		int heightSize = layoutParamsLayoutParams.height;
		// A fixed positive height is measured exactly; MATCH_PARENT or WRAP_CONTENT leave the
		// height unspecified so the content decides it.
		if (heightSize > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(heightSize,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * The negative top margin equal to the header's height places it just above the frame's top
	 * edge. It only shows when the frame scrolls to a negative Y; with an 80 px header, scrollY
	 * -80 reveals all of it.
	 */
	private void layoutHeader() {
		this.measureChild(this.headerView);

		this.headerHeight = this.headerView.getMeasuredHeight();

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, headerHeight);
		layoutParams.gravity = Gravity.TOP;
		layoutParams.topMargin = -headerHeight;
		addView(headerView, layoutParams);
	}

	private void layoutFooter() {
		this.measureChild(this.footerView);

		this.footerHeight = this.footerView.getMeasuredHeight();

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, footerHeight);
		// The negative bottom margin places the footer just below the bottom edge, revealed by a
		// positive scrollY; scrollY equal to footerHeight shows it fully.
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.bottomMargin = -footerHeight;
		addView(footerView, layoutParams);
	}

	private void layoutError() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(errorView, layoutParams);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.onInflateComplete();
	}

	private void onInflateComplete() {
	}

	/**
	 * Returns the topmost visible or animating child under the touch point that is an AdapterView,
	 * ScrollView or WebView, or null when none matches.
	 */
	private View findTouchedChild(ViewGroup parent, MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();

		// The hit rects are in unscrolled child coordinates, so the frame's own scroll offset is
		// added; while a header is held at -80, the touch Y is shifted by -80.
		x = x + parent.getScrollX();
		y = y + parent.getScrollY();

		int childCount = parent.getChildCount();

		Rect hitRect = this.hitRect;
		// Children are searched from last to first because later children draw on top.
		for (int i = childCount - 1; i >= 0; --i) {
			View child = parent.getChildAt(i);
			if (child != null && (child.getVisibility() == View.VISIBLE
					|| child.getAnimation() != null)) {
				child.getHitRect(hitRect);

				if (hitRect.contains((int) x, (int) y)
						&& (child instanceof AdapterView
								|| child instanceof ScrollView || child instanceof WebView)) {
					return child;
				}
			}
		}

		return null;
	}

	/**
	 * True when the target is at its top, so a downward drag should reveal the header. For an
	 * AdapterView the first item must be visible with its top not above the list. If it has no
	 * child view, top stays 1 and the result is true. A null or other view type gives false.
	 */
	private boolean canPullDown(View target) {
		if (target != null) {
			if (target instanceof AdapterView) {
				AdapterView adapterView = (AdapterView) target;
				int position = adapterView.getFirstVisiblePosition();
				int top = 1;
				if (position == 0) {
					View child = adapterView.getChildAt(position);
					if (child != null) {
						top = child.getTop();
					}
					if (top >= 0) {
						return true;
					} else {
						return false;
					}
				}
				return false;
			}
			if (target instanceof ScrollView) {
				ScrollView scrollView = (ScrollView) target;
				return scrollView.getScrollY() <= 0;
			}
			if (target instanceof WebView) {
				WebView webView = (WebView) target;
				return webView.getScrollY() <= 0;
			}
		}

		return false;
	}

	/**
	 * True when the target is at its bottom, so an upward drag should reveal the footer; a null or
	 * other view type gives false.
	 */
	private boolean canPullUp(View target) {
		if (target != null) {
			if (target instanceof AdapterView) {
				AdapterView adapterView = (AdapterView) target;
				int last = adapterView.getLastVisiblePosition();
				int count = adapterView.getCount();
				int bottom = -1;
				// The last adapter item must be visible, and its bottom must be within this
				// frame's height; if the list has no child view, bottom stays -1 and the check
				// passes.
				if (last == (count - 1)) {
					int childCount = adapterView.getChildCount();
					View child = adapterView.getChildAt(childCount - 1);
					if (child != null) {
						bottom = child.getBottom();
					}
					if (bottom <= getHeight()) {
						return true;
					} else {
						return false;
					}
				}
				return false;
			}
			if (target instanceof ScrollView) {
				ScrollView scrollView = (ScrollView) target;
				View child = scrollView.getChildAt(0);
				int height = -1;
				if (child != null) {
					height = child.getMeasuredHeight();
				}
				// At the bottom when the content height fits within the frame's height plus the
				// current scroll; a ScrollView with no child gives height -1 and passes.
				if (height <= (getHeight() + scrollView.getScrollY())) {
					return true;
				} else {
					return false;
				}
			}
			if (target instanceof WebView) {
				WebView webView = (WebView) target;
				// Content height is scaled by the current zoom so it can be compared with
				// on-screen pixels.
				float contentHeight = webView.getContentHeight() * webView
						.getScale();
				int viewHeight = webView.getHeight() + webView.getScrollY();
				if (contentHeight <= viewHeight) {
					return true;
				} else {
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * The header pull needs a header-enabled mode and no footer refresh in progress, so gestures
	 * never start both refreshes at once.
	 */
	private boolean isHeaderEnabled() {
		return (this.mode == MODE_BOTH || this.mode == MODE_HEADER)
				&& this.footerState != STATE_REFRESHING;
	}

	private boolean isFooterEnabled() {
		return (this.mode == MODE_BOTH || this.mode == MODE_FOOTER)
				&& this.headerState != STATE_REFRESHING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (this.pullSide == PULL_SIDE_TOP) {
				if (this.headerState != STATE_REFRESHING) {
					// Release settles by the distance shown: at least the header height starts a
					// refresh, less snaps back to 0.
					int pullHeight = Math.abs(getScrollY());
					if (pullHeight >= this.headerHeight) {
						startHeaderRefresh();
					} else {
						scrollTo(0, 0);
						if (this.headerListener != null) {
							this.headerListener.onScrollChanged(0);
						}
					}
				} else {
					// While already refreshing, a pull beyond the header height settles back to
					// exactly the header height; a shorter one is left at its current offset.
					int pullHeight = Math.abs(getScrollY());
					if (pullHeight >= this.headerHeight) {
						scrollTo(0, -this.headerHeight);
						if (this.headerListener != null) {
							this.headerListener.onScrollChanged(-this.headerHeight);
						}
					}
				}
			} else if (this.pullSide == PULL_SIDE_BOTTOM) {
				if (this.footerState != STATE_REFRESHING) {
					int pullHeight = Math.abs(getScrollY());
					if (pullHeight >= this.footerHeight) {
						startFooterRefresh();
					} else {
						scrollTo(0, 0);
						if (this.footerListener != null) {
							this.footerListener.onScrollChanged(0);
						}
					}
				} else {
					int offset = Math.abs(getScrollY());
					if (offset >= this.footerHeight) {
						scrollTo(0, this.footerHeight);
						if (this.footerListener != null) {
							this.footerListener.onScrollChanged(this.footerHeight);
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Kept so resetHeader and resetFooter can move the baseline to where the finger is
			// now.
			this.lastEvent = MotionEvent.obtain(event);

			// Finger travel since the baseline, minus the baseline scroll. With a header held at
			// scrollY -80, a further 20 px downward gives 20 + 80 = 100.
			int dy = (int) event.getY() - (int) this.downEvent.getY()
					- this.downScrollY;
			if (dy > 0) {
				if (this.isHeaderEnabled() && canPullDown(this.touchTarget)) {
					moveHeader(dy);
					// The move is consumed here and never reaches the base class.
					return result;
				} else {
					// A refused pull snaps the frame back and starts a new baseline at this event,
					// so a later pull is measured from here rather than from the original touch.
					scrollTo(0, 0);
					if (this.headerListener != null) {
						this.headerListener.onScrollChanged(0);
					}
					this.downEvent = MotionEvent.obtain(event);
					this.downScrollY = getScrollY();
				}
			} else if (dy < 0) {
				if (this.isFooterEnabled() && canPullUp(this.touchTarget)) {
					moveFooter(dy);
					return result;
				} else {
					scrollTo(0, 0);
					if (this.footerListener != null) {
						this.footerListener.onScrollChanged(0);
					}
					this.downEvent = MotionEvent.obtain(event);
					this.downScrollY = getScrollY();
				}
			}
			break;
		default:
			break;
		}

		result = super.onTouchEvent(event);
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean isIntercept = false;
		if (this.refreshEnabled && !this.intercepting) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.downEvent = null;
				this.lastEvent = null;
				this.downScrollY = 0;
				this.touchTarget = null;

				this.downEvent = MotionEvent.obtain(event);
				this.lastEvent = MotionEvent.obtain(event);
				this.downScrollY = getScrollY();
				// The hit test runs against this frame's own children using a copy of the down
				// event.
				this.touchTarget = findTouchedChild(this, MotionEvent.obtain(event));
				break;
			case MotionEvent.ACTION_MOVE:
				if (this.downEvent != null) {
					int absDy = (int) event.getY() - (int) this.downEvent.getY()
							- this.downScrollY;
					// Below the slop the child keeps the gesture.
					if (Math.abs(absDy) < this.touchSlop) {
						return isIntercept;
					}
					// A downward drag at the child's top, or an upward drag at its bottom, is
					// taken over so onTouchEvent receives the following moves.
					if (((absDy > 0) && canPullDown(this.touchTarget))
							|| ((absDy < 0) && canPullUp(this.touchTarget))) {
						return true;
					}
				}
				break;
			default:
				break;
			}
			isIntercept = super.onInterceptTouchEvent(event);
		} else {
			// With refresh disabled or interception switched off, the base View touch handling
			// runs and its result is returned as the intercept decision.
			isIntercept = super.onTouchEvent(event);
		}

		return isIntercept;
	}

	/**
	 * Scrolls the frame up to reveal the header. When not refreshing, finger travel is divided by
	 * 3 for resistance: a 300 px drag gives scrollY -100. Crossing headerHeight flips the arrow
	 * and text to the release state, and dropping back below flips them again.
	 */
	private void moveHeader(int dy) {
		this.pullSide = PULL_SIDE_TOP;
		if (this.headerState != STATE_REFRESHING) {
			dy = dy / 3;
		} else {
			int absDy = Math.abs(dy);
			// While refreshing, travel up to the header height maps one to one, and travel beyond
			// it is scaled by (H/3 - h)/(H - h) in integer arithmetic. With frame height 900 and
			// header 80, a 480 px drag gives 80 + 400*220/820 = 187.
			if (absDy > this.headerHeight) {
				dy = this.headerHeight
						+ (dy - this.headerHeight)
						* (getHeight() / 3 - this.headerHeight)
						/ (getHeight() - this.headerHeight);
			}
		}

		scrollTo(0, -dy);

		if (this.headerListener != null) {
			this.headerListener.onScrollChanged(-dy);
		}

		int absDy = Math.abs(dy);
		if (this.headerState != STATE_REFRESHING) {
			if (absDy >= this.headerHeight) {
				if (this.headerState != STATE_RELEASE) {
					this.headerArrow.clearAnimation();
					this.headerArrow.startAnimation(this.headerRotateToRelease);
					this.headerText.setText(this.headerReleaseText);
					this.headerState = STATE_RELEASE;
				}
			} else if ((absDy < this.headerHeight)
					&& (this.headerState == STATE_RELEASE)) {
				this.headerArrow.clearAnimation();
				this.headerArrow.startAnimation(this.headerRotateToNormal);
				this.headerText.setText(this.headerPullText);
				this.headerState = STATE_RETURNING;
			}
		}
	}

	/**
	 * Mirror of moveHeader with negative dy: a -300 px drag gives -100 and scrollY 100. While
	 * refreshing, a -480 px drag with frame 900 and footer 80 gives -(80 + 400*220/820) = -187.
	 */
	private void moveFooter(int dy) {
		this.pullSide = PULL_SIDE_BOTTOM;
		if (this.footerState != STATE_REFRESHING) {
			dy = dy / 3;
		} else {
			int absDy = Math.abs(dy);
			if (absDy > this.footerHeight) {
				dy = -(this.footerHeight
						+ (Math.abs(dy) - this.footerHeight)
						* (getHeight() / 3 - this.footerHeight)
						/ (getHeight() - this.footerHeight));
			}
		}

		scrollTo(0, -dy);

		if (this.footerListener != null) {
			this.footerListener.onScrollChanged(-dy);
		}

		int absDy = Math.abs(dy);
		if (this.footerState != STATE_REFRESHING) {
			if (absDy >= this.footerHeight) {
				if (this.footerState != STATE_RELEASE) {
					this.footerArrow.clearAnimation();
					this.footerArrow.startAnimation(this.footerRotateToRelease);
					this.footerText.setText(this.footerReleaseText);
					this.footerState = STATE_RELEASE;
				}
			} else if ((absDy < this.footerHeight)
					&& (this.footerState == STATE_RELEASE)) {
				this.footerArrow.clearAnimation();
				this.footerArrow.startAnimation(this.footerRotateToNormal);
				this.footerText.setText(this.footerPullText);
				this.footerState = STATE_RETURNING;
			}
		}
	}

	/**
	 * Holds the frame so the header is exactly visible and swaps the arrow for the progress bar
	 * before calling onRefresh. The listener therefore sees the loading state already in place.
	 */
	private void startHeaderRefresh() {
		this.headerState = STATE_REFRESHING;
		scrollTo(0, -this.headerHeight);
		if (this.headerListener != null) {
			this.headerListener.onScrollChanged(-this.headerHeight);
		}
		this.headerArrow.clearAnimation();
		this.headerArrow.setVisibility(View.GONE);
		this.headerProgress.setVisibility(View.VISIBLE);
		this.headerText.setText(this.headerLoadingText);
		if (this.headerListener != null)
			this.headerListener.onRefresh();
	}

	private void startFooterRefresh() {
		this.footerState = STATE_REFRESHING;
		scrollTo(0, this.footerHeight);
		if (this.footerListener != null) {
			this.footerListener.onScrollChanged(this.footerHeight);
		}
		this.footerArrow.clearAnimation();
		this.footerArrow.setVisibility(View.GONE);
		this.footerProgress.setVisibility(View.VISIBLE);
		this.footerText.setText(this.footerLoadingText);
		if (this.footerListener != null)
			this.footerListener.onRefresh();
	}

	/**
	 * Starts a header refresh directly, without checking the mode or a running footer refresh.
	 */
	public void doHeaderViewRefresh() {
		startHeaderRefresh();
	}

	public void doFooterViewRefresh() {
		startFooterRefresh();
	}

	/**
	 * Returns the header to its idle look and scroll 0. It also moves the drag baseline to the
	 * last move point, so a finger still down continues from where it is instead of jumping by the
	 * old offset.
	 */
	private void resetHeader() {
		this.headerState = STATE_NORMAL;

		scrollTo(0, 0);
		if (this.headerListener != null) {
			this.headerListener.onScrollChanged(0);
		}
		this.headerProgress.setVisibility(View.GONE);
		this.headerArrow.setVisibility(View.VISIBLE);
		this.headerText.setText(this.headerPullText);

		// downScrollY becomes 0 here, since the scroll was just reset.
		if (this.lastEvent != null) {
			this.downEvent.setLocation(this.lastEvent.getX(), this.lastEvent.getY());
			this.downScrollY = getScrollY();
		}
	}

	private void resetFooter() {
		this.footerState = STATE_NORMAL;

		scrollTo(0, 0);
		if (this.footerListener != null) {
			this.footerListener.onScrollChanged(0);
		}
		this.footerProgress.setVisibility(View.GONE);
		this.footerArrow.setVisibility(View.VISIBLE);
		this.footerText.setText(this.footerPullText);

		if (this.lastEvent != null) {
			this.downEvent.setLocation(this.lastEvent.getX(), this.lastEvent.getY());
			this.downScrollY = getScrollY();
		}
	}

	public void doHeaderViewRefreshComplete() {
		resetHeader();
	}

	public void doFooterViewRefreshComplete() {
		resetFooter();
	}

	public boolean isHeaderViewRefresh() {
		return STATE_REFRESHING == this.headerState;
	}

	public boolean isFooterViewRefresh() {
		return STATE_REFRESHING == this.footerState;
	}

	/**
	 * Only visibility changes; the error view stays a child of this frame, and while visible it is
	 * a ScrollView that findTouchedChild can pick.
	 */
	public void showErrorView() {
		if (this.errorView != null)
			this.errorView.setVisibility(View.VISIBLE);
	}

	public void hideErrorView() {
		if (this.errorView != null)
			this.errorView.setVisibility(View.INVISIBLE);
	}

	public boolean isErrorViewShown() {
		if ((this.errorView != null)
				&& (this.errorView.getVisibility() == View.VISIBLE)) {
			return true;
		}
		return false;
	}

	public void setErrorMessage(String msg) {
		if (this.errorText != null)
			this.errorText.setText(msg);
	}

	public void resetErrorMessage() {
		if (this.errorText != null)
			this.errorText.setText(this.networkErrorText);
	}

	public void setErrorImage(int resId) {
		if (this.errorImage != null)
			this.errorImage.setImageResource(resId);
	}

	/**
	 * After removal the errorView field still refers to the detached view, so the show, hide and
	 * message methods keep acting on it.
	 */
	protected final void removeErrorView() {
		if (this.errorView != null)
			removeView(this.errorView);
	}

	public void setHeaderTextViewColor(int color) {
		if (this.headerText != null)
			this.headerText.setTextColor(color);
	}

	public void setHeaderImageView(int resId) {
		if (this.headerArrow != null)
			this.headerArrow.setImageResource(resId);
	}

	/**
	 * Fixed at construction from the measured header layout.
	 */
	public int getHeaderHeight() {
		return this.headerHeight;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setOnHeaderViewRefreshListener(RefreshCallback listener) {
		this.headerListener = listener;
	}

	/** Hears only the header's refresh. */
	public interface OnHeaderViewRefreshListener {
		void onHeaderViewRefresh();
	}

	/** Hears only the footer's refresh. */
	public interface OnFooterViewRefreshListener {
		void onFooterViewRefresh();
	}

	/**
	 * Wraps a refresh-only listener in a RefreshCallback whose scroll updates are ignored.
	 */
	public void setOnHeaderViewRefreshListener(final OnHeaderViewRefreshListener listener) {
		setOnHeaderViewRefreshListener(new RefreshCallback() {
			public void onScrollChanged(int scrollY) {
			}

			public void onRefresh() {
				listener.onHeaderViewRefresh();
			}
		});
	}

	public void setOnFooterViewRefreshListener(final OnFooterViewRefreshListener listener) {
		setOnFooterViewRefreshListener(new RefreshCallback() {
			public void onScrollChanged(int scrollY) {
			}

			public void onRefresh() {
				listener.onFooterViewRefresh();
			}
		});
	}

	/** The error view says the network failed. */
	public void showNetworkError() {
		setErrorMessage(getContext().getString(R.string.meta_network_error));
	}

	public void setOnFooterViewRefreshListener(RefreshCallback listener) {
		this.footerListener = listener;
	}

	/**
	 * When false, onInterceptTouchEvent stops detecting pulls and uses the base touch handling
	 * instead.
	 */
	public void setRefreshEnable(boolean refreshEnabled) {
		this.refreshEnabled = refreshEnabled;
	}

	public void setIntercept(boolean intercepting) {
		this.intercepting = intercepting;
	}

	public void setHeaderViewPadding(int left, int top, int right, int bottom) {
		if (this.headerView != null)
			this.headerView.setPadding(left, top, right, bottom);
	}

	/**
	 * header/footer滑动及刷新的监听
	 */
	public static interface RefreshCallback {
		/**
		 * 监听header/footer的滑动距离。
		 *
		 * @param scrollY 滑动的距离，下拉为负值，上拉为正值。
		 */
		public void onScrollChanged(int scrollY);

		/**
		 * 监听header/footer刷新。
		 */
		public void onRefresh();
	}
}
