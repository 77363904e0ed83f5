/*
 * Renders a portal form's comment items as a vertical list of rows. Each row is inflated from a
 * layout and filled with avatar or cover images, star and badge images, HTML text, nested replies
 * and counters. bind measures the avatar and the width budget, then createView sends a whole
 * PortalForm to createFormView or a single Style9 item to createSingleComment, and finish later
 * hands the page info built there to the inner or outer pager. Rows are tagged with their comment
 * id, which showReply, refreshItem and toggleUpVote use to rebuild one row's reply panel in place.
 * A static popup and its flags are shared by every instance.
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelin.bookread.ndb.parser.html.HtmlParser;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.CommentNotifier;
import com.tormelin.common.ImageShape;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.BarHelper;
import android.text.style.ImageSpan;
import com.tormelin.common.view.ILinearLayout;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.NdDataConst.ImgType;
import com.tormelin.netprotocol.NdDataConst.MockType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style7;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style9;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style9_Child;
import com.tormelin.util.DataCache;
import com.tormelin.util.DisplayUtil;
import com.tormelin.util.convert.ConvertUtils;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.style.PageInfo;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleAvatarView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.tormelin.zone.style.view.StyleLayout;
import com.fuchun.reader.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StyleCommentFormView extends FormView implements UpVoteManager.OnUpVoteListener {

	/**
	 * Shared by all instances. When it is true and the tapped comment matches currentCommentId,
	 * showPopupMenu clears it and returns without building a menu.
	 */
	private static boolean optionsShowing;
	/**
	 * One options popup for every instance. showPopupMenu dismisses any showing one before
	 * replacing it, and release and dismissPopup dismiss and null it.
	 */
	public static PopupWindow popupWindow;
	/**
	 * Initialised non-null so showPopupMenu can call equals on it directly; dismissPopup puts it
	 * back to the same initial value.
	 */
	private static String currentCommentId = "";
	/**
	 * Holds the caption and every comment row. It is rebuilt from scratch when updateMode is NONE
	 * and reused as-is for append and remove updates.
	 */
	LinearLayout contentLayout;
	/**
	 * Kept across binds so createCaption refills the same inflated view instead of inflating a new
	 * one.
	 */
	private View captionView;
	/**
	 * Read from the bundle key FrameCommentType. Values 1 to 6 choose the caption icon, whether
	 * counters, reward or yuepiao figures are shown, and which rows are touch targets.
	 */
	private int commentType;
	/**
	 * Set in bind to the default width less the avatar width and 52 dp.
	 */
	private int maxWidth;
	/**
	 * Taken from the host intent; it enables the empty placeholder and the book detail link on
	 * detail rows.
	 */
	private boolean fromUserGrade;
	/**
	 * This set holds the ids registered by this view. release() unregisters every id in it and
	 * then clears it.
	 */
	private Set<String> commentIds = new HashSet<String>();

	/**
	 * Created at most once by createFormView, while null, when the form reports more records than
	 * it holds. reset clears it, and finish enables load more exactly when it is non-null.
	 */
	private PageInfo pageInfo;

	/**
	 * One dp smaller than avatarBackgroundSize on each axis; set in bind.
	 */
	private ImageShape avatarSize;
	private ImageShape avatarBackgroundSize;

	/**
	 * String form of the int stored under data_old_panda_restype, refreshed on every form or
	 * single-item build.
	 */
	String restypeText;
	DataCache dataCache = new DataCache();
	/**
	 * Both callbacks are created once per view and hold a reference back to this instance.
	 */
	final HtmlParser.Callback htmlCallback = new HtmlParseCallback(this);
	ReaduserdoNdAction.Listener readuserdoListener = new ReaduserdoListener(this);
	/**
	 * Constructor context, used for strings, colour lists and new views.
	 */
	Context context;

	public StyleCommentFormView(Context context) {
		super(context);
		this.context = context;
	}

	public StyleCommentFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Clearing pageInfo matters because createFormView only builds a new one while the field is
	 * null.
	 */
	@Override
	public void reset() {
		super.reset();

		pageInfo = null;
	}

	@Override
	public final Enum<?> getFormStyle() {
		return FormStyle.COMMENT;
	}

	@Override
	public <E> void bind(E item, Bundle data) {
		super.bind(item, data);

		// Sizes are measured on every bind so that avatarSize and maxWidth follow the current
		// drawable and screen defaults.
		avatarBackgroundSize = BitmapUtils.getDrawableSize(R.drawable.avater_bg);
		avatarSize = new ImageShape(avatarBackgroundSize.width - DisplayUtil.dipToPx(1),
				avatarBackgroundSize.height - DisplayUtil.dipToPx(1));

		Activity activity = getHostActivity();
		if (activity != null) {
			fromUserGrade = activity.getIntent().getBooleanExtra("param_key_from_usergrade", false);
		}

		// Example: with a default width of 1080 px, a 1 dp of 3 px and a 150 px background, the
		// avatar is 147 px and maxWidth is 1080 - 147 - 156 = 777 px.
		maxWidth = ImageShape.getDefault().width - avatarSize.width - DisplayUtil.dipToPx(52);

		View content = createView(item, data);
		// Only a full rebuild installs the view; in append and remove modes createFormView has
		// already changed the existing contentLayout in place.
		if (updateMode == FormView.UpdateMode.NONE) {
			setFormContent(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public <E> void finish(E item, Bundle data) {
		if (null != item && !(item instanceof PortalForm)) {
			if (item instanceof ProtocolData.PortalItem_BaseStyle) {

			}
		}
		// Paging is pushed only for a full rebuild whose loaded index matches the requested one.
		// Load more is turned on only when createFormView found more records than items.
		if (updateMode == FormView.UpdateMode.NONE && loadedIndex == requestIndex) {
			if (useInnerPager) {
				if (innerPager != null) {
					innerPager.setPageInfo(pageInfo);
					innerPager.setLoadMoreEnabled(pageInfo == null ? false : true);
				}
			} else {
				if (outerPager != null) {
					outerPager.setPageInfo(pageInfo);
					outerPager.setLoadMoreEnabled(pageInfo == null ? false : true);
				}
			}
		}
	}

	@Override
	public void release() {
		// Because the popup is static, releasing any instance dismisses a menu opened by any
		// other.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		// Every id added by registerComment is unregistered here so the notifier keeps no listener
		// holding this view.
		Iterator<String> iterator = commentIds.iterator();
		while (iterator.hasNext()) {
			String commentID = iterator.next();
			CommentNotifier.getInstance().unregister(commentID);
		}
		commentIds.clear();
		super.release();
	}

	/**
	 * A PortalForm produces the whole list, a base-style item produces one row, and null or any
	 * other type yields null.
	 */
	private <E> View createView(E item, Bundle data) {
		View content = null;
		if (item != null) {
			if (item instanceof PortalForm) {
				content = createFormView((PortalForm) item, data);
			} else if (item instanceof ProtocolData.PortalItem_BaseStyle) {
				content = createSingleComment((PortalItem_BaseStyle) item, data);
			}
		}
		return content;
	}

	private View createFormView(PortalForm form, Bundle data) {
		int index = 0;
		int subTabIndex = 0;
		// Without a bundle, commentType keeps the value from the previous bind and the sub-tab
		// index is 0.
		if (data != null) {
			commentType = data.getInt("FrameCommentType");
			subTabIndex = data.getInt("item_sub_tab_index", 0);
		}

		// A full rebuild drops the old container. Append and remove updates keep it so existing
		// rows survive.
		if (updateMode == FormView.UpdateMode.NONE) {
			contentLayout = null;
		}

		if (contentLayout == null) {
			contentLayout = new LinearLayout(getContext());
			contentLayout.setOrientation(LinearLayout.VERTICAL);
		}
		// The caption exists only for types 1 to 6. In update modes createCaption refreshes the
		// attached caption view but does not add it again.
		if (1 == commentType || 2 == commentType || 3 == commentType || 4 == commentType || 5 == commentType
				|| 6 == commentType) {
			captionView = createCaption(captionView, form);

			if (updateMode == FormView.UpdateMode.NONE)
				addItemView(contentLayout, captionView);
		}

		restypeText = getIntValue("data_old_panda_restype", 0) + "";
		// Rows are built only for COMMENT-style forms that carry at least one item; otherwise the
		// else branch may show the empty placeholder.
		if (form != null && form.style == FormStyle.COMMENT.value && form.dataItemList != null
				&& !form.dataItemList.isEmpty()) {
			int itemCount = form.dataItemList.size();

			if (updateMode == FormView.UpdateMode.REMOVE) {
				removeItemViews(contentLayout);
			} else {
				// Rows already present are skipped by starting from the layout's item count.
				// Example: 10 rows shown and a form now holding 20 items builds indexes 10 to 19.
				int startIndex = getItemViewCount(contentLayout);
				PortalItem_BaseStyle baseStyle;
				ProtocolData.PortalItem_Style9 itemStyle9 = null;

				boolean atFront = insertPosition == FormView.Position.FRIST;
				if (updateMode == FormView.UpdateMode.APPEND) {
					if (!atFront) {
						// The row that was last had its divider hidden by createCommentView. It is
						// passed here with 0, the value of View.VISIBLE, before new rows follow
						// it.
						setChildViewDriver(contentLayout, startIndex - 1, R.id.driver, 0);
					}

					// The caption is counted among the layout's children, so the start index drops
					// by one to line up with the item list.
					if (isCaptionAttached()) {
						startIndex--;
					}
				}

				// When inserting at the front, each pass reads item 0 of the list. That item
				// counts as last only when it is the list's sole entry.
				for (index = startIndex; index < itemCount; ++index) {
					baseStyle = form.dataItemList.get(atFront ? 0 : index);
					// Items that are not Style9 are skipped and leave no row, but they still count
					// toward itemCount.
					if (baseStyle == null || !(baseStyle instanceof ProtocolData.PortalItem_Style9))
						continue;

					itemStyle9 = (ProtocolData.PortalItem_Style9) baseStyle;
					View child = createCommentView(itemStyle9,
							atFront ? (itemCount == 1) : isLastItem(index, itemCount), index, form);
					// Reply wiring comes before adding so the row is complete when it enters the
					// layout.
					bindReply(child, itemStyle9, form);
					addItemView(contentLayout, child);
				}
			}

			// Example: recordCount 45 with 10 items gives pageIndex 1, pageSize 10 and recordNum
			// 45, and the pager can then request further pages through listButtonAction.
			if ((int) form.recordCount > itemCount && pageInfo == null) {
				pageInfo = new PageInfo();
				pageInfo.tabIndex = subTabIndex;
				pageInfo.pageIndex = 1;
				pageInfo.pageSize = itemCount;
				pageInfo.recordNum = (int) form.recordCount;
				pageInfo.action = form.listButtonAction;
				pageInfo.formView = this;
			}
		} else if (fromUserGrade) {
			// With no comment items and a host opened from user grade, a placeholder naming the
			// form's caption stands in for the rows.
			showEmptyView(contentLayout, form.caption);
		}

		return contentLayout;
	}

	private void registerComment(final ProtocolData.PortalItem_Style9 style) {
		// The id is kept so release can unregister it; the listener holds both this view and the
		// item.
		commentIds.add(style.commentID);
		CommentNotifier.getInstance().register(style.commentID, new CommentNotifyListener(this, style));
	}

	private void bindReply(final View itemView, final ProtocolData.PortalItem_Style9 style,
			final ProtocolData.PortalForm form) {
		// Inline replying is wired only when the item has a reply action and no replyHref. Rows
		// with replyHref open that link on click instead.
		if (!TextUtils.isEmpty(ConvertUtils.getReplyAction(style)) && TextUtils.isEmpty(style.replyHref)) {
			bindReplyAction(itemView, FormStyle.toFormStyle(form.style), style, null,
					new ReplySubmitListener(this, style));
			registerComment(style);
		}

	}

	/** A reply written to the comment shows first among its replies. */
	void showReply(ProtocolData.PortalItem_Style9 comment, PortalItem_Style9_Child reply) {
		if (comment.childList == null) {
			comment.childList = new ArrayList<PortalItem_Style9_Child>();
		}
		comment.childList.add(0, reply);
		// Rows are matched by the comment id stored as their tag. The old subComments panel is
		// removed first because createChildComments only rebuilds the panel when none is present.
		for (int i = 0; contentLayout != null && i < contentLayout.getChildCount(); i++) {
			View row = contentLayout.getChildAt(i);
			if (comment.commentID.equals(row.getTag())) {
				View old = row.findViewById(R.id.subComments);
				if (old != null) {
					((ViewGroup) old.getParent()).removeView(old);
				}
				createChildComments(row, comment);
			}
		}
	}

	private boolean isCaptionAttached() {
		// addItemView relies on this to insert front rows after the caption at index 1 rather than
		// before it.
		return captionView != null && contentLayout.indexOfChild(captionView) != -1 ? true : false;
	}

	private void showEmptyView(LinearLayout contentLayout, String text) {
		if (contentLayout != null) {
			int screenHeight = getResources().getDisplayMetrics().heightPixels;
			int statusBarHeight = BarHelper.getStatusBarHeight(getHostActivity());
			int noNetIconHeight = BitmapUtils.getDrawableSize(R.drawable.meta_none).height;

			// Example: a 1920 px screen, a 75 px status bar, 174 dp at 3 px per dp (522 px) and a
			// 300 px icon leave 1023 px, so the icon's top margin is 341 - 30 = 311 px.
			int contentHeight = screenHeight - statusBarHeight - DisplayUtil.dipToPx(87 * 2) - noNetIconHeight;
			LinearLayout l = new LinearLayout(getContext());
			l.setOrientation(LinearLayout.VERTICAL);

			ImageView imageView = new ImageView(getContext());
			imageView.setImageResource(R.drawable.meta_none);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			iconParams.gravity = Gravity.CENTER;
			iconParams.topMargin = contentHeight / 3 - DisplayUtil.dipToPx(10);

			l.addView(imageView, iconParams);

			TextView textView = new TextView(getContext());
			// The form caption is substituted into the no_content string.
			textView.setText(getResources().getString(R.string.no_content, text));
			textView.setTextColor(getResources().getColorStateList(R.color.uniform_light_gray));
			textView.setTextSize(20);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textParams.gravity = Gravity.CENTER;
			textParams.topMargin = DisplayUtil.dipToPx(20);
			l.addView(textView, textParams);

			contentLayout.addView(l, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * The row view is built and returned as the content view. A non-Style9 item here throws a
	 * ClassCastException.
	 */
	private View createSingleComment(PortalItem_BaseStyle style, Bundle data) {
		// data must be non-null. Index and size only decide whether this row's divider is hidden.
		int index = data.getInt("data_index");
		int count = data.getInt("data_size");

		restypeText = getIntValue("data_old_panda_restype", 0) + "";
		if (style != null) {
			return createCommentView(((ProtocolData.PortalItem_Style9) style), isLastItem(index, count), 0, null);
		}

		return null;
	}

	private void addItemView(LinearLayout layout, View itemView) {
		if (layout != null && itemView != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Front inserts go right after an attached caption (index 1) or at the very top; all
			// other inserts append.
			if (insertPosition == FormView.Position.FRIST)
				layout.addView(itemView, isCaptionAttached() ? 1 : 0, lp);
			else
				layout.addView(itemView, lp);
		}
	}

	private View createCommentView(final ProtocolData.PortalItem_Style9 commentStyle9, boolean isLast, int index,
			final PortalForm form) {
		if (null != commentStyle9) {
			// Detail comments with a score publish their up-vote state into the style layout store
			// under data_comment_has_up_vote.
			if (ConvertUtils.toBoolean(commentStyle9.isCommentDetail)) {

				if (commentStyle9.score > 0) {
					putBoolean("data_comment_has_up_vote", ConvertUtils.toBoolean((commentStyle9.hasUpVote)));
				}
			}

			View v = null;
			// Old SDKs with a comment id use the special layout. Elsewhere the normal layout is
			// tried first, with the special one as a fallback if inflation throws.
			try {
				if (isOldSdk && !TextUtils.isEmpty(commentStyle9.commentID))
					v = View.inflate(getContext(), R.layout.style_comment_special, null);
				else {
					try {
						v = View.inflate(getContext(), R.layout.style_comment, null);
					} catch (Exception e) {
						e.printStackTrace();
						v = View.inflate(getContext(), R.layout.style_comment_special, null);
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				v = View.inflate(getContext(), R.layout.style_comment_simple, null);
				return v;
			}
			// The tag is the comment id that showReply and refreshItem use to find this row later.
			v.setTag(commentStyle9.commentID);
			// Every full layout must contain panel_info as an ILinearLayout, because the cast and
			// the listeners are not guarded.
			ILinearLayout iLinearLayout = (ILinearLayout) v.findViewById(R.id.panel_info);
			iLinearLayout.setOnInterceptTouchListener(new PanelInterceptListener(this));
			iLinearLayout.setOnTouchListener(new PanelTouchListener(this, v));

			// The top strip appears if any of name, subtitle, club flag or a positive reward is
			// present; the bottom strip works the same way for stats and counts.
			if (!TextUtils.isEmpty(commentStyle9.userName) || !TextUtils.isEmpty(commentStyle9.subTitle)
					|| ConvertUtils.toBoolean((commentStyle9.isClub))
					|| ConvertUtils.toInt((commentStyle9.rewardCoin)) > 0)
				v.findViewById(R.id.top).setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(commentStyle9.statInfo) || ConvertUtils.toInt((commentStyle9.msgCount)) > 0
					|| ConvertUtils.toInt((commentStyle9.upCount)) > 0 || ConvertUtils.toBoolean(commentStyle9.isUp))
				v.findViewById(R.id.bottom).setVisibility(View.VISIBLE);

			// Book-cover items show the cover only when they have a book link and are not a detail
			// view. Otherwise the image is treated as an avatar.
			if (commentStyle9.imgType == ImgType.BOOK_COVER.value) {
				if (!TextUtils.isEmpty(commentStyle9.bookHref)
						&& !ConvertUtils.toBoolean((commentStyle9.isCommentDetail)))
					loadBookCover(v, R.id.cover, commentStyle9.img, commentStyle9.bookHref);
				else
					loadAvatar(v, R.id.avatar, commentStyle9.img, commentStyle9.userNameHref,
							ConvertUtils.toBoolean((commentStyle9.isCommentDetail)));
			} else if (commentStyle9.imgType == ImgType.APP_LOGO.value) {
				loadAppLogo(v, R.id.app_cover, commentStyle9.img, commentStyle9.bookHref);
			} else if (commentStyle9.imgType == ImgType.NEWS_COVER.value) {
				loadNewsCover(v, R.id.news_cover, commentStyle9.img, commentStyle9.bookHref);
			}

			if (!TextUtils.isEmpty(commentStyle9.giftImgUrl)) {
				loadGiftImage(v, R.id.gift_img, commentStyle9.giftImgUrl);
				TextView tx_gift_num = (TextView) v.findViewById(R.id.gift_num);
				// Example: 998 shows as "998", while 999 and above show as "999+".
				if (commentStyle9.giftNum < 999) {
					tx_gift_num.setText(String.valueOf(commentStyle9.giftNum));
				} else {
					tx_gift_num.setText("999+");
				}
				tx_gift_num.setVisibility(View.VISIBLE);
				// Without body text the stat line is pushed down 35 px to sit below the gift
				// image.
				if (TextUtils.isEmpty(commentStyle9.content)) {
					((TextView) v.findViewById(R.id.statInfo)).setPadding(0, 35, 0, 0);
				}
			}

			if (!TextUtils.isEmpty(commentStyle9.bookHref) && ConvertUtils.toBoolean((commentStyle9.isCommentDetail))
					&& fromUserGrade) {
				setDetailClick(v, R.id.bookDetail, commentStyle9.bookHref);
			}

			if (!TextUtils.isEmpty(commentStyle9.levelImgUrl)) {
				loadLevelImage(v, R.id.vip_v, commentStyle9.levelImgUrl);
			}

			setHtmlText(v, R.id.userName, commentStyle9.userName);
			// The level image is loaded separately above, so its exact img tag is removed from the
			// subtitle before star parsing.
			String s = commentStyle9.subTitle == null ? "" : commentStyle9.subTitle.replace("<img src='" + commentStyle9.levelImgUrl + "'/>", "");
			// Group 1 captures the src value of each img tag, whether it is quoted with single or
			// double quotes.
			String patternStr = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";

			// 解析得到的星级html字符串
			if (!TextUtils.isEmpty(s) && !s.equals("&nbsp;")) {
				Pattern pattern = Pattern.compile(patternStr);
				Matcher matcher = pattern.matcher(s);
				// Matched tags fill the 15 slots in order. At most the first 8 non-empty slots
				// become images.
				String[] imgTags = new String[15];
				int length = 0;
				while (matcher.find()) {// 依次循环星级字符串
					imgTags[length] = matcher.group();
					length++;
				}
				LinearLayout subTitle = (LinearLayout) v.findViewById(R.id.vip_star);
				int subTitleSize = (int) getResources().getDimension(R.dimen.vip_star_size);
				int vipStarMargin = (int) getResources().getDimension(R.dimen.vip_star_margin);
				for (int i = 0; i < imgTags.length && i < 8 && !TextUtils.isEmpty(imgTags[i]);) {
					String src = "";
					String tag = imgTags[i];
					com.a.a.a.a.a_2 elem = null;
					// src stays empty if the caught exception is thrown. An empty src then adds no
					// star, because addStarImage only adds a view for a non-empty url.
					try {
						elem = com.a.a.a.a.d.b(imgTags[i]);
						src = elem.a("src");
					} catch (com.a.a.a.a.a.c e) {
						e.printStackTrace();
					}
					imgTags[i] = src;
					// Without "&nbsp;" every image is a star. With it, img tags whose id is
					// herolv, top or tag1 go to the dedicated badge views instead.
					if (!s.contains("&nbsp;")) {
						addStarImage(subTitle, imgTags[i], subTitleSize, vipStarMargin);
					} else {
						if (!tag.contains("id")) {
							addStarImage(subTitle, imgTags[i], subTitleSize, vipStarMargin);
						} else {
							String id = "";
							if (elem != null)
								id = elem.a("id");
							if (id.trim().equalsIgnoreCase("herolv")) {

								loadLevelImage(v, R.id.subTitle_new1, imgTags[i]);

							} else if (id.trim().equalsIgnoreCase("top")) {

								loadLevelImage(v, R.id.subTitle_new2, imgTags[i]);
							} else if (id.trim().equalsIgnoreCase("tag1")) {
								loadLevelImage(v, R.id.subTitle_new3, imgTags[i]);
							} else {
								addStarImage(subTitle, imgTags[i], subTitleSize, vipStarMargin);
							}
						}
					}
					i++;
				}
			}
			// Each of these text setters leaves its view untouched when the value is empty.
			setHtmlText(v, R.id.commentTitle, commentStyle9.commentTitle);

			// The text is built on a background task, so the returned view is filled later. It is
			// returned at once only so the extend button can target it.
			TextView contentTV = setContentText(v, R.id.content, commentStyle9.content, commentStyle9.maxRows,
					commentStyle9.score, commentStyle9.href);

			// A reply panel is added when the item has replies or a support list, with 12 dp of
			// space below it.
			if ((commentStyle9.childList != null && commentStyle9.childList.size() > 0)
					|| (commentStyle9.supportList != null && !TextUtils.isEmpty(commentStyle9.supportList))) {
				LinearLayout childRoot = (LinearLayout) v.findViewById(R.id.panel_right);
				LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				childParams.bottomMargin = DisplayUtil.dipToPx(12);
				childRoot.addView(buildChildComments(commentStyle9, v), childParams);
			}

			// Only detail views offer the extend button, and it shows only when maxRows caps the
			// text.
			if (ConvertUtils.toBoolean((commentStyle9.isCommentDetail))) {
				showExtendButton(v, commentStyle9.content, commentStyle9.maxRows, commentStyle9.score, contentTV);
			}

			// A right-side info string replaces the counters and shrinks the stat line to wrap its
			// content. Detail rows and types 2 to 5 show no counters at all.
			if (!TextUtils.isEmpty(commentStyle9.rightInfo)) {
				setHtmlText(v, R.id.rightInfo, commentStyle9.rightInfo);
				resizeTextView(v, R.id.statInfo);
			} else if (commentStyle9.isCommentDetail == 1 || 2 == commentType || 3 == commentType || 4 == commentType
					|| 5 == commentType) {

			} else {
				setMsgCount(v, R.id.msgCount, commentStyle9.msgCount);
				setMsgCount(v, R.id.upCount, commentStyle9.upCount);
				setMsgCount(v, R.id.rewardCount, commentStyle9.rewardCoin);
			}

			setHtmlText(v, R.id.statInfo, commentStyle9.statInfo);

			// Type 2 shows rewardCoin in the reward panel and type 4 shows it as yuepiao. A
			// non-numeric value parses to 0, which keeps both hidden.
			if (1 == commentType) {

			} else if (2 == commentType) {
				int coin = 0;
				try {
					coin = Integer.parseInt(commentStyle9.rewardCoin);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setRewardCount(v, R.id.reward, coin);
			} else if (4 == commentType) {
				int coin = 0;
				try {
					coin = Integer.parseInt(commentStyle9.rewardCoin);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setYuepiaoCount(v, R.id.yuepiao, coin);
			}

			// The last row hides its divider. Appending later turns it back on through
			// setChildViewDriver.
			if (isLast)
				v.findViewById(R.id.driver).setVisibility(View.GONE);

			// Rows that open a link get a pressed-state background and a selector name colour,
			// except on old SDKs.
			if (!isOldSdk && (!TextUtils.isEmpty(commentStyle9.href)
					|| !TextUtils.isEmpty(commentStyle9.replyHref))) {
				v.setBackgroundResource(R.drawable.bg_style_item_selector);
				((TextView) v.findViewById(R.id.userName))
						.setTextColor(context.getResources().getColorStateList(R.color.uniform_red_black_selector));
			}

			if (!TextUtils.isEmpty(commentStyle9.replyHref)) {
				v.setOnClickListener(new ReplyHrefClickListener(this, commentStyle9));
			}

			// Non-detail rows get a reply button. Its listener receives the form so the menu can
			// pass it on to the controls.
			if (!ConvertUtils.toBoolean((commentStyle9.isCommentDetail))) {
				ImageView replyBtn = (ImageView) v.findViewById(R.id.replyImageView);
				replyBtn.setVisibility(View.VISIBLE);
				replyBtn.setOnClickListener(new ReplyClickListener(this, commentStyle9, form));
			}

			return v;
		}

		return null;
	}

	void showPopupMenu(final View v, final ProtocolData.PortalItem_Style9 commentStyle9, PortalForm form) {
		if (commentStyle9 != null) {
			// A second tap on the same comment while its menu is marked as showing clears the flag
			// and returns without building a new menu.
			if (!optionsShowing || !currentCommentId.equals(commentStyle9.commentID)) {
				currentCommentId = commentStyle9.commentID;
			} else {
				optionsShowing = false;
				return;
			}

			putBoolean("data_comment_has_up_vote", ConvertUtils.toBoolean((commentStyle9.hasUpVote)));

			LinearLayout menuRoot = new LinearLayout(getContext());
			menuRoot.setBackgroundResource(R.drawable.quick_bg_bg);
			menuRoot.setOrientation(LinearLayout.HORIZONTAL);
			menuRoot.setGravity(Gravity.CENTER);

			DisplayMetrics dm = getResources().getDisplayMetrics();

			ArrayList<PortalItem_Style7> controlList = commentStyle9.controlList;

			// controlList must be non-null; each entry becomes one control in the horizontal bar.
			int count = controlList.size();

			// Sizes are rounded to the nearest pixel. Example: at density 2.0, three controls give
			// 3 × 160 px plus 6 dp of padding in width, and 76 px plus 12 dp in height.
			int itemWidth = ((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, dm) + 0.5));
			int menuWidth = itemWidth * count + DisplayUtil.dipToPx(4 + 2);

			int itemHeight = ((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, dm) + 0.5));
			int menuHeight = itemHeight + DisplayUtil.dipToPx(6 + 6);

			LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rootParams.setMargins(DisplayUtil.dipToPx(4), DisplayUtil.dipToPx(4), DisplayUtil.dipToPx(4),
					DisplayUtil.dipToPx(4));
			menuRoot.setLayoutParams(rootParams);
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Registers this view for id 0; toggleUpVote only acts when actionid is 0.
			UpVoteManager.register(0, this);
			for (int i = 0; i < count; i++) {
				PortalItem_Style7 item = controlList.get(i);
				if (item == null)
					continue;

				FormView view = formViewFactory.create(getContext(), item, MockType.toMockType(item.mockType));
				// Only factory results of type MockTabRprcoFormView are added. Each carries the
				// form as its tag and shares this view's click and state listeners.
				if (view != null && view instanceof MockTabRprcoFormView) {
					MockTabRprcoFormView mockTabFormView = (MockTabRprcoFormView) view;
					mockTabFormView.setOnStyleClickListener(onStyleClickListener);
					mockTabFormView.setOnItemStateChangedListener(onItemStateChangedListener);
					mockTabFormView.setVisibility(View.VISIBLE);
					mockTabFormView.setStyleView(getStyleView());
					mockTabFormView.setData(item, new Bundle());
					mockTabFormView.setTag(form);

					menuRoot.addView(mockTabFormView, itemParams);
				}

				// A separator follows every entry except the last, even when that entry added no
				// view.
				if (i != count - 1) {
					TextView tvLine = new TextView(context);
					tvLine.setBackgroundResource(R.drawable.quick_line);
					menuRoot.addView(tvLine, itemParams);
				}
			}

			// The shared popup from an earlier tap, possibly from another instance, is closed
			// before it is replaced.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}

			popupWindow = new PopupWindow(menuRoot, menuWidth, menuHeight);

			// A background drawable is set together with outside touchability, so touches outside
			// the popup can dismiss it.
			BitmapDrawable bmp = new BitmapDrawable();
			popupWindow.setBackgroundDrawable(bmp);
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			popupWindow.setAnimationStyle(R.style.popwin_anim_style);
			// The popup sits left of the anchor and is centred on it vertically. Example: anchor
			// at (600, 400), 80 px tall, popup 492 × 100 gives x = 108 and y = 390.
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - popupWindow.getWidth(),
					location[1] + v.getHeight() / 2 - popupWindow.getHeight() / 2);
			popupWindow.setFocusable(true);
			popupWindow.setOnDismissListener(new PopupDismissListener(this));

		}
	}

	private void resizeTextView(View v, int tvid) {
		if (v == null || tvid == 0) {
			return;
		}

		TextView tv = (TextView) v.findViewById(tvid);
		if (tv != null) {
			// New wrap-content params replace the layout's width, so the stat text takes only the
			// space it needs beside the right info.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(lp);
		}

	}

	private View buildChildComments(ProtocolData.PortalItem_Style9 commentStyle9, View v) {
		String supportList = commentStyle9.supportList;
		ArrayList<PortalItem_Style9_Child> childList = commentStyle9.childList;
		String msgCount = commentStyle9.msgCount;
		// Builds a fresh reply panel each time; callers add it to panel_right themselves.
		View child = View.inflate(getContext(), R.layout.layout_child_comment, null);
		if (supportList != null && !TextUtils.isEmpty(supportList)) {
			child.findViewById(R.id.supportList).setVisibility(View.VISIBLE);
			setHtmlText(child, R.id.supportList, supportList);
		} else {
			child.findViewById(R.id.child_driver).setVisibility(View.GONE);
			child.findViewById(R.id.supportList).setVisibility(View.GONE);
		}
		int count = childList == null ? 0 : childList.size();
		TextView tv = null;
		// At most five replies are shown, in commentTV1 to commentTV5, in list order.
		int iLoop = Math.min(count, 5);

		for (int i = 0; i < iLoop; i++) {
			final ProtocolData.PortalItem_Style9_Child temp = childList.get(i);

			// The author name is wrapped in a red font tag and followed by a colon and a space,
			// then parsed together with the reply text.
			String name = "<font color=#cd3c3a >" + temp.userName + "</font>: ";
			String s = temp.content;
			switch (i) {
			case 0:
				tv = (TextView) child.findViewById(R.id.commentTV1);
				break;
			case 1:
				tv = (TextView) child.findViewById(R.id.commentTV2);
				break;
			case 2:
				tv = (TextView) child.findViewById(R.id.commentTV3);
				break;
			case 3:
				tv = (TextView) child.findViewById(R.id.commentTV4);
				break;
			case 4:
				tv = (TextView) child.findViewById(R.id.commentTV5);
				break;
			}

			// 内容以“回复”开头时去掉名字后的冒号
			if (tv != null) {
				// If the reply's first two characters equal the user_do_reply string, the colon
				// after the name is dropped. Text shorter than two characters keeps it.
				if (!TextUtils.isEmpty(s) && s.length() >= 2
						&& s.substring(0, 2).equals(getHostActivity().getResources().getString(R.string.user_do_reply))) {
					name = name.replaceAll(": ", "");
				}
				// HTML is parsed first, then smiley codes in the resulting spannable are replaced.
				CharSequence sq = HtmlParser.parse(name + s);
				SpannableStringBuilder ret = new SpannableStringBuilder(sq);
				ret = Smileyhelper.getInstance().parseSmiley(ret);

				tv.setText(ret);
				tv.setVisibility(View.VISIBLE);
				tv.setBackgroundResource(R.drawable.bg_style_item_selector);

				tv.setOnClickListener(new ChildCommentClickListener(this, commentStyle9, temp));
			}
		}
		// More than five messages adds a "more" entry, whose listener gets the whole row view.
		if (ConvertUtils.toInt(msgCount) > 5) {
			TextView commentMore = (TextView) child.findViewById(R.id.commentMore);
			commentMore.setVisibility(View.VISIBLE);
			commentMore.setBackgroundResource(R.drawable.bg_style_item_selector);

			commentMore.setOnClickListener(new MoreCommentsClickListener(this, v));
		}

		// The divider between the support list and the replies shows only when both are present.
		if (iLoop != 0 && supportList != null && !TextUtils.isEmpty(supportList))
			child.findViewById(R.id.child_driver).setVisibility(View.VISIBLE);

		return child;
	}

	private void loadBookCover(View v, int bookCoverID, String url, final String href) {
		if (v == null || bookCoverID == 0) {
			return;
		}

		// The view under bookCoverID must be a StyleBookCoverView; it gets this form's drawable
		// loader before its url.
		StyleBookCoverView ivCover = (StyleBookCoverView) v.findViewById(bookCoverID);
		ivCover.setDrawablePullover(drawablePullover);
		ivCover.setImageUrl(url);
		ivCover.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(href)) {
			ivCover.setOnClickListener(new BookCoverClickListener(this, href));
		}
	}

	private void loadAvatar(View v, int avatarId, String url, final String href, boolean isDetail) {
		if (v == null || avatarId == 0) {
			return;
		}

		StyleAvatarView ivAvatar = (StyleAvatarView) v.findViewById(avatarId);
		if (ivAvatar != null) {

			ivAvatar.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(url) && drawablePullover != null) {

				ivAvatar.setDrawablePullover(drawablePullover);
				ivAvatar.setDrawableObserver(drawableObserver);
				ivAvatar.setAvatarUrl(url);

				// The avatar's own click action is wired only for non-detail rows with a link. In
				// the other cases, and when there is no url or loader, its selector is cleared.
				if (isDetail || TextUtils.isEmpty(href)) {
					ivAvatar.setAvatarSelector(null);
				} else {
					ivAvatar.setOnAvatarClickListener(new AvatarClickListener(this, href, url));
				}
			} else {
				ivAvatar.setAvatarSelector(null);
			}

			// This plain click listener is attached in every case, even when href is empty.
			ivAvatar.setOnClickListener(new AvatarViewClickListener(this, href, url));
		}
	}

	private void loadGiftImage(View v, int giftImageID, String url) {
		if (v == null || giftImageID == 0) {
			return;
		}

		ImageView giftImage = (ImageView) v.findViewById(giftImageID);
		if (giftImage != null && drawablePullover != null) {
			// Requests a 60 dp square image and passes present_ticket as the drawable id alongside
			// it; GiftImageCallback receives the result for this ImageView.
			drawablePullover.pullDrawable(null, url, R.drawable.present_ticket, DisplayUtil.dipToPx(60),
					DisplayUtil.dipToPx(60), new GiftImageCallback(this, giftImage));
		}
		giftImage.setVisibility(View.VISIBLE);
	}

	private void loadAppLogo(View v, int appLogoID, String url, final String bookHref) {
		if (v == null || appLogoID == 0) {
			return;
		}

		ImageView ivLogo = (ImageView) v.findViewById(appLogoID);

		if (ivLogo != null && !TextUtils.isEmpty(url)) {
			int size = DisplayUtil.dipToPx(53);
			// The logo is requested as a 53 dp square with 10 dp rounded corners, and it is shown
			// only when a url is present.
			drawablePullover.pullRoundDrawable(url, 0, size, size, DisplayUtil.dipToPx(10),
					new AppLogoCallback(this, ivLogo));

			ivLogo.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(bookHref)) {
				ivLogo.setOnClickListener(new AppLogoClickListener(this, bookHref));
			}
		}
	}

	private void loadNewsCover(View v, int newsCoverID, String url, final String href) {
		if (v == null || newsCoverID == 0) {
			return;
		}

		ImageView ivNews = (ImageView) v.findViewById(newsCoverID);
		if (ivNews != null && !TextUtils.isEmpty(url)) {
			// The news cover is requested at 71 × 53 dp, and clicks open href when one is present.
			drawablePullover.pullDrawable(null, url, 0, DisplayUtil.dipToPx(71), DisplayUtil.dipToPx(53),
					new NewsCoverCallback(this, ivNews));

			ivNews.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(href)) {
				ivNews.setOnClickListener(new NewsCoverClickListener(this, href));
			}
		}
	}

	private void setYuepiaoCount(View v, int yuepiaoID, int yuepiao) {
		if (v == null || yuepiaoID == 0) {
			return;
		}

		TextView tvYuepiao = (TextView) v.findViewById(yuepiaoID);
		// Zero or negative counts leave the view in its layout state; a positive count fills the
		// yuepiao string.
		if (yuepiao > 0 && tvYuepiao != null) {
			tvYuepiao.setText(context.getString(R.string.yuepiao, yuepiao));
			tvYuepiao.setVisibility(View.VISIBLE);
		}
	}

	private void setRewardCount(View v, int rewardID, int rewardCount) {
		if (v == null || rewardID == 0) {
			return;
		}

		// The reward panel and its rewardCoin child are looked up only for a positive count.
		if (rewardCount > 0) {
			LinearLayout llReward = (LinearLayout) v.findViewById(rewardID);
			TextView tvReward = (TextView) llReward.findViewById(R.id.rewardCoin);
			tvReward.setText(String.valueOf(rewardCount));
			llReward.setVisibility(View.VISIBLE);
		}
	}

	private void setMsgCount(View v, int msgID, String msgCount) {
		if (v == null || msgID == 0) {
			return;
		}

		TextView tvMsgCount = (TextView) v.findViewById(msgID);
		// A positive count is shown. Anything else makes the view INVISIBLE, so it keeps its space
		// in the row.
		if (ConvertUtils.toInt(msgCount) > 0 && tvMsgCount != null) {
			tvMsgCount.setText(msgCount);
			tvMsgCount.setVisibility(View.VISIBLE);
		} else {
			tvMsgCount.setVisibility(View.INVISIBLE);
		}
	}

	private void setHtmlText(View v, int textID, String text) {
		if (v == null || textID == 0) {
			return;
		}

		TextView textView = (TextView) v.findViewById(textID);
		// Empty text leaves the view in whatever visibility its layout gave it.
		if (!TextUtils.isEmpty(text) && textView != null) {
			textView.setText(HtmlParser.parse(text));
			textView.setVisibility(View.VISIBLE);
		}
	}

	private void addStarImage(ViewGroup parent, String img, int size, int margin) {
		if (parent == null) {
			return;
		}

		// Each star is a plain View sized size × size with a left margin, whose background becomes
		// the image.
		View star = new View(context);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.setMargins(margin, 0, 0, 0);
		star.setLayoutParams(lp);

		String url = "";
		if (!TextUtils.isEmpty(img)) {
			// The img tag wrappers are stripped so that a full tag or a bare url both end up as a
			// url.
			url = img.replace("<img src='", "").replace("'/>", "").replace("id='\\w+'", "");
		}

		if (star != null && !TextUtils.isEmpty(url)) {
			boolean cached = false;
			// A cached drawable is applied at once; only on a miss is a download started, with
			// StarImageCallback filling the view.
			if (drawableObserver != null) {
				BitmapDrawable drawable = drawableObserver.getCachedDrawable(url);
				if (!BitmapUtils.isEmpty(drawable)) {
					cached = true;
					star.setBackgroundDrawable(drawable);
				}
			}

			if (!cached && drawablePullover != null) {
				drawablePullover.pullDrawable(null, url, 0, 0, 0, new StarImageCallback(this, star));
			}

			// The star view is added only when a url remains, so empty or unparsed tags add
			// nothing.
			parent.addView(star);
		}
	}

	private void loadLevelImage(View v, int levelID, String img) {
		if (v == null || levelID == 0) {
			return;
		}

		View viewLevel = v.findViewById(levelID);

		String url = "";
		if (!TextUtils.isEmpty(img)) {
			url = img.replace("<img src='", "").replace("'/>", "").replace("id='\\w+'", "");
		}

		if (viewLevel != null && !TextUtils.isEmpty(url)) {
			// The level view is made visible right away, while the image arrives through
			// LevelImageCallback.
			drawablePullover.pullDrawable(null, url, 0, 0, 0, new LevelImageCallback(this, viewLevel));

			viewLevel.setVisibility(View.VISIBLE);
		}
	}

	private void setDetailClick(View v, int viewId, final String href) {
		if (v == null || viewId == 0) {
			return;
		}

		TextView detail = (TextView) v.findViewById(viewId);
		// Without a link the detail view stays in its layout state.
		if (TextUtils.isEmpty(href) || detail == null) {
			return;
		}

		detail.setVisibility(View.VISIBLE);
		detail.setOnClickListener(new BookDetailClickListener(this, href));
	}

	private void showExtendButton(final View root, final String text, final int maxRows, int score,
			final TextView contentTV) {
		// With no row cap the content is never cut, so there is nothing to expand.
		if (maxRows <= 0 || root == null) {
			return;
		}

		final TextView extendTV = (TextView) root.findViewById(R.id.extend);
		extendTV.setVisibility(View.VISIBLE);

		extendTV.setOnClickListener(new ExtendClickListener(this, contentTV, extendTV));
	}

	private TextView setContentText(View v, int contentTextID, String text, int maxRows, int score, String href) {
		if (v == null || contentTextID == 0) {
			return null;
		}

		TextView contentTextView = null;

		if (!TextUtils.isEmpty(text) || score > 0) {
			// For type 3, text split on a carriage return into exactly two parts shows the first
			// part. The second passes through getNoteText into the note view. Example: "Good\rtip"
			// shows "Good" with "tip" as the note.
			if (!TextUtils.isEmpty(text) && 3 == commentType) {
				String[] content = text.split("\\\r");
				if (content != null && content.length == 2) {
					text = content[0];

					String tip = content[1];

					tip = StyleHelper.getNoteText(tip);
					if (!TextUtils.isEmpty(tip)) {
						TextView textView = (TextView) v.findViewById(R.id.note);
						textView.setText(getContext().getString(R.string.note, tip));
						textView.setVisibility(View.VISIBLE);
					}
				}
			}
			contentTextView = (TextView) v.findViewById(contentTextID);
			// A positive maxRows caps the lines and ends the cut text with an ellipsis.
			if (maxRows > 0) {
				contentTextView.setMaxLines(maxRows);
				contentTextView.setEllipsize(TextUtils.TruncateAt.END);
			}

			// Runs only when there is text or a score, so an empty unscored comment leaves the
			// content view untouched and returns null.
			new TextLoadTask(contentTextView, score, text).execute();
		}

		return contentTextView;
	}

	/**
	 * Builds the spannable on a background thread in doInBackground, then sets it and shows the
	 * view on the UI thread in onPostExecute.
	 */
	class TextLoadTask extends AsyncTask {
		private TextView textView;
		private int starCount;
		private String text;

		@Override
		protected Object doInBackground(Object... params) {
			return buildText();
		}

		@Override
		protected void onPostExecute(Object result) {
			showText((CharSequence) result);
		}

		public TextLoadTask(TextView textView, int score, String text) {
			this.textView = textView;
			this.starCount = score;
			this.text = text;
		}

		protected CharSequence buildText(Void... params) {
			return buildStars(starCount, text);
		}

		protected void showText(CharSequence result) {
			textView.setText(result);
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Produces up to five rating stars followed by the styled, smiley-parsed text. A score of 0 or
	 * less gives the text alone.
	 */
	private SpannableStringBuilder buildStars(int score, String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (score > 0) {
			int starSize = 5;
			// 实心星绘制失败时不再补空心星
			boolean fullStarFailed = false;

			int i = 0;

			// Example: score 3 appends 3 full stars, then 5 - 3 = 2 empty stars, then two
			// non-breaking spaces. A score above 5 gives 5 full and no empty stars.
			while (i < score) {
				if (i >= starSize) {
					break;
				}
				try {

					// Each star is placeholder text fully covered by an ImageSpan, so only the
					// drawable is drawn.
					SpannableString fullStar = new SpannableString(PlaceholderHolder.FULL_STAR);
					Drawable fullStarDrawable = getResources().getDrawable(R.drawable.rating_star_full_s);
					fullStarDrawable.setBounds(0, 0, fullStarDrawable.getIntrinsicWidth(),
							fullStarDrawable.getIntrinsicHeight());
					fullStar.setSpan(new ImageSpan(fullStarDrawable, DynamicDrawableSpan.ALIGN_BASELINE), 0,
							PlaceholderHolder.FULL_STAR.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

					builder.append(fullStar);
				} catch (Exception e) {
					e.printStackTrace();
					fullStarFailed = true;
					break;
				}
				i++;
			}

			int j = 0;

			while (!fullStarFailed) {
				if (j >= starSize - score) {
					break;
				}
				try {
					SpannableString space = new SpannableString(PlaceholderHolder.EMPTY_STAR);
					Drawable emptyStarDrawable = getResources().getDrawable(R.drawable.rating_star_empty_s);
					emptyStarDrawable.setBounds(0, 0, emptyStarDrawable.getIntrinsicWidth(),
							emptyStarDrawable.getIntrinsicHeight());
					space.setSpan(new ImageSpan(emptyStarDrawable, DynamicDrawableSpan.ALIGN_BASELINE), 0,
							PlaceholderHolder.EMPTY_STAR.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					builder.append(space);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				j++;
			}

			// Two non-breaking spaces separate the stars from the text.
			builder.append(HtmlParser.parse("&nbsp;&nbsp;"));
		}

		// Inline images in the text are requested at 16 dp through the shared loader and observer.
		builder.append(Smileyhelper.getInstance()
				.parseContent(StyleHelper.buildStyledText(text, drawablePullover, DisplayUtil.dipToPx(16), drawableObserver)));

		return builder;
	}

	/**
	 * Placeholder words that image spans draw over; the words themselves appear in the text if it
	 * is copied.
	 */
	class PlaceholderHolder {
		static final String FULL_STAR = "star_full";
		static final String EMPTY_STAR = "star_empty";
	}

	private View createCaption(View view, PortalForm form) {
		// Inflates only on first use; later calls refill the caption view kept in captionView.
		if (view == null) {
			view = View.inflate(getContext(), R.layout.layout_comment_caption, null);
		}

		((TextView) view.findViewById(R.id.caption)).setText(form.caption);
		if (!TextUtils.isEmpty(form.subCaption)) {
			TextView textView = (TextView) view.findViewById(R.id.subCaption);
			textView.setText(form.subCaption);
			textView.setVisibility(View.VISIBLE);
		}

		TextView tabButtonCaptionText = (TextView) view.findViewById(R.id.tabBtnCaption);

		// With no tab button caption the button is hidden, except for type 3, which still shows
		// its note button.
		if (TextUtils.isEmpty(form.tabButtonCaption)) {
			if (3 == commentType) {

			} else {
				tabButtonCaptionText.setVisibility(View.GONE);
				return view;
			}
		}

		tabButtonCaptionText.setText(form.tabButtonCaption);
		Drawable drawable = null;
		if (1 == commentType) {
			drawable = getResources().getDrawable(R.drawable.caption_comment);
		} else if (2 == commentType) {
			drawable = getResources().getDrawable(R.drawable.caption_reward);
		} else if (3 == commentType) {
			// Type 3 gets no icon; its button shows caption_note in gray on the yuepiao
			// background, replacing any given caption.
			tabButtonCaptionText.setTextColor(getResources().getColorStateList(R.color.uniform_light_gray));
			tabButtonCaptionText.setBackgroundResource(R.drawable.caption_yuepiao_bg);
			tabButtonCaptionText.setText(R.string.caption_note);
		} else if (4 == commentType) {
			drawable = getResources().getDrawable(R.drawable.caption_gift);
		} else if (5 == commentType) {
			drawable = getResources().getDrawable(R.drawable.caption_cuigeng);
		} else if (6 == commentType) {
			drawable = getResources().getDrawable(R.drawable.caption_gift);
		} else {
			// Types outside 1 to 6 return null; createFormView only calls this for those six
			// types.
			return null;
		}

		if (drawable != null) {
			// Compound drawables need explicit bounds, so the intrinsic size is used.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			tabButtonCaptionText.setCompoundDrawables(drawable, null, null, null);
			tabButtonCaptionText.setCompoundDrawablePadding(DisplayUtil.dipToPx(1));
		}

		// All types but 3 open the caption's list on tap.
		if (1 == commentType || 2 == commentType || 4 == commentType || 5 == commentType || 6 == commentType) {
			tabButtonCaptionText.setOnClickListener(new CaptionClickListener(this, form));
		}
		return view;
	}

	private int getIntValue(String key, int defValue) {
		// Values live in the StyleLayout store. Without a layout, reads give the default and
		// writes are dropped.
		StyleLayout container = getStyleLayout();
		if (container != null) {
			return container.getInt(key, defValue);
		}
		return defValue;
	}

	private void putBoolean(String key, boolean value) {
		StyleLayout container = getStyleLayout();
		if (container != null) {
			container.putBoolean(key, value);
		}
	}

	@Override
	public View getContentView() {

		return contentLayout;
	}

	@Override
	public View findTargetView(int x, int y) {
		View target = null;
		// Returns the innermost touch target under a point, translating x and y into each child's
		// coordinates level by level.
		View v = findChildAt(contentLayout, x, y);
		if (v != null) {
			// On the caption, the hit is searched inside its top panel only.
			if (v == captionView) {
				View top = v.findViewById(R.id.panel_top_caption);
				if (top != null) {

					target = findChildAt(top, x, y);
				}
			} else {

				int captionHeight = 0;
				if (captionView != null && captionView.getVisibility() != View.GONE) {

					// The caption's top offset is subtracted before the row's own left and top.
					captionHeight = captionView.getTop();
				}

				int _y = y - captionHeight;

				x -= v.getLeft();
				_y -= v.getTop();

				View itemView = v;
				v = findChildAt(v, x, _y);

				if (v != null && v instanceof ViewGroup) {
					int offsetLeft = v.getLeft();
					int offsetTop = v.getTop();
					x -= offsetLeft;
					_y -= offsetTop;
					v = findChildAt(v, x, _y);
					if (v != null) {
						if (v.getId() == R.id.panel_left) {
							target = findChildAt(v, x, _y);
						}
						// Inside panel_right, the reply line under the point is the target. In any
						// other panel, book detail and extend win, and otherwise the whole row for
						// types 0 and 1.
						if (v.getId() == R.id.panel_right) {
							target = findChildAt(v, x, _y);
						} else {
							// 书籍详情
							View bookDetail = v.findViewById(R.id.bookDetail);
							// 展开评论
							View extend = v.findViewById(R.id.extend);

							if (isInside(bookDetail, x, _y)) {
								target = bookDetail;
							} else if (isInside(extend, x, _y)) {
								target = extend;
							} else {
								if (commentType == 0 || 1 == commentType) {
									target = itemView;
								}
							}

						}

					}
				}
			}
		}

		return target;
	}

	public static void dismissPopup() {
		// Clears every piece of shared menu state, so the next tap on any comment opens a fresh
		// menu.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			optionsShowing = false;
			currentCommentId = "";
		}
	}

	/**
	 * True only on API levels 9 and 10. Those levels get the special layout and no pressed-state
	 * row background.
	 */
	private final boolean isOldSdk = Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD
			|| Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1;

	/**
	 * 顶踩操作
	 */
	@Override
	public void toggleUpVote(final int actionid, final PortalForm form, final String commentID) {
		// Only action 0 is handled. The comment is looked up by id in the form's items, and its
		// list position decides whether the rebuilt row counts as last.
		if (actionid == 0) {
			int targetposition = 0;
			ArrayList<PortalItem_BaseStyle> list = form.dataItemList;
			Iterator<PortalItem_BaseStyle> iterator = list.iterator();
			boolean hit = false;
			ProtocolData.PortalItem_Style9 onClickStyle = null;
			while (iterator.hasNext()) {
				PortalItem_BaseStyle s = iterator.next();
				if (s instanceof ProtocolData.PortalItem_Style9) {
					onClickStyle = (ProtocolData.PortalItem_Style9) s;
					if (onClickStyle.commentID.equals(commentID)) {
						hit = true;
						break;
					}
				}
				targetposition++;
			}

			if (hit && onClickStyle != null) {
				// The support list is a "、"-joined list of nicknames; an absent list is treated as
				// empty.
				String[] supportNames = (onClickStyle.supportList == null ? "" : onClickStyle.supportList).split("、");
				ArrayList<String> supportlist = new ArrayList<String>(Arrays.asList(supportNames));
				// Splitting an empty string yields one empty entry, which is removed so the list
				// is truly empty.
				if (TextUtils.isEmpty(supportlist.get(0)))
					supportlist.remove(0);

				String uid = "";
				// Without a signed-in user the nickname used is the empty string.
				if (SessionManager.getCurrentUser() != null) {
					uid = SessionManager.getCurrentUser().getNickname();
				}

				// Toggles the current user: present means removed, absent means put first.
				// Example: "A、B" for user C becomes "C、A、B".
				if (supportlist.contains(uid))
					supportlist.remove(uid);
				else
					supportlist.add(0, uid);
				// After insertion, the sixth name is dropped, so at most five remain.
				if (supportlist.size() > 5) {
					supportlist.remove(5);
				}

				if (supportlist != null && supportlist.size() == 0) {
					onClickStyle.supportList = "";
				} else if (supportlist != null && supportlist.size() > 0) {
					StringBuffer sb = new StringBuffer();
					int supportlistsize = supportlist.size();
					if (supportlistsize > 0) {
						sb.append(supportlist.get(0));
					}
					for (int j = 1; j < supportlistsize; j++) {
						String temp = supportlist.get(j);
						sb.append("、");
						sb.append(temp);
					}
					onClickStyle.supportList = sb.toString();
				}

				// Each control is flipped between vote_up and cancel. Its href action moves
				// between 30002 and 30003, and the up count and hasUpVote change with it.
				for (PortalItem_Style7 item : onClickStyle.controlList) {
					if (item.caption.equals(context.getString(R.string.vote_up))) {
						item.href = item.href.replace("actionid=30002", "actionid=30003");
						onClickStyle.hasUpVote = 1;
						onClickStyle.upCount = String
								.valueOf(ConvertUtils.toInt(onClickStyle.upCount) + 1);
						item.caption = context.getResources().getString(R.string.cancel);
					} else if (item.caption.equals(context.getString(R.string.cancel))) {
						item.href = item.href.replace("actionid=30003", "actionid=30002");
						onClickStyle.hasUpVote = 0;
						onClickStyle.upCount = String
								.valueOf(ConvertUtils.toInt(onClickStyle.upCount) - 1);
						item.caption = context.getResources().getString(R.string.vote_up);
					}
				}

				// A new row is built only to supply the comment-id tag. refreshItem updates the
				// matching row that is already shown instead of replacing it.
				refreshItem(contentLayout,
						createCommentView(onClickStyle, targetposition == list.size() - 1, 0, form),
						onClickStyle, form);

			}

		}
	}

	private void refreshItem(LinearLayout contentLay, View item, ProtocolData.PortalItem_Style9 comment,
			PortalForm form) {
		if (contentLay == null || item == null) {
			return;
		}

		// Updates only the first row whose tag equals the item's tag: its up count, its reply
		// button and its reply panel.
		int childCount = contentLay.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = contentLay.getChildAt(i);
			if (view.getTag() != null && view.getTag().equals(item.getTag())) {
				setMsgCount(view, R.id.upCount, comment.upCount);

				bindReplyButton(view, comment, form);

				createChildComments(view, comment);

				break;
			}
		}
	}

	private void bindReplyButton(View itemView, final ProtocolData.PortalItem_Style9 comment, final ProtocolData.PortalForm form) {

		// As in createCommentView, only non-detail comments get a reply button.
		if (!ConvertUtils.toBoolean((comment.isCommentDetail))) {
			ImageView replyBtn = (ImageView) itemView.findViewById(R.id.replyImageView);
			replyBtn.setVisibility(View.VISIBLE);
			replyBtn.setOnClickListener(new ReplyImageClickListener(this, comment, form));
		}
	}

	private void createChildComments(View v, PortalItem_Style9 comment) {
		LinearLayout childRoot = (LinearLayout) v.findViewById(R.id.panel_right);

		String supportList = comment.supportList;
		ArrayList<PortalItem_Style9_Child> childList = comment.childList;
		// With replies or supporters, an existing panel only has its support list and divider
		// refreshed, and a missing one is built. With neither, the panel is removed.
		if ((childList != null && childList.size() > 0)
				|| (supportList != null && !TextUtils.isEmpty(supportList))) {
			// An existing panel keeps its reply lines as they were; showReply removes the panel
			// first so new replies are drawn.
			if (v.findViewById(R.id.subComments) != null) {
				if (supportList != null && !TextUtils.isEmpty(supportList)) {
					v.findViewById(R.id.supportList).setVisibility(View.VISIBLE);
					setHtmlText(v, R.id.supportList, supportList);
					if (comment.childList != null && comment.childList.size() > 0)
						v.findViewById(R.id.child_driver).setVisibility(View.VISIBLE);
					else
						v.findViewById(R.id.child_driver).setVisibility(View.GONE);
				} else {
					v.findViewById(R.id.child_driver).setVisibility(View.GONE);
					v.findViewById(R.id.supportList).setVisibility(View.GONE);
				}
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.bottomMargin = DisplayUtil.dipToPx(12);
				childRoot.addView(buildChildComments(comment, v), params);
			}
		} else {
			View ll = v.findViewById(R.id.subComments);
			if (ll != null)
				childRoot.removeView(ll);
		}
	}

}
