/*
 * Shows one list row per auto-purchase item, with the book name, an HTML-parsed intro, a cover
 * fetched through the image loader, and a stat line of star icons plus styled text built on a
 * background task. The item list is held by reference, and setList swaps it without notifying
 * observers. Each row's close button passes the shared PaymentMetaDetail, the row position and the
 * item's close URL to the hosting activity, so the context must be a PaymentActivity.
 */
package com.tormelin.zone.personal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.bookread.ndb.parser.html.HtmlParser;
import com.tormelin.common.image.ImageLoader;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.payment.PaymentActivity;
import com.tormelin.zone.personal.PaymentMetaDetail;
import com.tormelin.util.DisplayUtil;
import com.tormelin.zone.style.StyleDrawableObserver;
import com.tormelin.zone.style.StyleHelper;
import com.fuchun.reader.R;

import java.util.List;

public class AutoPaymentAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater mInflater;
	/**
	 * getCount calls size() with no null check, so a non-null list must be set before the adapter
	 * is attached.
	 */
	List<ProtocolData.AutoBuyItem> list;
    private ImageLoaderApi mDrawablePullover;
    private StyleDrawableObserver mStyleDrawableObserver;
    
    /**
     * Not read here; it is only passed on, unchanged, to AutoRenewCloseShow on each close click.
     */
    PaymentMetaDetail mPaymentMetaDetail;

	public AutoPaymentAdapter(PaymentMetaDetail mPaymentMetaDetail, Context context, List<ProtocolData.AutoBuyItem> list,
			ImageLoaderApi mDrawablePullover, StyleDrawableObserver mStyleDrawableObserver) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		
		this.mDrawablePullover = mDrawablePullover;
		this.mStyleDrawableObserver = mStyleDrawableObserver;
		this.context = context;
		
		this.mPaymentMetaDetail = mPaymentMetaDetail;
	}
	
    public void setList(List<ProtocolData.AutoBuyItem> list) {
        this.list = list;
    }

	public List<ProtocolData.AutoBuyItem> getList() {
		return list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Both getItem and getItemId return 0 for any position; getView reads rows straight from
		// list.
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final ProtocolData.AutoBuyItem item = list.get(position);
    	// This fresh holder is used only when a new row is inflated; otherwise the recycled row's
    	// holder replaces it below.
    	AutoPaymentViewHolder viewHolder = new AutoPaymentViewHolder();
        // A recycled view is reused only when its tag is this adapter's holder type; any other
        // view is ignored and a new row is inflated.
        if ((convertView == null) || (convertView != null && !(convertView.getTag() instanceof AutoPaymentViewHolder))) {
            convertView = mInflater.inflate(R.layout.layout_auto_payment, null);
            viewHolder.init(convertView);
            convertView.setTag(viewHolder);
        }
        // After the branch above the tag is always a holder, so this picks either the recycled one
        // or the one just attached.
        if (convertView.getTag() instanceof AutoPaymentViewHolder) {
            viewHolder = (AutoPaymentViewHolder)convertView.getTag();
        }
        viewHolder.book_name.setText(item.bookName);
        // Two full-width spaces are prepended before parsing to indent the intro's first line.
        viewHolder.book_intro.setText(HtmlParser.parse("　　" + item.introduce));
        
		setCover(viewHolder.book_img, item.bookImg);
		// Passing 0 for lines leaves the stat view's max lines and ellipsizing unchanged.
		setContent(viewHolder.book_stat, item.statInfo, 0,  (int) item.score);
		
		final String closeUrl = item.closeUrl;
		// The listener is replaced on every bind, so a recycled button always reports the current
		// row's position and URL.
		viewHolder.book_auto_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((PaymentActivity)context).AutoRenewCloseShow(mPaymentMetaDetail, position, closeUrl);
			}
		});
        
        return convertView;
    }
    
    /**
     * Requests an 89 by 119 image with default_cover as the placeholder; the callback writes to
     * the view captured at request time.
     */
    private void setCover(final ImageView view, final String url){
        if (view != null && mDrawablePullover != null) {
            mDrawablePullover.loadDrawable(null, url, R.drawable.default_cover, 89, 119, new ImageLoader.PullListener() {

                @Override
                public void onPulled(int type, Bitmap bitmap, Drawable drawable, String url) {
                    view.setImageDrawable(drawable);
                }
            });
        }
    }

    /**
     * Returns early only when there is neither text nor a positive score, hiding the view, as a
     * fresh row has it.
     */
    private TextView setContent(TextView view, String content, int lines, int score) {
        if (view == null)
            return view;
        if (TextUtils.isEmpty(content) && score <= 0) {
            view.setVisibility(View.GONE);
            return view;
        }

        // Only a positive line count sets a limit and end ellipsis.
        if (lines > 0) {
            view.setMaxLines(lines);
            view.setEllipsize(TruncateAt.END); 
        }
        
        // The spanned text is built on a background task; the view is filled and made visible only
        // when the task finishes.
        new ContentTask(view, score, content).execute();
        
        return view;
    }
    
    /**
     * Builds up to five full stars, then 5 - score empty stars, two spaces, then the formatted text.
     * Example: score 3 gives three full, two empty. With score above 5 the full count is capped at
     * five and no empty stars are added.
     */
    private SpannableStringBuilder getContent(int score, String content){
    	SpannableStringBuilder builder = new SpannableStringBuilder();
        if (score > 0) {
            for (int i = 0; i < score && i < 5; i++) {
                // Each star is placeholder text whose whole length is covered by an ImageSpan, so
                // the drawable is drawn in place of the letters.
                SpannableString span = new SpannableString("star_full");
                Drawable drawable = context.getResources().getDrawable(R.drawable.rating_star_full_s);
                // ImageSpan draws using the drawable's bounds, so they are set to its intrinsic
                // size before use.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                span.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), 0, "star_full".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(span);
            }
            for (int i = 0; i < (5 - score); i++) {
                SpannableString span = new SpannableString("star_empty");
                Drawable drawable = context.getResources().getDrawable(R.drawable.rating_star_empty_s);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                span.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), 0, "star_empty".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(span);
            }
            // Two non-breaking spaces separate the stars from the text; this gap is added only
            // when stars were drawn.
            builder.append(HtmlParser.parse("&nbsp;&nbsp;"));
        }
        // The styled content is always appended, at a 14dp size converted to pixels, even when no
        // stars were added.
        builder.append(StyleHelper.buildStyledText(content, mDrawablePullover, DisplayUtil.dipToPx(14), mStyleDrawableObserver));
        return builder;
    }
    
    /**
     * Carries the view, score and text into the task so the spanned string is built by getContent
     * off the UI thread and then applied in onPostExecute on the UI thread.
     */
    class ContentTask extends AsyncTask<Void, Void, CharSequence>
    {
    	private TextView tv;
    	private int score;
    	private String content;
    	
    	public ContentTask(TextView view, int score, String content){
    		tv = view;
    		this.score = score;
    		this.content =content;
    	}
    	
		@Override
		protected CharSequence doInBackground(Void... params) {
			return getContent(score, content);
		}

		@Override
		protected void onPostExecute(CharSequence result) {
			tv.setText(result);
            tv.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Caches the views of layout_auto_payment, so a reused row is rebound without repeating the
     * findViewById lookups.
     */
    public class AutoPaymentViewHolder {
		TextView book_name;
		TextView book_intro;
		TextView book_stat;
		ImageView book_img;
		Button book_auto_close;

		void init(View v) {
			book_name = (TextView) v.findViewById(R.id.book_name);
			book_intro = (TextView) v.findViewById(R.id.book_intro);
			book_stat = (TextView) v.findViewById(R.id.book_stat);
			book_img = (ImageView) v.findViewById(R.id.book_img);
			book_auto_close = (Button) v.findViewById(R.id.book_auto_close);
		}
	}

}
