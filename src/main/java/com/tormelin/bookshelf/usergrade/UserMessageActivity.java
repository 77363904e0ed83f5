/*
 * Shows another user's profile. initData first copies the launching intent's extras (id, nickname,
 * avatar, book list, levels, sex, follow state) into fields. initViews then binds them to the
 * layout, loading the avatar, up to six read books and the VIP and experience icons through one
 * image loader. Clicks on back, follow, send-message, avatar and the more-books link go to one
 * UserMessageClickListener, while each book cell opens SidebarActivity. Every exit passes through
 * the overridden finish, which returns hasChanged under result code 17, and onDestroy releases the
 * loader and the style observer.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.SidebarActivity;
import com.tormelin.common.image.DrawableLib;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.util.DisplayUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.style.StyleDrawableObserver;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.fuchun.reader.R;

import java.util.List;

public class UserMessageActivity extends BaseActivity {
    LinearLayout interestLayout;
    String userId;
    private View officialView;
    private String nickname;
    String avatarUrl;
    String moreLink;
    private int sex;
    private int vipLevel;
    private int expLevel;
    private String expImage;
    private String[] vipTitles;
    /**
     * Profile summary built from the id, nickname and avatar extras; like userId, isFavorite and
     * hasChanged it is package-visible, so classes in this package that hold the activity can read
     * it.
     */
    MessageMetaData.Entry entry;
    private List<ProtocolData.BookPair> bookPairs;
    private LinearLayout topBar;
    private TextView nameLabel;
    private ImageLoaderApi imageLoader;
    /**
     * Pixel size of the default_avatar drawable, read in initData and used as the target size when
     * loading the head avatar.
     */
    private int avatarWidth;
    private int avatarHeight;

    public static final String READ_USER_MESSAGE_ACTION = "read_user_message";
    int source = 0;

    private LinearLayout sendSmsLayout;

    /**
     * Follow state: starts from the FAVOTITE extra, is kept across recreation by
     * onSaveInstanceState, and decides the selected look and label of the follow control.
     */
    boolean isFavorite;

    TextView interestHint;
    private final int requestCode = 17895681;

    private ImageView headAvatar;
    private TextView userSexNone;
    private ImageView userSex;
    private ImageView userVip;
    private ImageView vipCrown1;
    private ImageView vipCrown2;
    private ImageView vipSun1;
    private ImageView vipSun2;
    private ImageView vipMonth1;
    private ImageView vipMonth2;
    private ImageView vipStar1;
    private ImageView vipStar2;
    private LinearLayout vipStarLayout;
    /**
     * The eight icon slots in display order; showVipIcons maps image index i to slot i, so a ninth
     * image has no slot.
     */
    private ImageView[] vipIcons;
    private TextView userName;
    private TextView moreLinks;
    private LinearLayout readBooksLayout;

    /**
     * Sent back as the change extra by finish on every exit.
     */
    boolean hasChanged = false;

    /**
     * One listener instance is shared by the back, follow, send-message, avatar and more-links
     * views set up in initViews.
     */
    private View.OnClickListener clickListener = new UserMessageClickListener(this);

    private StyleDrawableObserver styleObserver = StyleDrawableObserver.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.meta_message_user);

        // initData must run first, because initViews reads the imageLoader, nickname, bookPairs,
        // vipTitles and levels that it fills.
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the image loader and the style observer obtained at construction; each is
        // nulled after release so it is released at most once.
        if (imageLoader!=null) {
            imageLoader.clearHolders();
            imageLoader.clearCache();
            imageLoader.cancelPending();
            imageLoader=null;
        }
        if (styleObserver != null) {
            styleObserver.release();
            styleObserver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // finish runs on the key press itself, so the overridden finish sets the result before
            // the screen closes.
            case KeyEvent.KEYCODE_BACK: // Back
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
        imageLoader=DrawableLib.getInstance();

        // The default avatar is decoded only to learn its width and height; the cast assumes that
        // drawable is a bitmap, not an XML shape.
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.default_avatar)).getBitmap();

        avatarWidth = bitmap.getWidth();
        avatarHeight = bitmap.getHeight();

        userId=getIntent().getStringExtra("user_id");
        nickname=getIntent().getStringExtra("nickname");
        avatarUrl=getIntent().getStringExtra("avatar");
        moreLink=getIntent().getStringExtra("more_link");
        // Unchecked cast; the extra may be absent, leaving bookPairs null, which initViews treats
        // like an empty list.
        bookPairs=(List<ProtocolData.BookPair>)getIntent().getSerializableExtra("book_pair");
        // Missing extras fall back to the field defaults: source 0 and isFavorite false.
        source=getIntent().getIntExtra("SOURCE", source);
        isFavorite=getIntent().getBooleanExtra("FAVOTITE", isFavorite);
        entry = new MessageMetaData.Entry();
        entry.uid = userId;
        entry.nickName =nickname;
        entry.headUrl = avatarUrl;
        vipLevel = getIntent().getIntExtra("viplv", 0);
        expLevel = getIntent().getIntExtra("explv", 0);
        sex = getIntent().getIntExtra("sex", 0);
        expImage = getIntent().getStringExtra("expImg");
        // Indexed directly by vipLevel in initViews; each entry is passed to loadVipImage as an
        // image reference.
        vipTitles = getResources().getStringArray(R.array.user_vip);
    }

    private void initViews() {
        readBooksLayout = (LinearLayout) findViewById(R.id.user_read_books);
        topBar = (LinearLayout) findViewById(R.id.topBar);
        topBar.setBackgroundResource(R.color.white);

        TextView backTextView = (TextView) findViewById(R.id.common_back);
        backTextView.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        backTextView.setText("");
        backTextView.setOnClickListener(clickListener);
        // 关注
        interestLayout=(LinearLayout)findViewById(R.id.flow_interest);
        interestHint=(TextView)findViewById(R.id.interest_hint);
        // Selected state and label both follow isFavorite; for example, true shows the
        // cancel_interest text.
        interestLayout.setSelected(isFavorite);
        interestHint.setText(getResources().getString(isFavorite?R.string.cancel_interest:R.string.add_interest));
        interestLayout.setOnClickListener(clickListener);
        officialView= findViewById(R.id.official);

        nameLabel = (TextView) findViewById(R.id.name_label);

        // The title is squeezed to one ellipsized line of at most six ems and centred; the cast
        // needs the label's parent to be a RelativeLayout.
        nameLabel.setPadding(0, 0, 0, 0);
        nameLabel.setMaxEms(6);
        nameLabel.setSingleLine(true);
        nameLabel.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nameLabel.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        nameLabel.setLayoutParams(params);
        nameLabel.setText(nickname);

        sendSmsLayout = (LinearLayout) findViewById(R.id.send_sms);
        sendSmsLayout.setOnClickListener(clickListener);

        boolean isMsgJump = getIntent().getBooleanExtra("msg_jump", false);
        // INVISIBLE rather than GONE keeps the view's space in the layout.
        if (isMsgJump) {
            sendSmsLayout.setVisibility(View.INVISIBLE);
        }

        // For this one fixed user id, the follow control is hidden and the official marker is
        // shown instead.
        if(TextUtils.equals("37535164",userId)){
            interestLayout.setVisibility(View.INVISIBLE);
            officialView.setVisibility(View.VISIBLE);
        }

        userName = (TextView) findViewById(R.id.user_name);
        userName.setSingleLine(true);
        userName.setEllipsize(TextUtils.TruncateAt.END);
        userName.setText(nickname);

        headAvatar=(ImageView)findViewById(R.id.head_avatar);
        // Loaded at the default avatar's pixel size, with default_big_avatar as the placeholder.
        imageLoader.loadImage(avatarUrl, R.drawable.default_big_avatar, avatarWidth,
                avatarHeight, DisplayUtil.dipToPx(9.0F), headAvatar);
        headAvatar.setOnClickListener(clickListener);
        moreLinks = (TextView) findViewById(R.id.more_links);
        // The more link starts hidden and is shown only when there are books and moreLink is
        // non-empty; with no books the whole section is GONE.
        moreLinks.setVisibility(View.GONE);
        if (bookPairs == null || bookPairs.size() == 0) {
            readBooksLayout.setVisibility(View.GONE);
        } else {
            readBooksLayout.setVisibility(View.VISIBLE);
            View bookRow = buildBookRow(bookPairs);
            readBooksLayout.addView(bookRow);
            if (TextUtils.isEmpty(moreLink)) {
                moreLinks.setVisibility(View.GONE);
            } else {
                moreLinks.setVisibility(View.VISIBLE);
                moreLinks.setTextColor(getResources().getColor(R.color.private_msg_blue));
                moreLinks.setOnClickListener(clickListener);
            }
        }

        userSexNone = (TextView) findViewById(R.id.user_sex_none);
        userSex = (ImageView) findViewById(R.id.user_sex);
        // Sex codes 1 and 2 pick an icon; 3 and every other value hide it.
        if (sex == 1) {
            userSex.setBackgroundResource(R.drawable.user_sex_boy);
            userSex.setVisibility(View.VISIBLE);
        } else if (sex == 2) {
            userSex.setBackgroundResource(R.drawable.user_sex_gril);
            userSex.setVisibility(View.VISIBLE);
        } else if(sex==3){
            userSex.setVisibility(View.GONE);
        }else{
            userSex.setVisibility(View.GONE);
        }

        userVip = (ImageView) findViewById(R.id.user_vip);
        vipStarLayout = (LinearLayout) findViewById(R.id.layout_vip_star);
        vipCrown1 = (ImageView) findViewById(R.id.vip_crown1);
        vipCrown2 = (ImageView) findViewById(R.id.vip_crown2);
        vipSun1 = (ImageView) findViewById(R.id.vip_sun1);
        vipSun2 = (ImageView) findViewById(R.id.vip_sun2);
        vipMonth1 = (ImageView) findViewById(R.id.vip_month1);
        vipMonth2 = (ImageView) findViewById(R.id.vip_month2);
        vipStar1 = (ImageView) findViewById(R.id.vip_star1);
        vipStar2 = (ImageView) findViewById(R.id.vip_star2);
        vipIcons = new ImageView[] {
                vipCrown1, vipCrown2, vipSun1, vipSun2, vipMonth1, vipMonth2, vipStar1, vipStar2
        };
        // 经验值
        if (expLevel > 0) {
            vipStarLayout.setVisibility(View.VISIBLE);
            String[] images = splitVipImages(expImage);
            showVipIcons(images, vipIcons);
        }else
            vipStarLayout.setVisibility(View.GONE);
        // vip等级
        if (vipLevel > 0 && vipLevel < vipTitles.length) {
            loadVipImage(userVip,  vipTitles[vipLevel]);
        } else {
            userVip.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("change", hasChanged);
        setResult(17, intent);
        super.finish();
    }

    /**
     * The inflated row has six fixed slots; all start GONE, and slot i is filled only when the
     * list holds more than i entries. With three pairs, slots 1 to 3 show cover, name and click
     * target while 4 to 6 stay hidden, and entries past the sixth are ignored.
     */
    private View buildBookRow(List<ProtocolData.BookPair> bookPairs) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent; initViews attaches the result to readBooksLayout.
        View bookRow = inflater.inflate(R.layout.meta_message_user_read_item, null);
        LinearLayout book1 = (LinearLayout) bookRow.findViewById(R.id.user_read_book1);
        StyleBookCoverView cover1 = (StyleBookCoverView) bookRow.findViewById(R.id.user_read_book_cover1);
        cover1.setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
        TextView name1 = (TextView) bookRow.findViewById(R.id.user_read_book_name1);
        LinearLayout book2 = (LinearLayout) bookRow.findViewById(R.id.user_read_book2);
        StyleBookCoverView cover2 = (StyleBookCoverView) bookRow.findViewById(R.id.user_read_book_cover2);
        cover2.setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
        TextView name2 = (TextView) bookRow.findViewById(R.id.user_read_book_name2);
        LinearLayout book3 = (LinearLayout) bookRow.findViewById(R.id.user_read_book3);
        StyleBookCoverView cover3 = (StyleBookCoverView) bookRow.findViewById(R.id.user_read_book_cover3);
        cover3.setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
        TextView name3 = (TextView) bookRow.findViewById(R.id.user_read_book_name3);
        LinearLayout book4 = (LinearLayout) bookRow.findViewById(R.id.user_read_book4);
        StyleBookCoverView cover4 = (StyleBookCoverView) bookRow.findViewById(R.id.user_read_book_cover4);
        cover4.setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
        TextView name4 = (TextView) bookRow.findViewById(R.id.user_read_book_name4);
        LinearLayout book5 = (LinearLayout) bookRow.findViewById(R.id.user_read_book5);
        StyleBookCoverView cover5 = (StyleBookCoverView) bookRow.findViewById(R.id.user_read_book_cover5);
        cover5.setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
        TextView name5 = (TextView) bookRow.findViewById(R.id.user_read_book_name5);
        LinearLayout book6 = (LinearLayout) bookRow.findViewById(R.id.user_read_book6);
        StyleBookCoverView cover6 = (StyleBookCoverView) bookRow.findViewById(R.id.user_read_book_cover6);
        cover6.setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
        TextView name6 = (TextView) bookRow.findViewById(R.id.user_read_book_name6);
        book1.setVisibility(View.GONE);
        book2.setVisibility(View.GONE);
        book3.setVisibility(View.GONE);
        book4.setVisibility(View.GONE);
        book5.setVisibility(View.GONE);
        book6.setVisibility(View.GONE);

        if (bookPairs != null && bookPairs.size() >= 1) {
            ProtocolData.BookPair bookPair = bookPairs.get(0);
            // Each cover is given the activity's image loader before its URL is set.
            cover1.setDrawablePullover(imageLoader);
            cover1.setImageUrl(bookPair.imgUrl);
            book1.setVisibility(View.VISIBLE);
            name1.setText(bookPair.bookName);
            book1.setOnClickListener(new BookPairClickListener(bookPair));
        }

        if (bookPairs != null && bookPairs.size() >= 2) {
            ProtocolData.BookPair bookPair = bookPairs.get(1);
            book2.setVisibility(View.VISIBLE);
            cover2.setDrawablePullover(imageLoader);
            cover2.setImageUrl(bookPair.imgUrl);
            name2.setText(bookPair.bookName);
            book2.setOnClickListener(new BookPairClickListener(bookPair));
        }
        if (bookPairs != null && bookPairs.size() >= 3) {
            ProtocolData.BookPair bookPair = bookPairs.get(2);
            book3.setVisibility(View.VISIBLE);
            cover3.setDrawablePullover(imageLoader);
            cover3.setImageUrl(bookPair.imgUrl);
            name3.setText(bookPair.bookName);
            book3.setOnClickListener(new BookPairClickListener(bookPair));
        }
        if (bookPairs != null && bookPairs.size() >= 4) {
            ProtocolData.BookPair bookPair = bookPairs.get(3);
            book4.setVisibility(View.VISIBLE);
            cover4.setDrawablePullover(imageLoader);
            cover4.setImageUrl(bookPair.imgUrl);
            name4.setText(bookPair.bookName);
            book4.setOnClickListener(new BookPairClickListener(bookPair));
        }
        if (bookPairs != null && bookPairs.size() >= 5) {
            ProtocolData.BookPair bookPair = bookPairs.get(4);
            book5.setVisibility(View.VISIBLE);
            cover5.setDrawablePullover(imageLoader);
            cover5.setImageUrl(bookPair.imgUrl);
            name5.setText(bookPair.bookName);
            book5.setOnClickListener(new BookPairClickListener(bookPair));
        }
        if (bookPairs != null && bookPairs.size() >= 6) {
            ProtocolData.BookPair bookPair = bookPairs.get(5);
            book6.setVisibility(View.VISIBLE);
            cover6.setDrawablePullover(imageLoader);
            cover6.setImageUrl(bookPair.imgUrl);
            name6.setText(bookPair.bookName);
            book6.setOnClickListener(new BookPairClickListener(bookPair));
        }
        return bookRow;
    }

    /**
     * Binds one book to its cell, so that a click opens that book in SidebarActivity.
     */
    private class BookPairClickListener implements View.OnClickListener {

        private ProtocolData.BookPair bookPair;

        public BookPairClickListener(ProtocolData.BookPair bookPair) {
            super();
            this.bookPair = bookPair;
        }

        @Override
        public void onClick(View v) {
            // The launch is gated by DisplayUtil.isNotFastClick, keyed on this view's hash code
            // with 1000 as the second argument.
            if (DisplayUtil.isNotFastClick(v.hashCode(), 1000)) {
                Intent intentBookInfo = new Intent(UserMessageActivity.this, SidebarActivity.class);
                // String concatenation sends bookID as text; for example, 42 becomes "42".
                intentBookInfo.putExtra("bookID", "" + bookPair.bookId);
                intentBookInfo.putExtra("bookName", bookPair.bookName);
                intentBookInfo.putExtra("resType", 0);
                startActivity(intentBookInfo);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for this screen's own request code are handled; a child that returns
        // exit=true closes this screen too, which then reports its own result through finish.
        if (requestCode == this.requestCode) {
            if (data != null) {
                boolean isExit = data.getBooleanExtra("exit", false);
                if (isExit) {
                    finish();
                }
            }
        }
    }

    /**
     * 显示vip的图标，默认不显示
     * @param images
     * @param vipIcons
     */
    private void showVipIcons(String[] images, ImageView[] vipIcons) {
        //默认不显示vip，再根据相应的图片显示
        for (int i = 0; i < vipIcons.length; i++) {
            // All eight slots are hidden first, so slots without an image stay hidden.
            vipIcons[i].setVisibility(View.GONE);
        }
        if (images != null && images.length > 0) {
            // Capped at eight, the number of icon slots, so extra images are dropped.
            int num = images.length<8 ? images.length : 8;
            for (int i = 0; i < num; i++) {
                // vipicon显示的顺序：皇冠、太阳、月亮、星星
                if (!TextUtils.isEmpty(images[i]))
                    loadVipImage(vipIcons[i], images[i]);
            }
        }
    }

    /**
     * 拆分图片字段的字符串
     * @param strPic
     * @return
     */
    private String[] splitVipImages(String strPic) {
        String[] vipImages = null;
        if (!TextUtils.isEmpty(strPic)) {
            // Splitting on the opening tag leaves each piece as url'/>, plus a leading empty piece
            // when the string starts with a tag. For example, "<img src='a'/><img src='b'/>" gives
            // ["", "a'/>", "b'/>"], which is cleaned to ["", "a", "b"], so slot 0 stays hidden and
            // a and b go to slots 1 and 2.
            vipImages = strPic.split("<img src='");
            // Only the first eight pieces are cleaned, matching the eight icon slots; later pieces
            // keep their closing tag.
            int num = vipImages.length<8 ? vipImages.length : 8;
            for (int i = 0; i < num; i++) {
                if (!TextUtils.isEmpty(vipImages[i])) {
                    vipImages[i] = vipImages[i].replace("<img src='", "");
                    vipImages[i] = vipImages[i].replace("'/>", "");
                }
            }
        }
        // Null when strPic is empty or null; showVipIcons then just hides every icon.
        return vipImages;
    }

    /**
     * 加载vip等级/经验值图片
     * @param view
     * @param image 图片的地址
     */
    private void loadVipImage(ImageView view, String image) {
        // Accepts either a bare URL or one img tag; for example, "<img src='x.png'/>" becomes
        // x.png. With an empty result nothing is loaded and the view's visibility is left as it
        // was.
        String url = "";
        if (!TextUtils.isEmpty(image)) {
            url = image.replace("<img src='", "");
            url = url.replace("'/>", "");
        }
        if (view != null && !TextUtils.isEmpty(url)) {
            imageLoader.loadDrawable(null, url, 0, 0, 0, new AvatarImageLoadListener(this, view));
            // The view is made visible as soon as the load is requested, before the image arrives
            // through AvatarImageLoadListener.
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the follow views already exist and only their state and label
        // are reapplied from the saved flag.
        super.onRestoreInstanceState(savedInstanceState);
        isFavorite = savedInstanceState.getBoolean("userMessage_isFavorite", isFavorite);
        interestLayout.setSelected(isFavorite);
        interestHint.setText(getResources().getString(isFavorite?R.string.cancel_interest:R.string.add_interest));
        source = savedInstanceState.getInt("userMessage_source", 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the follow state and source across recreation; onRestoreInstanceState reads them
        // back under the same keys.
        outState.putBoolean("userMessage_isFavorite", isFavorite);
        outState.putInt("userMessage_source", source);
        super.onSaveInstanceState(outState);
    }

}
