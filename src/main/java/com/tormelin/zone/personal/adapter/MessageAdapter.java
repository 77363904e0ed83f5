package com.tormelin.zone.personal.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.ImageShape;
import com.tormelin.util.DisplayUtil;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.style.view.StyleAvatarView2;
import com.fuchun.reader.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter for message rows with avatar, time, unread badge and official marker.
 */
public class MessageAdapter extends SuperAdapter {
    @Override
    public MessageMetaData.Entry getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    public static class MessageViewHolder extends ViewHolder {
        public TextView name, time, content, num;
        public View more;
        public MessageMetaData.Entry entry;
        public ImageView official;
    }

    private Activity activity;
    private List<MessageMetaData.Entry> list;
    private int avatarWidth, avatarHeight;

    public MessageAdapter(Activity activity) {
        this.activity = activity;

        Bitmap b = ((BitmapDrawable) activity.getResources().getDrawable(
                R.drawable.default_avatar)).getBitmap();
        avatarWidth = b.getWidth();
        avatarHeight = b.getHeight();
    }

    /**
     * Mutates each entry in place: a null msg becomes empty, and plain URLs are wrapped in
     * anchors. The list must not be null.
     */
    public void setList(List<MessageMetaData.Entry> list) {
        this.list = list;
        // Wrap bare URLs in anchor tags unless the message already contains links
        for (MessageMetaData.Entry entry : list) {
            if (entry.msg == null) {
                entry.msg = "";
            } else if (!entry.msg.contains("<a href='http://")
                    && !entry.msg.contains("<a href=\"http://")
                    && !entry.msg.contains("<a href='https:")
                    && !entry.msg.contains("<a href=\"https://")
                    && !entry.msg.contains("<a href='www.")
                    && !entry.msg.contains("<a href=\"www.")
                    && !entry.msg.contains("ndaction:")) {
                Pattern pattern = Pattern
                        .compile("(http://|https://|www.)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?");
                Matcher matcher = pattern.matcher(entry.msg);
                while (matcher.find()) {
                    String url = matcher.group();
                    // String.replace rewrites every occurrence of the match, so a URL that repeats
                    // is wrapped at each spot, once per find.
                    entry.msg = entry.msg
                            .replace(url, String.format("<a href='%s'>%s</a>", url, url));
                }
            }
        }
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder = null;
        if (convertView != null) {
            Object tag = convertView.getTag();
            // The check is against the base ViewHolder, so a tag of another ViewHolder subtype
            // would fail on this cast.
            if (tag != null && tag instanceof ViewHolder)
                holder = (MessageViewHolder) tag;
        }

        if (holder == null) {
            convertView = View.inflate(activity, R.layout.meta_message_item, null);
            convertView.setBackgroundResource(R.drawable.list_selector);

            holder = new MessageViewHolder();
            convertView.setTag(holder);

            StyleAvatarView2 avatarView = (StyleAvatarView2) convertView.findViewById(R.id.avatar);
            avatarView.setAvatarDrawable(null);
            avatarView.setAvatarSelector(null);
            holder.imageView = avatarView.getAvatarImageView();
            // The avatar image type and shape go on the holder before any image is loaded.
            holder.imageType = 1001;
            holder.imageShape = new ImageShape(avatarWidth, avatarHeight);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.more = convertView.findViewById(R.id.more);
            holder.imageShape = new ImageShape(avatarWidth, avatarHeight);
            // 9dp corner radius, the same value passed to loadImage below.
            holder.imageRoundPx = DisplayUtil.dipToPx(9f);
            holder.official = (ImageView) convertView.findViewById(R.id.official);
        }

        holder.position = position;
        holder.absListView = (AbsListView) parent;
        // Guards an empty list; for a non-empty list the position must be in range.
        if (list.size() > 0) {
            MessageMetaData.Entry entry = list.get(position);
            holder.entry = entry;
            String nickName = entry.nickName;
            holder.imageUrl = entry.headUrl;
            mDrawablePullover.loadImage(holder.imageUrl, R.drawable.default_avatar, avatarWidth,
                    avatarHeight, DisplayUtil.dipToPx(9f), holder.imageView);
            holder.name.setText(AppConfig.convertText ? ApplicationInit.textConverter.convert(nickName) : nickName);
            holder.time.setText(DisplayUtil.formatTime(entry.ts));
            // The text is optionally converted first, then HTML-parsed. Only plain text is kept
            // before smileys are substituted, so the anchors added in setList are not clickable.
            Spanned msg = Html.fromHtml(AppConfig.convertText ? ApplicationInit.textConverter.convert(entry.msg) : entry.msg);
            holder.content.setText(Smileyhelper.getInstance().replaceSmileys(msg.toString()));
            // A zero or negative unread count hides the badge.
            if (entry.noRead <= 0) {
                holder.num.setVisibility(View.GONE);
            } else {
                holder.num.setVisibility(View.VISIBLE);
                holder.num.setText(Integer.toString(entry.noRead));
            }
            holder.more.setVisibility(View.VISIBLE);

            // A fixed uid gets the official badge; every other row hides it, so recycled rows are
            // reset.
            if (TextUtils.equals(entry.uid, "37535164")) {
                holder.official.setVisibility(View.VISIBLE);
            } else {
                holder.official.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
