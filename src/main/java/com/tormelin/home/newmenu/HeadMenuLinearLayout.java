/*
 * Shows up to three topic rows, each with a cover icon, a short name, a title and a new/read
 * marker, plus a divider per row. setTopics drops the first topic whose action URL contains
 * "jumpsdk()", keeps the rest in topicItems for the click listener, and fills rows in order for as
 * many topics as remain. Filled rows become clickable through one shared HeadMenuClickListener.
 * Read state lives in per-user SharedPreferences keyed by topic id; the click listener writes it
 * and updateNewBadge reads it. hideAll clears the stored topics and hides every row and divider.
 */
package com.tormelin.home.newmenu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.common.ImageShape;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.util.DisplayUtil;
import com.tormelin.netprotocol.ProtocolData.TopicQuickItem;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.fuchun.reader.R;

import java.util.ArrayList;

public class HeadMenuLinearLayout extends LinearLayout {

	// 主题名最长字数
	private static final int TOPIC_NAME_MAX_LEN = 2;
	// 主题题目最长字数
	private static final int TOPIC_TITLE_MAX_LEN = 10;

	private RelativeLayout item1Layout;// 主题封面及名称布局
	private ImageView item1Icon;// 主题封面
	private TextView item1Title;// 主题名称
	private TextView item1Content;// 主题题目
	/**
	 * Package-private so HeadMenuClickListener can switch the marker to the read image.
	 */
	ImageView item1New;

	private RelativeLayout item2Layout;// 主题封面及名称布局
	private ImageView item2Icon;// 主题封面
	private TextView item2Title;// 主题名称
	private TextView item2Content;// 主题题目
	ImageView item2New;

	private RelativeLayout item3Layout;// 主题封面及名称布局
	private ImageView item3Icon;// 主题封面
	private TextView item3Title;// 主题名称
	private TextView item3Content;// 主题题目
	ImageView item3New;

	private ImageView divider1;
	private ImageView divider2;
	private ImageView divider3;

	/**
	 * Index 0, 1 and 2 correspond to rows 1, 2 and 3, which is how the click listener maps a
	 * tapped row to its topic.
	 */
	ArrayList<TopicQuickItem> topicItems = new ArrayList<TopicQuickItem>();
	Context context;

	protected SharedPreferences prefs;
	protected SharedPreferences.Editor prefsEditor;

	/**
	 * Stays 0 with the attribute constructor, so truncate never applies its narrow-screen
	 * shortening there.
	 */
	private int screenWidth = 0;

	private ImageShape imageShape;
	/**
	 * Null with the attribute constructor, so loadIcon does nothing for layouts built that way.
	 */
	private ImageLoaderApi imageLoader;

	public HeadMenuLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This constructor picks the hdpi layout above 800 px of display height, while the other
		// constructor uses 900.
		if (getScreenHeight() > 800) {
			inflater.inflate(R.layout.head_menu_layout_hdpi, this);
		} else {
			inflater.inflate(R.layout.head_menu_layout, this);
		}
		imageShape = new ImageShape(DisplayUtil.dipToPx(24.0F),
				DisplayUtil.dipToPx(24.0F));
		// Must run after inflation, because it looks up views inside the inflated layout.
		initViews();
	}

	public HeadMenuLinearLayout(Context context, ImageLoaderApi loader,
			int screenWidth) {
		super(context);
		this.context = context;
		this.screenWidth = screenWidth;
		imageLoader = loader;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (getScreenHeight() > 900) {
			inflater.inflate(R.layout.head_menu_layout_hdpi, this);
		} else {
			inflater.inflate(R.layout.head_menu_layout, this);
		}

		imageShape = new ImageShape(DisplayUtil.dipToPx(20.0F),
				DisplayUtil.dipToPx(20.0F));

		initViews();
	}

	private void initViews() {
		item1Layout = (RelativeLayout) this.findViewById(R.id.rl_item1);
		// Rows stay unclickable until setTopics fills them.
		item1Layout.setClickable(false);
		item1Icon = (ImageView) this.findViewById(R.id.iv_head_menu_img1);
		item1Title = (TextView) this.findViewById(R.id.tv_head_menu_title1);
		item1Content = (TextView) this.findViewById(R.id.tv_head_menu_content1);
		item1New = (ImageView) this.findViewById(R.id.iv_head_menu_new1);

		item2Layout = (RelativeLayout) this.findViewById(R.id.rl_item2);
		// 默认布局不可点击，有内容才可点击
		item2Layout.setClickable(false);
		item2Icon = (ImageView) this.findViewById(R.id.iv_head_menu_img2);
		item2Title = (TextView) this.findViewById(R.id.tv_head_menu_title2);
		item2Content = (TextView) this.findViewById(R.id.tv_head_menu_content2);
		item2New = (ImageView) this.findViewById(R.id.iv_head_menu_new2);

		item3Layout = (RelativeLayout) this.findViewById(R.id.rl_item3);
		// 默认布局不可点击，有内容才可点击
		item3Layout.setClickable(false);
		item3Icon = (ImageView) this.findViewById(R.id.iv_head_menu_img3);
		item3Title = (TextView) this.findViewById(R.id.tv_head_menu_title3);
		item3Content = (TextView) this.findViewById(R.id.tv_head_menu_content3);
		item3New = (ImageView) this.findViewById(R.id.iv_head_menu_new3);

		divider1 = (ImageView) this.findViewById(R.id.line1);
		// 40 out of 255 leaves the dividers mostly transparent.
		divider1.getBackground().setAlpha(40);
		divider2 = (ImageView) this.findViewById(R.id.line2);
		divider2.getBackground().setAlpha(40);
		divider3 = (ImageView) this.findViewById(R.id.line3);
		divider3.getBackground().setAlpha(40);
	}

	/**
	 * 更新头部菜单的主题
	 */
	public void setTopics(ArrayList<TopicQuickItem> jItems) {
		String prefsName = "";
		// The preferences file is chosen once per instance, so a later user change does not switch
		// files. For example, user id 42 gives "changdu_topic_42", and with no user the name is
		// "changdu_topic_".
		if (prefs == null) {
			if (SessionManager.getCurrentUser() != null) {
				prefsName = "changdu_topic_"
						+ SessionManager.getCurrentUser().getUserId();
			} else {
				prefsName = "changdu_topic_";
			}
			prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}
		// Removes the entry from the caller's own list before copying it. jItems must not be null,
		// because addAll needs a list.
		removeJumpItem(jItems);
		topicItems.clear();
		topicItems.addAll(jItems);

		// Rows past the number of topics are left as they were; in the code shown, only hideAll
		// hides them.
		if (jItems.size() > 0) {
			// 第一项
			TopicQuickItem jItem = jItems.get(0);
			item1Layout.setVisibility(View.VISIBLE);
			item1Layout.setClickable(true);
			item1Layout.setOnClickListener(itemClickListener);
			divider1.setVisibility(View.VISIBLE);
			loadIcon(item1Icon, jItem.icon);
			item1Title.setText(truncate(jItem.topicName, TOPIC_NAME_MAX_LEN,
					false));
			item1Content.setText(truncate(jItem.title, TOPIC_TITLE_MAX_LEN,
					true));
			updateNewBadge(item1New, jItem.topicId);

			if (jItems.size() > 1) {
				jItem = jItems.get(1);
				item2Layout.setVisibility(View.VISIBLE);
				item2Layout.setClickable(true);
				item2Layout.setOnClickListener(itemClickListener);
				divider2.setVisibility(View.VISIBLE);
				loadIcon(item2Icon, jItem.icon);
				item2Title.setText(truncate(jItem.topicName,
						TOPIC_NAME_MAX_LEN, false));
				item2Content.setText(truncate(jItem.title, TOPIC_TITLE_MAX_LEN,
						true));
				updateNewBadge(item2New, jItem.topicId);

				if (jItems.size() > 2) {
					jItem = jItems.get(2);
					item3Layout.setVisibility(View.VISIBLE);
					item3Layout.setClickable(true);
					item3Layout.setOnClickListener(itemClickListener);
					divider3.setVisibility(View.VISIBLE);
					loadIcon(item3Icon, jItem.icon);
					item3Title.setText(truncate(jItem.topicName,
							TOPIC_NAME_MAX_LEN, false));
					item3Content.setText(truncate(jItem.title,
							TOPIC_TITLE_MAX_LEN, true));
					updateNewBadge(item3New, jItem.topicId);
				}
			}
		}
	}

	/**
	 * Names are cut to maxLen characters with no suffix. Content on screens between 1 and 480 px
	 * wide is cut one character shorter, and cut content gets "..". Example: a 12-character title
	 * with maxLen 10 becomes 9 characters plus ".." at width 480, and 10 characters plus ".." at
	 * width 720. src must not be null.
	 */
	private String truncate(String src, int maxLen, boolean isContent) {
		if (src.length() > 0) {
			if (isContent) {

				// The maxLen > 0 check keeps the shortened length from going negative.
				if (maxLen > 0 && screenWidth > 0 && screenWidth <= 480) {
					maxLen = maxLen - 1;
				}
				
				if (src.length() > maxLen) {
					src = src.substring(0, maxLen) + "..";
				}
			} else {
				if (src.length() > maxLen) {
					src = src.substring(0, maxLen);
				}
			}
		}
		return src;
	}

	/**
	 * Removes only the first match. A non-null item must have a non-null detailActionUrl, because
	 * contains is called on it.
	 */
	private void removeJumpItem(ArrayList<TopicQuickItem> jItems) {
		if (jItems != null) {
			int idx = -1;
			for (int i = 0; i < jItems.size(); i++) {
				TopicQuickItem topicItem = jItems.get(i);
				if (topicItem != null
						&& topicItem.detailActionUrl.contains("jumpsdk()")) {
					idx = i;
					break;
				}
			}
			if (idx > -1) {
				jItems.remove(idx);
			}
		}
	}

	private void updateNewBadge(ImageView view, int topicId) {
		// A topic never recorded defaults to unread and gets the new marker.
		boolean viewed = prefs.getBoolean(String.format("%d", topicId), false);
		if (viewed) {
			view.setBackgroundResource(R.drawable.per_center_right_more_unsel);
		} else {
			view.setBackgroundResource(R.drawable.menu_icon_new);
		}
	}

	private void loadIcon(ImageView view, String url) {
		if(view != null && imageLoader != null){
			imageLoader.loadImage(url,view);
		}
	}

	/**
	 * One listener serves all three rows and tells them apart by view id.
	 */
	private HeadMenuClickListener itemClickListener = new HeadMenuClickListener(
			this);

	/**
	 * 隐藏所有item，并清空缓存的topic
	 */
	public void hideAll() {
		topicItems.clear();
		item1Layout.setVisibility(View.GONE);
		item2Layout.setVisibility(View.GONE);
		item3Layout.setVisibility(View.GONE);
		divider1.setVisibility(View.GONE);
		divider2.setVisibility(View.GONE);
		divider3.setVisibility(View.GONE);
	}

	/**
	 * The height is in pixels. The context must be an Activity, or the cast throws; with no
	 * context the result is 800, which picks the normal layout in both constructors.
	 */
	public int getScreenHeight() {
		int sh = 800;
		if (context != null) {
			Activity wm = (Activity) context;
			sh = wm.getWindowManager().getDefaultDisplay().getHeight();
		}
		return sh;
	}
}
