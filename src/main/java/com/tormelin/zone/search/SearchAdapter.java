/*
 * Feeds a search result list. Positions first come from a header list drawn from allItems, then
 * from dataList, and getView picks a row layout from each SearchItem's type code: text, group
 * title, book or portal item. The header shows at most two items until the group row's status link
 * flips the expand bit, which rebuilds the header and refreshes the list. Covers, stat text and
 * click handlers are bound per row. Slow cover and text work is handed to AsyncTask helpers, which
 * call back into createCoverDrawable and the adapter's fields.
 */
package com.tormelin.zone.search;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tormelin.bookshelf.BookShelfItems;
import com.tormelin.bookshelf.CoverCache;
import com.tormelin.browser.filebrowser.BrowserHelper;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.SmartTextView;
import com.tormelin.common.view.StriketTextView;
import com.tormelin.util.DisplayUtil;
import com.tormelin.util.StringUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.StyleDrawableObserver;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.fuchun.reader.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAdapter extends BaseAdapter {
	/**
	 * Package-visible so the click listeners can check it for null and run actions against it.
	 */
	Activity activity;

	private String keyword;

	/**
	 * Result rows shown after the header rows; getEntry indexes it with the header count
	 * subtracted.
	 */
	private ArrayList<SearchItem> dataList;
	/**
	 * Full candidate list for the header; rebuildHeader copies either its first two entries or all
	 * of it into headerItems.
	 */
	private LinkedList<SearchItem> allItems;
	private LinkedList<SearchItem> headerItems;

	protected ImageLoaderApi drawablePuller;
	protected StyleDrawableObserver style;

	/**
	 * Created from the activity in the constructor; AddHistoryClickListener uses it to open book
	 * files.
	 */
	BrowserHelper browserHelper = null;
	
	//展开状态
	private int expandState = 0x100100;
	
	/**
	 * headerItems is created here and never replaced, so the null checks on it in getEntry and
	 * getHeaderCount always find a list.
	 */
	public SearchAdapter(Activity activity) {
		this.activity = activity;
		this.headerItems = new LinkedList<SearchItem>();
		browserHelper = BrowserHelper.create(activity);
	}

	public void setStyle(StyleDrawableObserver style) {
		this.style = style;
	}

	public void setDrawablePuller(ImageLoaderApi drawablePuller) {
		this.drawablePuller = drawablePuller;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setDataList(ArrayList<SearchItem> dataList) {
		this.dataList = dataList;
	}

	/**
	 * Resets the header to the collapsed state but does not call notifyDataSetChanged, so the
	 * caller must refresh the list afterwards.
	 */
	public void setAllItems(LinkedList<SearchItem> allItems) {
		this.allItems = allItems;
		resetExpand();
	}

	/**
	 * Maps a list position to a row. For example, with two header items, positions 0 and 1 come
	 * from headerItems and position 3 comes from dataList index 1. dataList must be set before any
	 * position past the header is asked for.
	 */
	public SearchItem getEntry(int position) {
		SearchItem item = null;
		if (headerItems != null) {
			int size = getHeaderCount();
			if (position >= size) {
				item = dataList.get(position - size);
			} else {
				item = headerItems.get(position);
			}
		} else {
			item = dataList.get(position);
		}
		return item;
	}
	
	public int getHeaderCount() {
		return headerItems != null ? headerItems.size() : 0;
	}

	public int getDataCount() {
		return dataList != null ? dataList.size() : 0;
	}
	
	/**
	 * One less than the full header size, so getView's limit of 2 means at least three items, the
	 * same size at which rebuildHeader starts collapsing.
	 */
	public int getHeaderLimit() {
		return allItems != null ? allItems.size() - 1 : 0;
	}
	
	//展开或收起
	public void toggleExpand() {
		// XOR with 1 << 16 (0x10000) flips between the two states: 0x100100 becomes 0x110100, and
		// 0x110100 becomes 0x100100.
		expandState = expandState ^ ( 1 << 16);
		
		// The header is rebuilt before notifyDataSetChanged so the list redraws with the new item
		// count.
		rebuildHeader();
		notifyDataSetChanged();
	}
	
	/**
	 * Returns to the collapsed state; setAllItems calls this, so each new result set starts
	 * collapsed.
	 */
	public void resetExpand() {
		//默认不展开
		expandState = 0x100100;
		rebuildHeader();
	}
	
	/**
	 * Fills headerItems from allItems. Three or more items give the first two when collapsed, or
	 * all of them when expanded. Two or fewer are always shown in full, and a null allItems leaves
	 * the header empty.
	 */
	private void rebuildHeader() {
		headerItems.clear();
		
		//最多显示两个
		if (allItems != null && allItems.size() > 2) {
			//收起时
			if (expandState == 0x100100) {
				headerItems.add(allItems.get(0));
				headerItems.add(allItems.get(1));
			} else if (expandState == 0x110100){
				//展开
				headerItems.addAll(allItems);
			}
		} else if(allItems != null){
			headerItems.addAll(allItems);
		}
	}
	
	/**
	 * Header rows plus data rows; with no data list set, only the header rows count.
	 */
	@Override
	public int getCount() {
		int count = getDataCount();
		count += getHeaderCount();
		return count;
	}

	/**
	 * Always null; rows are read through getEntry instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	/**
	 * Each row layout holds all three sections. These helpers show one section and hide the other
	 * two, so a recycled row does not keep an older section visible.
	 */
	public void showBookView(ViewHolder2 holder) {
		holder.book.setVisibility(View.VISIBLE);
		holder.group.setVisibility(View.GONE);
		holder.text.setVisibility(View.GONE);
	}
	
	public void showGroupView(ViewHolder2 holder) {
		holder.book.setVisibility(View.GONE);
		holder.text.setVisibility(View.GONE);
		holder.group.setVisibility(View.VISIBLE);
	}
	
	public void showTextView(ViewHolder2 holder) {
		holder.book.setVisibility(View.GONE);
		holder.group.setVisibility(View.GONE);
		holder.text.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Created on first use and reused for every cover drawn, with black anti-aliased text at
	 * 10.5sp.
	 */
	private Paint textPaint = null;
	Drawable createCoverDrawable(int defResId, View view, String text) {
		
		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setColor(Color.BLACK);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(DisplayUtil.spToPx(10.5f));
		}
				
		// The decoded resource is copied into a mutable ARGB_8888 bitmap because a Canvas can only
		// draw into a mutable bitmap.
		Bitmap coverBitmap = BitmapFactory.decodeResource(view.getResources(), defResId).copy(Bitmap.Config.ARGB_8888, true);

		Canvas canvas = new Canvas(coverBitmap);

		int coverWidth = coverBitmap.getWidth();
		int coverHeight = coverBitmap.getHeight();

		// The text box is then moved down by 3dp at the top and extended by 6dp at the bottom
		// before the name is wrapped into it.
		Rect rect = computeCoverRect(coverWidth, coverHeight);
		rect.top += DisplayUtil.dipToPx(3f);
		rect.bottom += DisplayUtil.dipToPx(6f);
		CoverCache.getInstance().drawWrappedText(canvas, text, rect, textPaint);

		return new BitmapDrawable(coverBitmap);
	}

	/**
	 * Centres a box 70% of the bitmap's width across it, starting at 26% of the height. For
	 * example, width 100 and height 140 give left 16, right 86, top 36 and bottom 70.
	 */
	private Rect computeCoverRect(int width, int height) {
		Rect r = new Rect(0, 0, 0, 0);
		int buttom = (int) (width * 0.7);
		int start = (width - buttom) / 2;
		r.left = start + 1;
		r.right = r.left + buttom;

		r.top = (int) (height * 0.26);
		r.bottom = buttom;

		return r;
	}
	
	/**
	 * Chooses the cover source in order, using the view's tag to skip rebinding a cover it already
	 * shows. Books with resType 2 get a drawn default cover for coverIndex 0 to 5, otherwise their
	 * custom cover file. Other books use the local cover bitmap, then the image URL, then a drawn
	 * default cover. With no book, only the URL is used.
	 */
	private void bindCover(StyleBookCoverView bookCover, String coverUrl, String statUrl, BookShelfItems.BookItem book) {
		if (bookCover == null) {
			return;
		}
		if (book != null) {
			if (book.resType == 2) {
				if (book.coverIndex > -1 && book.coverIndex <= 5) {
					// The tag is the index concatenated with the name, matching what CoverLoadTask
					// sets after drawing.
					if (bookCover.getTag() == null || !bookCover.getTag().equals(book.coverIndex + book.name)) {
						new CoverLoadTask(this, book, bookCover).execute();
					}
				} else if (!TextUtils.isEmpty(book.customCoverPath)) {// 网络封面
					if(bookCover.getTag()==null||!bookCover.getTag().equals(book.customCoverPath)){
			    		new RemoteCoverLoadTask(this, book, bookCover).execute();
			    	}
				}
			} else {
				//本地封面
				Bitmap bm = TextUtils.isEmpty(book.coverPath) ? null : CoverCache.getInstance().loadBitmapFromPath(book.coverPath);
				// A readable local file wins over the URL, and tagging the view with the path lets
				// later binds skip replacing it.
				if (bm != null) {
					if(bookCover.getTag()==null||!bookCover.getTag().equals(book.coverPath)){
						bookCover.setBookCover(new BitmapDrawable(bm));
			    		bookCover.setTag(book.coverPath);
		    		}
				} else if (!TextUtils.isEmpty(coverUrl)) {//本地图片不存在情况
					// Reached when the local cover path is empty or its bitmap could not be
					// loaded.
					bookCover.setImageUrl(coverUrl);
				} else if(bookCover.getTag()==null||!bookCover.getTag().equals(R.drawable.shelf_default_cover + book.name)){
		    		new DefaultCoverLoadTask(this, bookCover, book).execute();
		    	}
			}
		} else if(!TextUtils.isEmpty(coverUrl)){
			bookCover.setImageUrl(coverUrl);
		}
	}
		

	/**
	 * Shows the bar only when a rate string is given; StringUtil.parseFloat turns the string into
	 * the rating.
	 */
	private void bindRating(RatingBar ratingBar, String rate) {
		if (ratingBar == null || TextUtils.isEmpty(rate)) {
			return;
		}

		if (ratingBar != null) {
			ratingBar.setRating(StringUtil.parseFloat(rate));
			ratingBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the introduction and passes the adapter's keyword along with the formatted text when a
	 * keyword is set. Empty text leaves the view as it is.
	 */
	private void bindIntroduce(SmartTextView introduce, String text, int lines) {
		if (introduce == null || TextUtils.isEmpty(text)) {
			return;
		}

		if (introduce != null) {
			if(!TextUtils.isEmpty(keyword)){
				introduce.setOriginalText(StyleHelper.formatText(text), keyword);
			}else{
				introduce.setOriginalText(StyleHelper.formatText(text));
			}
			// Setting both max lines and lines fixes the view at exactly that many lines, so rows
			// keep one height.
			introduce.setMaxLines(lines);
			introduce.setLines(lines);
			introduce.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts a CoinTextLoadTask, which styles the text off the UI thread and shows the view when
	 * done; empty text starts no task.
	 */
	private void bindStatInfo(StriketTextView statInfo, String text) {
		if (statInfo == null || TextUtils.isEmpty(text)) {
			return;
		}

		if (statInfo != null) {
			new CoinTextLoadTask(this, text, statInfo).execute();
		}
	}

	/**
	 * Colours each non-overlapping occurrence of the keyword blue and adds a StyleURLSpan over it.
	 * Pattern.quote keeps characters such as '.' or '+' in the keyword from being read as regex
	 * syntax. If an exception occurs, it is printed and the text is still shown with any spans
	 * already added.
	 */
	public void highlightText(TextView view, String text) {
		if (view != null && !TextUtils.isEmpty(keyword)) {
			SpannableString spanString = new SpannableString(text);
			try {
				Pattern urlPattern = Pattern.compile(Pattern.quote(keyword));
				Matcher matcher = urlPattern.matcher(spanString);
				while (matcher.find()) {
					spanString.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.common_text_blue)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString.setSpan(new StyleURLSpan(1, view), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			view.setText(spanString);
		} else {
			// With no keyword, the text is set without spans.
			view.setText(text);
		}
	}

	/**
	 * 带0x10标记的项，点击无效
	 */
	@Override
	public boolean isEnabled(int position) {
		// For example, 272 is 0x110, so its 0x10 bit disables it, and group rows 16 and 17 and
		// book row 273 are disabled the same way. Codes 0, 1, 4096, 4097, 4352 (0x1100) and the
		// two expand codes stay enabled. Book rows can still be tapped through their own title
		// listener.
		SearchItem entry = getEntry(position);

		int type = entry.type;
		if ((type & 0x10) == 16) {
			return false;
		}

		return true;
	}
	
	/**
	 * Sets the text only when one is given, then wires the click. An action string gets an
	 * ActionClickListener; otherwise a book, when a browser helper exists, gets an
	 * AddHistoryClickListener that opens its file.
	 */
	private void bindTitle(TextView titleView, String title, String rightAction, BookShelfItems.BookItem book) {
		if (titleView == null) {
			return;
		}

		if (!TextUtils.isEmpty(title)) {
			titleView.setText(Html.fromHtml(title));
			titleView.setVisibility(View.VISIBLE);
		}

		if (titleView != null) {
			if (!TextUtils.isEmpty(rightAction)) {
				titleView.setOnClickListener(new ActionClickListener(this, rightAction, book));
			} else if (book != null && browserHelper != null) {
				titleView.setOnClickListener(new AddHistoryClickListener(this, book));
			}
		}
	}
	
	/**
	 * Clears the new flag only for items that are books of type NEW; all others are left
	 * unchanged.
	 */
	void markRead(BookShelfItems.BookItem book){
		if(book.isBook()&&book.type==BookShelfItems.BookItemType.NEW){
			BookShelfItems.clearNewFlag(book.bookId);
		}
	}

	/**
	 * Arguments are passed to setCurrentBook as (extra, id), reversed from this method's own
	 * order; ActionClickListener calls this with the book's id and path.
	 */
	void addHistory(String id, String extra) {
		BookShelfItems.setCurrentBook(extra, id);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder;
		// Standard view recycling: a new row inflates the layout and stores its holder in the tag,
		// and a recycled row reuses the stored holder. Every case below must therefore reset
		// whatever another row type may have set.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.search_data_layout, null);
			holder = new ViewHolder2(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}

		SearchItem entry = getEntry(position);
		holder.text.setTag(entry);
		// Clears the separator a book row may have left on this recycled view.
		convertView.setBackgroundResource(0);
		// Type codes pick the row: 1 is an empty text row, 16 and 17 are group titles, and 0,
		// 4096, 4097 and the two expand codes are text rows. 272 and 273 are local books and 4352
		// is a portal item; any other code leaves the view as recycled.
		switch (entry.type) {
		case 1: {// text
			showTextView(holder);

			holder.text.setCompoundDrawables(null, null, null, null);
			holder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			holder.text.setBackgroundResource(R.drawable.item_bg);

			// Type 1 rows carry no entry in the tag and show no text.
			holder.text.setTag(null);
			holder.text.setText("");
		}
			break;
		case 16:{
			showGroupView(holder);
			holder.groupTitle.setText((String) entry.data);
			
			holder.status.setVisibility(View.GONE);
			// The expand link appears only with at least three header candidates, when collapsing
			// actually hides something. Its label uses the expand string while the state is
			// collapsed (0x100100).
			if (getHeaderLimit() >= 2) {
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText(convertView.getResources().getString(expandState == 0x100100 ?  R.string.search_expand : R.string.search_closed));
				holder.status.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//展开标记
						toggleExpand();
					}
				});
			}
		}
			break;
		case 17: {
			showGroupView(holder);
			holder.status.setVisibility(View.GONE);
			// The listener is cleared because a recycled group row of type 16 may still carry the
			// toggle.
			holder.status.setOnClickListener(null);
			
			holder.groupTitle.setText((String) entry.data);
		}
			break;
		case 0:
		case 4096:
		case 4097:
		case 0x100100:
		case 0x110100:
		{
			showTextView(holder);
			// 4096 rows get the service icon. 4097 rows get it too, unless there is no keyword, in
			// which case they show the history icon.
			if (entry.type == 4097
					|| entry.type == 4096) {
				int resId = R.drawable.search_service_selector;
				// 没有关键词的 历史记录项
				if (entry.type == 4097
						&& TextUtils.isEmpty(keyword)) {
					resId = R.drawable.search_history_selector;
				}
				Drawable drawable = convertView.getResources().getDrawable(resId);
				holder.text.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

				// The value 5 in unit 1 is converted to pixels, and 0.5 is added so the int cast
				// rounds to the nearest pixel.
				int drawablePadding = (int) (DisplayUtil.applyDimension(1, 5f) + 0.5d);
				holder.text.setCompoundDrawablePadding(drawablePadding);

				holder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				holder.text.setTextColor(convertView.getResources().getColorStateList(R.color.uniform_black_red_selector));
			} else if(entry.type == 0 || (entry.type & 0x100000) == 0x100000){
				holder.text.setCompoundDrawables(null, null, null, null);
				holder.text.setGravity(Gravity.CENTER);
				holder.text.setTextColor(convertView.getResources().getColorStateList(R.color.uniform_light_gray_red));
			}
						
			holder.text.setBackgroundResource(R.drawable.search_list_selector);
			int sidePadding = (int) (DisplayUtil.applyDimension(1, 15f) + 0.5d);
			holder.text.setPadding(sidePadding, 0, sidePadding, 0);

			holder.text.setTag(entry);
			if (entry.type == 4097
					|| entry.type == 4096) {
				// Only the keyword-bearing rows 4096 and 4097 get highlighting; the others show
				// their text as is.
				highlightText(holder.text, (String) entry.data);
			} else {
				holder.text.setText((String)entry.data);
			}
		}
			break;
		case 272:
		case 273:{
			showBookView(holder);

			final BookShelfItems.BookItem book = (BookShelfItems.BookItem)entry.data;
			// Every book row gets the separator background except the one at position headerCount
			// - 1, the last header row.
			if (position != getHeaderCount() - 1) {
				convertView.setBackgroundResource(R.drawable.search_book_seq);
			}

			highlightText(holder.title, book.name);
			holder.author.setVisibility(View.VISIBLE);
			
			holder.star.setVisibility(View.GONE);
			holder.introduce.setVisibility(View.GONE);
			holder.starInfo.setVisibility(View.GONE);

			String fileName = TextUtils.isEmpty(book.customCoverPath) ? book.coverPath : book.customCoverPath;
			
			bindCover(holder.cover, book.imgUrl, fileName,book);
			// An empty author shows the fixed placeholder string instead.
			holder.author.setText(TextUtils.isEmpty(book.bookAuthor) ? "佚名" : book.bookAuthor);
			// The right-hand label runs the book's read URL as an action, or opens the book file
			// when there is no read URL.
			bindTitle(holder.rightInfo, "阅读", book.readUrl, book);
		}
			break;
		case 4352:{
			showBookView(holder);
			
			// Portal items pass no book, so bindCover uses only their image URL, and bindTitle
			// wires a click only when rightAction is set.
			ProtocolData.PortalItem_Style4 four_item = ((ProtocolData.PortalItem_Style4) entry.data);
			
			highlightText(holder.title, four_item.title);
			holder.author.setVisibility(View.GONE);
			
			bindCover(holder.cover, four_item.img, four_item.maskImg, null);
			bindRating(holder.star, four_item.star);
			bindIntroduce(holder.introduce, four_item.introduce, 1);//最多显示一行介绍
			bindStatInfo(holder.starInfo, four_item.statInfo);
			
			bindTitle(holder.rightInfo, "阅读", four_item.rightAction, null);

		}
			break;
		default:
			break;
		}

		return convertView;
	}
	
	/**
	 * Caches a row's child views. The constructor reads the adapter's drawablePuller, so
	 * setDrawablePuller must be called before the first row is created; rows made earlier keep the
	 * old value.
	 */
	class ViewHolder2 {
		// group
		View group;
		TextView groupTitle;
		TextView status;
		// book
		View book;

		StyleBookCoverView cover;
		TextView title;
		TextView author;
		TextView rightInfo;

		SmartTextView introduce;
		RatingBar star;
		StriketTextView starInfo;

		// text
		TextView text;

		public ViewHolder2(View convertView) {
			group = convertView.findViewById(R.id.group);
			groupTitle = (TextView) convertView.findViewById(R.id.group_title);
			status = (TextView) convertView.findViewById(R.id.status);

			book = convertView.findViewById(R.id.book);
			cover = (StyleBookCoverView) convertView.findViewById(R.id.cover);
			cover.setCoverStyle(BookCoverLayout.CoverStyle.SMALL);
			cover.setDrawablePullover(drawablePuller);
			title = (TextView) convertView.findViewById(R.id.title);
			author = (TextView) convertView.findViewById(R.id.author);
			rightInfo = (TextView) convertView.findViewById(R.id.rightInfo);
			introduce = (SmartTextView) convertView.findViewById(R.id.introduce);
			star = (RatingBar) convertView.findViewById(R.id.star);
			starInfo = (StriketTextView) convertView.findViewById(R.id.starInfo);

			text = (TextView) convertView.findViewById(R.id.text);
		}
	}
}
