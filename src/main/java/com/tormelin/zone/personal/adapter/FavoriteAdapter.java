/*
 * Binds favourite-book entries to rows of meta_favorite_item, reusing any recycled view whose tag
 * is a FavoriteViewHolder. Every cover view is sized to the pixel dimensions of the default_cover
 * bitmap, measured once in the constructor. Entries come from setEntryList; while it is null the
 * adapter reports zero rows and getItem returns null. Each bind records the position, parent list
 * and image URL in fields inherited from SuperAdapter's holder, and loads the cover through the
 * inherited mDrawablePullover.
 */
package com.tormelin.zone.personal.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.netprotocol.ProtocolData;
import com.fuchun.reader.R;

import java.util.ArrayList;

public class FavoriteAdapter extends SuperAdapter {
    @Override
    public Object getItem(int position) {
        // With a non-null list, an out-of-range position throws from ArrayList.get.
        return entryList != null ? entryList.get(position) : null;
    }

    public static class FavoriteViewHolder extends ViewHolder {
        public TextView name, author, type;
        public View more;
        public ProtocolData.Favorite entry;
    }

    private Activity activity;
    private ArrayList<ProtocolData.Favorite> entryList;
    private int coverWidth, coverHeight;

    public FavoriteAdapter(Activity activity) {
        this.activity = activity;

        // The cast requires default_cover to resolve to a BitmapDrawable; its bitmap's width and
        // height become every row's cover size.
        Bitmap b = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.default_cover))
                .getBitmap();
        coverWidth = b.getWidth();
        coverHeight = b.getHeight();
    }

    public void setEntryList(ArrayList<ProtocolData.Favorite> entryList) {
        this.entryList = entryList;
    }

    @Override
    public int getCount() {
        return entryList != null ? entryList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteViewHolder holder = null;
        if (convertView != null) {
            Object tag = convertView.getTag();
            // instanceof is already false for null, so the null test does not change the result.
            if (tag != null && tag instanceof FavoriteViewHolder)
                holder = (FavoriteViewHolder) tag;
        }

        if (holder == null) {
            convertView = View.inflate(activity, R.layout.meta_favorite_item, null);
            convertView.setBackgroundResource(R.drawable.list_selector);

            holder = new FavoriteViewHolder();
            convertView.setTag(holder);

            holder.imageView = (ImageView) convertView.findViewById(R.id.imgv);
            // Every newly inflated row's image view is given the same fixed size, so covers line
            // up whatever size the loaded image is.
            ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
            lp.height = coverHeight;
            lp.width = coverWidth;
            holder.imageView.setLayoutParams(lp);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.author = (TextView) convertView.findViewById(R.id.author);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.more = convertView.findViewById(R.id.more);
        }

        // Position and parent are written on every bind, including reused rows, so the holder
        // always describes the row it currently shows.
        holder.position = position;
        // The cast requires the parent to be an AbsListView such as a ListView or GridView.
        holder.absListView = (AbsListView) parent;

        ProtocolData.Favorite entry = entryList.get(position);
        if (entry != null) {
            holder.entry = entry;
            holder.imageUrl = holder.entry.imageUrl;

            mDrawablePullover.loadImage(entry.imageUrl, holder.imageView);
            holder.name.setText(entry.bookName);
            holder.author.setText(entry.authorName);
            holder.type.setText(entry.cName);
            // INVISIBLE rather than GONE hides the "more" view when there is no action URL but
            // keeps its space, so row layout stays the same.
            holder.more.setVisibility(TextUtils.isEmpty(entry.actionUrl)
                    ? View.INVISIBLE
                    : View.VISIBLE);
        }

        return convertView;
    }
}
