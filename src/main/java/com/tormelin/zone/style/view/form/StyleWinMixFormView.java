/*
 * Builds and updates a vertical list of WIN_MIX portal items, with optional search-filter chips
 * and a sub-caption above the rows. bind turns the model into a view through createViewFor: a
 * whole PortalForm goes through buildForm, and a single PortalItem_Style4 goes through
 * createItemView. buildForm keeps contentLayout across APPEND updates and adds only rows past
 * those already shown. pageInfo is created once, when the server reports more records than it
 * sent, and finish hands it to the pager. findTargetView and pressedListener share inRightPanel,
 * so a touch on a row's right info or icon presses only that view.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.common.BarHelper;
import com.tormelin.common.BitmapPool;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.CacheManager;
import com.tormelin.common.ImageShape;
import com.tormelin.common.view.FlowLayout;
import com.tormelin.common.view.ILinearLayout;
import com.tormelin.common.view.OnDispatchSetPressedListener;
import com.tormelin.common.view.SmartTextView;
import com.tormelin.common.view.StriketTextView;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdSearchFilterData;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style4;
import com.tormelin.util.DisplayUtil;
import com.tormelin.util.StringUtil;
import com.tormelin.zone.style.PageInfo;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.IconView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.tormelin.zone.style.view.StyleLayout;
import com.fuchun.reader.R;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StyleWinMixFormView extends FormView {
    /**
     * Paging state built in buildForm on the first page whose recordCount exceeds the items
     * received. reset clears it. In finish, whether it is null decides if load-more is enabled.
     */
    private PageInfo pageInfo;
    /**
     * Root vertical container for the filter chip row, the sub-caption and the item rows. It is
     * recreated in NONE mode and reused in APPEND and REMOVE modes, so later pages are added below
     * earlier rows.
     */
    private LinearLayout contentLayout;
    /**
     * Set once a delayed auto-click of a lone item has been scheduled, so a rebuild does not
     * schedule a second one. Cleared in reset and bind.
     */
    private boolean autoPressPending;
    /**
     * Written by findTargetView: it stays true unless the touch point lies inside the row's
     * rightInfo or rightIcon view. pressedListener reads it to decide which views get pressed.
     */
    boolean inRightPanel = false;
    /**
     * Time of the last auto-click scheduling. buildForm needs more than 1000 ms since then before
     * it schedules another.
     */
    private long lastAutoPressTime = 0L;
    /**
     * Pixel size of the square subtitle icons. bind reads it from a dimension before any row is
     * built, and bindSubTitleIcon depends on it.
     */
    int coinSize = 0;
    /**
     * Chip row built by createFilterLayout, or null. hasFilterAttached uses it to correct the item
     * start index, and filterClickListener removes chips from it.
     */
    private View filterLayout;
    /**
     * Sub-caption view added above the rows, or null when the caption is empty.
     * hasSubCaptionAttached uses it to correct the item start index.
     */
    private View subCaptionView;
    /**
     * First chip added to the filter row. filterClickListener clears it when that chip is removed.
     */
    private View firstFilterView;
    /**
     * Read from the "searchkey" argument. When sourceType is 3, matching characters in titles and
     * text are highlighted.
     */
    public String searchKey;
    /**
     * Key whose CacheManager entry release removes.
     */
    String cacheKey;

    public StyleWinMixFormView(Context context) {
        super(context);
    }

    public StyleWinMixFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Enum<?> getFormStyle() {
        return NdDataConst.FormStyle.WIN_MIX;
    }

    /**
     * Clears per-binding state: paging info, a pending auto-click flag and the first-chip
     * reference. Without this, a reused view would carry the old paging into the next finish call.
     * contentLayout is left alone, because buildForm replaces it in NONE mode.
     */
    @Override
    public void reset() {
        super.reset();
        pageInfo = null;
        autoPressPending = false;
        firstFilterView = null;
    }

    @Override
    public <E> void bind(E model, Bundle bundle) {
        super.bind(model, bundle);
        // A new bind may schedule an auto-click again. The 1000 ms guard on lastAutoPressTime
        // still applies.
        autoPressPending = false;
        // Must be set before createViewFor, because bindSubTitleIcon sizes icons with coinSize.
        coinSize = (int) getResources().getDimension(R.dimen.book_list_coin);
        View firstModel = createViewFor(model, bundle);
        // Only a fresh build installs the result as form content. In APPEND and REMOVE modes,
        // buildForm has already changed the contentLayout that is in place, so nothing new needs
        // installing.
        if (updateMode == UpdateMode.NONE)
            setFormContent(firstModel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public <E> void finish(E model, Bundle z) {
        if (model != null && !(model instanceof PortalForm)) {
            if ((model instanceof PortalItem_BaseStyle)) {
                model = null;
            }
        }

        // The pager is updated only when the finished load is the one last requested, so a late
        // result from an older request cannot overwrite it. It is also updated only after a fresh
        // build. Load-more is enabled exactly when pageInfo exists.
        if (loadedIndex == requestIndex) {
            if (updateMode == UpdateMode.NONE) {
                // useInnerPager selects which of the two pagers receives the paging info. A null
                // pager is skipped.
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

        // The form always returns to NONE mode and loading is marked ended, so the next bind
        // rebuilds from scratch unless the caller sets another mode first.
        updateMode = UpdateMode.NONE;
        loadState = LoadState.END;
    }

    /**
     * Dispatches on the model type. A null model, or a type other than PortalForm and
     * PortalItem_Style4, gives a null view.
     */
    private <E> View createViewFor(final E model, Bundle bundle) {
        View view = null;
        if (model != null) {
            if (model instanceof PortalForm) {
                view = buildForm((PortalForm) model, bundle);
            } else if (model instanceof PortalItem_Style4) {
                view = createItemView((PortalItem_Style4) model, bundle);
            }
        }

        return view;
    }

    public View buildForm(PortalForm portalForm, Bundle bundle) {
        // A fresh build drops the old container. Append and remove updates keep it, and a new one
        // is made only if none exists yet.
        if (updateMode == UpdateMode.NONE)
            contentLayout = null;

        if (contentLayout == null) {
            contentLayout = new ILinearLayout(getContext());
            contentLayout.setOrientation(LinearLayout.VERTICAL);
        }

        if (arguments != null && arguments.containsKey("searchkey")) {
            // 如果是搜索界面的话，需要搜索的Key;
            searchKey = arguments.getString("searchkey");
        }

        // Filter chips are built only on a fresh build, when "search_filter" is true and
        // "args_filter" holds NdSearchFilterData with at least one filter. filterLayout is cleared
        // first so a chip row from an earlier build is not counted by hasFilterAttached.
        if (updateMode == UpdateMode.NONE) {
            boolean showFilter = getBooleanArgument("search_filter", false);
            if (showFilter) {
                filterLayout = null;
                Serializable obj = getSerializableArgument("args_filter");
                if (obj != null && obj instanceof NdSearchFilterData) {
                    NdSearchFilterData filterData = (NdSearchFilterData) obj;
                    if (filterData != null && filterData.searchFilters != null && !filterData.searchFilters.isEmpty()) {
                        // The form name is converted to a show-form code. createFilterLayout keeps
                        // only filters whose showFormName matches it.
                        filterLayout = this.createFilterLayout(filterData, NdDataConst.ShowFormName.toShowFormName(portalForm.formName));
                        this.addChildView(contentLayout, filterLayout);
                    }
                }
            }
        }

        // A null first argument forces createTitleView to build a new view. With an empty
        // subCaption it returns null, and addChildView ignores null, so no caption row is added.
        if (updateMode == UpdateMode.NONE) {
            subCaptionView = null;
            subCaptionView = createTitleView(subCaptionView, portalForm.subCaption);
            this.addChildView(contentLayout, subCaptionView);
        }

        // Rows are built only for a WIN_MIX form with a non-empty item list and a non-null bundle.
        // Anything else shows an empty state instead.
        if (portalForm != null && portalForm.style == NdDataConst.FormStyle.WIN_MIX.value && portalForm.dataItemList != null
                && !portalForm.dataItemList.isEmpty() && bundle != null) {
            int size = portalForm.dataItemList.size();
            // Paging is set up once per binding. Example: recordCount 45 with 20 items gives
            // pageIndex 1, pageSize 20, recordNum 45, and itemIndex from "item_list_index" (0 if
            // absent). A later page does not replace it, because pageInfo is then non-null.
            if (portalForm.recordCount > size && pageInfo == null) {
                int index = bundle.getInt("item_list_index", 0);
                pageInfo = new PageInfo();
                pageInfo.itemIndex = index;
                pageInfo.pageIndex = 1;
                pageInfo.pageSize = size;
                pageInfo.recordNum = (int) portalForm.recordCount;
                pageInfo.action = portalForm.listButtonAction;
                pageInfo.formView = this;
            }

            if (updateMode == UpdateMode.REMOVE) {
                removeItemViews(contentLayout);
            } else {
                // The filter and caption decrements below treat this count as including those two
                // rows. After the decrements, startIndex is the index of the first item not yet
                // shown. Example: filter + caption + 20 rows, then an append with 40 items, builds
                // items 20 to 39.
                int startIndex = getItemViewCount(contentLayout);
                if (updateMode == UpdateMode.APPEND) {
                    // The previous last row was built with its divider hidden. When more items
                    // follow it, that divider is made visible again. The index is taken before the
                    // filter and caption decrements, so it points at the last child of the
                    // container.
                    if (portalForm.dataItemList.size() > startIndex) {
                        setChildViewDriver(contentLayout, startIndex - 1, R.id.driver, View.VISIBLE);
                    }
                }

                if (this.hasFilterAttached())
                    startIndex--;

                if (this.hasSubCaptionAttached())
                    startIndex--;

                // Each entry is cast to PortalItem_Style4. A null entry adds nothing but still
                // advances the index, so positions stay aligned with the list.
                while (startIndex < size) {
                    PortalItem_Style4 item = (PortalItem_Style4) portalForm.dataItemList.get(startIndex);
                    if (item != null) {
                        final View view = createStyledItem(item, isLastItem(startIndex, size));
                        this.addChildView(contentLayout, view);

                        // Auto-open applies when sourceType is 3, autoOpenSingle is set and the
                        // list holds exactly one item. The single row is clicked 300 ms after it
                        // is added. The pending flag and the 1000 ms window keep repeated rebuilds
                        // from clicking it twice.
                        if (sourceType == 3 && autoOpenSingle && startIndex == 0 && size == 1) {
                            long interval = System.currentTimeMillis() - lastAutoPressTime;
                            if (!autoPressPending && interval > 1000) {
                                autoPressPending = true;
                                if (view != null) {
                                    // The row is tagged with a PressTag before the delayed
                                    // performClick runs on it.
                                    view.setTag(new FormView.PressTag(true));
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.performClick();
                                        }
                                    }, 300);
                                }
                                // The time is recorded even if the view was null, so the 1000 ms
                                // window starts either way.
                                lastAutoPressTime = System.currentTimeMillis();
                            }
                        }
                    }

                    startIndex++;
                }
            }
        } else {
            // With no usable items, sourceType 2 gets a full-height centred placeholder. Other
            // sources get an image with a caption-based message.
            if (sourceType == 2) {
                addEmptyView(contentLayout);
            } else {
                addEmptyMessage(contentLayout, portalForm.caption);
            }
        }

        return contentLayout;
    }

    private void addEmptyView(LinearLayout layout) {
        if (layout != null) {
            // Placeholder height is the screen height minus the title bar minus 95 dp. Example: a
            // 1920 px screen, a 144 px title bar and 95 dp at density 3 (285 px) give 1491 px. A
            // present StyleLayout overrides this with its own height minus 16 dp.
            int height = getResources().getDisplayMetrics().heightPixels - BarHelper.getTitleBarHeight(this.getHostActivity()) - DisplayUtil.dipToPx(95.0f);

            StyleLayout controller = getStyleLayout();
            if (controller != null) {
                height = controller.getHeight() - DisplayUtil.dipToPx(16.0f);
            }

            // Id for the centred block, so the hint text can be placed below it in the same
            // RelativeLayout.
            int tempId = 19890927;

            RelativeLayout viewLayout = new RelativeLayout(getContext());
            layout.addView(viewLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

            // Holds the image and the main message, centred in the placeholder. The smaller hint
            // is a sibling below it, with 30 dp side margins that make long text wrap inside them.
            LinearLayout contentLayout = new LinearLayout(getContext());
            contentLayout.setId(tempId);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            viewLayout.addView(contentLayout, layoutParams);

            ImageView emptyImage = new ImageView(getContext());
            emptyImage.setScaleType(ImageView.ScaleType.FIT_XY);
            emptyImage.setImageResource(R.drawable.meta_none);

            contentLayout.addView(emptyImage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.uniform_light_gray));
            textView.setTextSize(20);
            textView.setText(R.string.payment_auto_none);
            LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tParams.topMargin = DisplayUtil.dipToPx(15.0f);

            contentLayout.addView(textView, tParams);

            textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.uniform_light_gray));
            textView.setTextSize(15);
            textView.setText(R.string.payment_auto_hint);

            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.BELOW, tempId);
            layoutParams.topMargin = DisplayUtil.dipToPx(8.0f);
            layoutParams.leftMargin = layoutParams.rightMargin = DisplayUtil.dipToPx(30.0f);

            viewLayout.addView(textView, layoutParams);
        }
    }

    /**
     * Shows an image and a no-content message built from the caption. The image's top margin
     * depends on whether the caption is multi-part.
     */
    private void addEmptyMessage(LinearLayout layout, String message) {
        if (layout != null) {
            int top = DisplayUtil.dipToPx(60.0f);
            // If splitting on carriage returns gives more than one part, only the first part is
            // shown, with a fixed 38 dp top margin. A caption whose only carriage return is
            // trailing splits into one part, because split drops trailing empty strings. It keeps
            // the 60 dp margin and its full text.
            if (!TextUtils.isEmpty(message) && message.contains("\r")) {
                String[] pathArray = message.split("\\\r");
                if (pathArray != null && pathArray.length > 1) {
                    message = pathArray[0];
                    top = DisplayUtil.dipToPx(38.0f);
                }
            } else {
                // Without a carriage return, the top margin is a third of the free height (screen
                // − title bar − 167 dp − image height), minus 10 dp. Example: (1920 − 144 − 501 −
                // 300) / 3 = 325, then 325 − 30 = 295 px at density 3.
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int screenHeight = dm.heightPixels;
                int titleHeight = BarHelper.getTitleBarHeight(getHostActivity());
                int imageHeight = BitmapUtils.getDrawableSize(R.drawable.no_content_bg).height;
                int buttonHeight = DisplayUtil.dipToPx(167.0f);
                int space = (screenHeight - titleHeight - buttonHeight - imageHeight) / 3;

                top = space - DisplayUtil.dipToPx(10.0f);
            }

            LinearLayout mainLayout = new LinearLayout(getContext());
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.no_content_bg);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.CENTER;
            imageParams.topMargin = top;
            mainLayout.addView(imageView, imageParams);

            TextView textView = new TextView(getContext());
            // The message is inserted into the no_content format string.
            textView.setText(getResources().getString(R.string.no_content, message));
            textView.setTextColor(getResources().getColorStateList(R.color.uniform_light_gray));
            textView.setTextSize(20);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.gravity = Gravity.CENTER;
            textParams.topMargin = DisplayUtil.dipToPx(13.0f);
            textParams.bottomMargin = DisplayUtil.dipToPx(27.5f);
            mainLayout.addView(textView, textParams);

            layout.addView(mainLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Adds a full-width child. A null parent or view is ignored, which lets the optional filter
     * row and caption be passed without checks.
     */
    private void addChildView(LinearLayout parent, View view) {
        if (parent != null && view != null)
            parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Single-item path. The row's position comes from "data_index" and "data_size" and decides
     * whether its divider is hidden. Without a bundle, both are 0.
     */
    private View createItemView(PortalItem_BaseStyle item, Bundle bundle) {
        int index = 0;
        int size = 0;
        if (bundle != null) {
            index = bundle.getInt("data_index");
            size = bundle.getInt("data_size");
        }

        View view = null;
        if (item != null && item instanceof PortalItem_Style4) {
            view = createStyledItem((PortalItem_Style4) item, isLastItem(index, size));
        }

        return view;
    }

    /**
     * Builds a row and picks its click handling. A row without right info or icon gets the
     * standard item action. A row with either one sends whole-row clicks to finishTag with its
     * href.
     */
    private View createStyledItem(final PortalItem_Style4 item, boolean hideDriver) {
        View view = null;
        if (item != null) {
            view = inflateItem(item, hideDriver);

            if (TextUtils.isEmpty(item.rightInfo) && TextUtils.isEmpty(item.rightIcon)) {
                if (!TextUtils.isEmpty(item.href) && (item.href.startsWith("www.") || item.href.startsWith("http:"))) {
                    view = bindItemActionListener(view, NdDataConst.FormStyle.WIN_MIX, item, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(item.title)) {
                                setTextColorRed(v, R.id.title);
                            }
                        }
                    });
                } else {
                    view = bindItemAction(view, NdDataConst.FormStyle.WIN_MIX, item);
                }
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishTag(item.href);
                    }
                });
            }
        }
        return view;
    }

    /**
     * Chooses and fills the row layout. The special layout is used when rightInfo or rightIcon is
     * present, and the common one otherwise. If inflating the special layout throws, the common
     * layout is inflated instead.
     */
    private View inflateItem(PortalItem_Style4 item, boolean hideDriver) {
        View view = null;
        boolean isReadStyle = !TextUtils.isEmpty(item.rightInfo) || !TextUtils.isEmpty(item.rightIcon);

        if (isReadStyle) {
            try {
                view = View.inflate(getContext(), R.layout.style_win_mix_special, null);
            } catch (Exception e) {
                e.printStackTrace();
                view = View.inflate(getContext(), R.layout.style_win_mix_common, null);
            }
        } else {
            view = View.inflate(getContext(), R.layout.style_win_mix_common, null);
        }

        ((ILinearLayout) view).setOnDispatchSetPressedListener(this.pressedListener);

        // Each bind helper shows its view only when its value is non-empty. Empty fields leave the
        // inflated view as the layout defines it.
        bindBookCover(view, R.id.cover, item.img, item.maskImg, isReadStyle);
        bindTitle(view, R.id.title, item.title);
        // The subtitle and stat text are parsed from HTML on background tasks, so they can appear
        // after the row is already on screen.
        bindStrikeSubText(view, R.id.subTitle, item.subTitle);
        bindSubTitleIcon(view, R.id.subTitleIcon, item.subTitleIcon);
        bindStar(view, R.id.star, item.star);
        bindStrikeText(view, R.id.starInfo, item.statInfo);

        // introduceIndex is the number of lines given to the introduction. It starts at 2, becomes
        // 3 when there is neither star nor statInfo, and loses one when updateInfo is shown.
        // Example: no star, no stat, with updateInfo gives 3 − 1 = 2 lines. Star present plus
        // updateInfo gives 1.
        int introduceIndex = 2;
        if (isReadStyle) {
            bindRightInfo(view, item.rightInfo, item.rightIcon, item.rightAction);
            // In the special layout, the top block is shown only when there is a title, subtitle
            // or subtitle icon to display.
            if (!TextUtils.isEmpty(item.title) || !TextUtils.isEmpty(item.subTitle) || !TextUtils.isEmpty(item.subTitleIcon)) {
                View topView = view.findViewById(R.id.top);
                topView.setVisibility(View.VISIBLE);
            }
        }

        if (TextUtils.isEmpty(item.star) && TextUtils.isEmpty(item.statInfo)) {
            introduceIndex = 3;
        } else if (isReadStyle) {
            // In the special layout, the bottom block with the rating and stat line is shown only
            // when star or statInfo is present.
            View bottomView = view.findViewById(R.id.bottom);
            bottomView.setVisibility(View.VISIBLE);
        }

        // The last row hides its divider. buildForm makes it visible again when a later append
        // adds rows after it.
        if (hideDriver) {
            View driverView = view.findViewById(R.id.driver);
            driverView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.updateInfo)) {
            introduceIndex--;
            setSmartText(view, R.id.updateInfo, item.updateInfo);
        }
        setSmartTextLines(view, R.id.introduce, item.introduce, introduceIndex);

        // A common-style row without a cover image has its text columns aligned to the parent's
        // left edge.
        if (!isReadStyle) {
            alignContentLeft(view, item.img);
        }

        return view;
    }

    /**
     * Builds a row from the read layout. It trims the content margin when there is no right image,
     * fills the subtitle with the HTML introduction, and loads the cover that matches imgType.
     * After a click, the subtitle is recoloured.
     */
    private View inflateReadItem(final PortalItem_Style4 item, boolean hideDriver) {
        final View view = View.inflate(getContext(), R.layout.style_win_mix_read, null);

        ((ILinearLayout) view).setOnDispatchSetPressedListener(this.pressedListener);

        adjustRightMargin(view, R.id.content_layout, item.rightImg);
        bindIntroduce(view, R.id.subTitle, item);
        bindCover(view, item.imgType, item.rightImg, item.maskImg);

        bindItemActionListener(view, NdDataConst.FormStyle.WIN_MIX, item, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextColorRed(view, R.id.subTitle);
            }
        });

        return view;
    }

    /**
     * Writes each positive count back into the item as a string and re-renders the introduction.
     * Zero or negative values leave the item unchanged. When both counts are positive, the
     * introduction is rendered twice.
     */
    private void updateCounts(final PortalItem_Style4 item, View view, int upCountValue, int rewardValue) {
        if (item != null) {
            if (upCountValue > 0) {
                item.upCount = "" + upCountValue;
                bindIntroduce(view, R.id.subTitle, item);
            }

            if (rewardValue > 0) {
                item.rewardCoin = "" + rewardValue;
                bindIntroduce(view, R.id.subTitle, item);
            }
        }
    }

    /**
     * With no right image, the content block gets a 14 dp right margin. The block is expected to
     * be a RelativeLayout whose parameters are RelativeLayout.LayoutParams.
     */
    private void adjustRightMargin(View view, int layoutId, String rightImg) {
        if (view != null && TextUtils.isEmpty(rightImg)) {
            // null image
            RelativeLayout contentLayout = (RelativeLayout) view.findViewById(layoutId);
            if (contentLayout != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                layoutParams.rightMargin = DisplayUtil.dipToPx(14.0f);
                contentLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Applies the uniform_light_gray_red colour state list to the given text view. The click
     * listeners call it on a row's title or subtitle.
     */
    private void setTextColorRed(View view, int viewId) {
        if (view != null && viewId != 0) {
            TextView textView = (TextView) view.findViewById(viewId);
            if (textView != null) {
                textView.setTextColor(getResources().getColorStateList(R.color.uniform_light_gray_red));
            }
        }
    }

    /**
     * Shows formatted text on exactly one line. The search key is passed for highlighting only
     * when sourceType is 3 and the key is non-empty. Empty text leaves the view untouched.
     */
    private void setSmartText(View view, int viewId, String text) {
        if (view != null && viewId != 0) {
            SmartTextView textView = (SmartTextView) view.findViewById(viewId);
            if (!TextUtils.isEmpty(text) && textView != null) {
                if (sourceType == 3) {
                    if (!TextUtils.isEmpty(searchKey)) {
                        textView.setOriginalText(StyleHelper.formatText(text), searchKey);
                    } else {
                        textView.setOriginalText(StyleHelper.formatText(text));
                    }
                } else {
                    textView.setOriginalText(StyleHelper.formatText(text));
                }
                textView.setMaxLines(1);
                textView.setLines(1);
                textView.invalidate();
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same as setSmartText, but with a caller-chosen line count, which inflateItem sets between 1
     * and 3.
     */
    private void setSmartTextLines(View view, int viewId, String text, int lines) {
        if (view != null && viewId != 0) {
            SmartTextView textView = (SmartTextView) view.findViewById(viewId);
            if (!TextUtils.isEmpty(text) && textView != null) {
                if (sourceType == 3) {
                    if (!TextUtils.isEmpty(searchKey)) {
                        textView.setOriginalText(StyleHelper.formatText(text), searchKey);
                    } else {
                        textView.setOriginalText(StyleHelper.formatText(text));
                    }
                } else {
                    textView.setOriginalText(StyleHelper.formatText(text));
                }
                textView.setMaxLines(lines);
                textView.setLines(lines);
                textView.invalidate();
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * rightInfo (HTML) takes priority over rightIcon. The icon is shown only when drawablePullover
     * exists. Otherwise rightView is reset to null and nothing is wired. A shown right view hides
     * rightMore, and its clicks go to finishTag with rightAction.
     */
    private void bindRightInfo(View view, final String rightInfo, final String rightIcon, final String rightAction) {
        if (view != null) {
            View rightMore = view.findViewById(R.id.rightMore);
            View rightView = null;
            if (!TextUtils.isEmpty(rightInfo)) {
                rightView = view.findViewById(R.id.rightInfo);
                TextView rightInfoView = (TextView) rightView;
                rightInfoView.setText(Html.fromHtml(rightInfo));
                rightInfoView.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(rightIcon)) {
                rightView = view.findViewById(R.id.rightIcon);
                IconView rightIconView = (IconView) rightView;
                if (rightIconView != null && drawablePullover != null) {
                    rightIconView.setDrawablePullover(drawablePullover);
                    rightIconView.setIconShape(-2, -2);
                    rightIconView.setIcon(rightIcon);
                    rightIconView.setVisibility(View.VISIBLE);
                } else {
                    rightView = null;
                }
            }

            if (rightView != null) {
                rightMore.setVisibility(View.GONE);
                rightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishTag(rightAction);
                    }
                });
            }
        }
    }

    /**
     * Asks the StyleLayout to re-lay out after a chip is removed. Without a StyleLayout, nothing
     * happens.
     */
    final void refreshLayout() {
        StyleLayout controller = getStyleLayout();
        if (controller != null) {
            controller.refresh(true, true);
        }
    }

    /**
     * Html.fromHtml runs in doInBackground, and the result is applied in onPostExecute on the UI
     * thread. The view becomes visible only once parsing has produced a result.
     */
    private void bindStrikeText(View view, int textId, final String priceInfo) {
        if (view != null && textId != 0) {
            final StriketTextView priceView = (StriketTextView) view.findViewById(textId);
            if (!TextUtils.isEmpty(priceInfo) && priceView != null) {
                new AsyncTask<Void, Void, Spanned>() {
                    @Override
                    protected Spanned doInBackground(Void... params) {
                        return Html.fromHtml(priceInfo);
                    }

                    @Override
                    protected void onPostExecute(Spanned result) {
                        if (result != null) {
                            priceView.setText(result);
                            priceView.setVisibility(View.VISIBLE);
                        }
                    }
                }.execute(new Void[0]);
            }
        }
    }

    /**
     * Same background HTML parsing as bindStrikeText, used for the subtitle.
     */
    private void bindStrikeSubText(View view, int textId, final String priceInfo) {
        if (view != null && textId != 0) {
            final StriketTextView priceView = (StriketTextView) view.findViewById(textId);
            if (!TextUtils.isEmpty(priceInfo) && priceView != null) {
                new AsyncTask<Void, Void, Spanned>() {
                    @Override
                    protected Spanned doInBackground(Void... params) {
                        return Html.fromHtml(priceInfo);
                    }

                    @Override
                    protected void onPostExecute(Spanned result) {
                        if (result != null) {
                            priceView.setText(result);
                            priceView.setVisibility(View.VISIBLE);
                        }
                    }
                }.execute(new Void[0]);
            }
        }
    }

    /**
     * The icon is a coinSize square, so bind must have set coinSize first. Nothing is shown when
     * drawablePullover is missing.
     */
    private void bindSubTitleIcon(View view, int viewId, String icon) {
        if (view != null && viewId != 0 && drawablePullover != null) {
            IconView iconView = (IconView) view.findViewById(viewId);
            if (iconView != null && !TextUtils.isEmpty(icon)) {
                iconView.setDrawablePullover(drawablePullover);
                iconView.setIconShape(coinSize, coinSize);
                iconView.setIcon(icon);
                iconView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The star string is parsed with StringUtil.parseFloat and set as the rating. For example,
     * "4.5" shows four and a half stars.
     */
    private void bindStar(View view, int viewId, String star) {
        if (view != null && viewId != 0) {
            RatingBar ratingBar = (RatingBar) view.findViewById(viewId);
            if (!TextUtils.isEmpty(star) && ratingBar != null) {
                float score = StringUtil.parseFloat(star);
                ratingBar.setRating(score);
                ratingBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The cover's layout parameters must match its parent: a LinearLayout in the special layout, a
     * RelativeLayout in the common one. Either way, they are replaced with wrap-content and a
     * book_list_padding right margin. The mask URL is passed even when empty.
     */
    private void bindBookCover(View view, int viewId, String img, String maskImg, boolean isReadStyle) {
        if (view != null && viewId != 0) {
            StyleBookCoverView coverView = (StyleBookCoverView) view.findViewById(viewId);
            if (!TextUtils.isEmpty(img) && coverView != null) {
                coverView.setDrawablePullover(this.drawablePullover);
                coverView.setImageUrl(img);
                coverView.setMaskImageUrl(maskImg);
                if (isReadStyle) {
                    LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    coverParams.rightMargin = (int) getResources().getDimension(R.dimen.book_list_padding);
                    coverView.setLayoutParams(coverParams);
                } else {
                    RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    coverParams.rightMargin = (int) getResources().getDimension(R.dimen.book_list_padding);
                    coverView.setLayoutParams(coverParams);
                }

                coverView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindTitle(View view, int textId, String title) {
        if (view != null && textId != 0) {
            TextView textView = (TextView) view.findViewById(textId);
            if (!TextUtils.isEmpty(title) && textView != null) {
                // Titles are highlighted only when sourceType is 3 and a search key exists.
                // Otherwise the formatted title is set as plain text.
                if (sourceType == 3) {
                    if (!TextUtils.isEmpty(searchKey)) {
                        setHighlightText((TextView) textView, StyleHelper.formatText(title), searchKey);
                    } else {
                        textView.setText(StyleHelper.formatText(title));// use text
                    }
                } else {
                    textView.setText(StyleHelper.formatText(title));// use text
                }
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a regex character class from the whole key, so each character of the text that occurs
     * anywhere in the key is coloured separately. Example: key "ab" and text "cab" colour 'a' and
     * 'b'. If the pattern fails to compile, the error is logged and the text is shown without
     * colour.
     */
    private void setHighlightText(TextView textView, String text, String highlightText) {
        if (!TextUtils.isEmpty(highlightText)) {
            SpannableString spannableString = new SpannableString(text);
            try {
                Pattern pt = Pattern.compile("[" + highlightText + "]");
                Matcher mc = pt.matcher(spannableString);
                while (mc.find()) {
                    spannableString.setSpan(new ForegroundColorSpan(ApplicationInit.baseContext.getResources().getColor(
                            R.color.common_text_blue)), mc.start(), mc.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // A second span over the same range sets the same blue colour in both draw and
                    // measure passes. Its size factor of 1 leaves the text size unchanged.
                    spannableString.setSpan(new RelativeSizeSpan(1f) {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(getResources().getColor(R.color.common_text_blue));
                        }

                        @Override
                        public void updateMeasureState(TextPaint ds) {
                            super.updateMeasureState(ds);
                            ds.setColor(getResources().getColor(R.color.common_text_blue));
                        }
                    }, mc.start(), mc.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                LogUtils.e("$$$ Pattern Throw Exception");
            }
            textView.setText(spannableString);
        } else {
            textView.setText(text);
        }
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only when the row has no image. It adds ALIGN_PARENT_LEFT to the title block,
     * updateInfo, introduction and rating bar. Only the title block's parameters are type-checked,
     * so the common layout must hold the other three as RelativeLayout children.
     */
    private void alignContentLeft(View view, String imgUrl) {
        if (view != null && TextUtils.isEmpty(imgUrl)) {
            View titleLayout = view.findViewById(R.id.titlelayout);
            if (titleLayout != null) {
                ViewGroup.LayoutParams layoutParams = titleLayout.getLayoutParams();
                if (layoutParams != null && (layoutParams instanceof RelativeLayout.LayoutParams)) {
                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    titleLayout.setLayoutParams(relativeParams);
                }
            }

            SmartTextView updateInfoView = (SmartTextView) view.findViewById(R.id.updateInfo);
            RelativeLayout.LayoutParams updateInfoParams = (RelativeLayout.LayoutParams) updateInfoView.getLayoutParams();
            updateInfoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            updateInfoView.setLayoutParams(updateInfoParams);

            SmartTextView introduceTextView = (SmartTextView) view.findViewById(R.id.introduce);
            RelativeLayout.LayoutParams introduceParams = (RelativeLayout.LayoutParams) introduceTextView.getLayoutParams();
            introduceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            introduceTextView.setLayoutParams(introduceParams);

            RatingBar ratingBar = (RatingBar) view.findViewById(R.id.star);
            RelativeLayout.LayoutParams ratingParams = (RelativeLayout.LayoutParams) ratingBar.getLayoutParams();
            ratingParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ratingBar.setLayoutParams(ratingParams);
        }
    }

    /**
     * Parses the item's introduction HTML in the background and shows it in the given view once
     * ready. An empty introduction leaves the view untouched.
     */
    private void bindIntroduce(View view, int introduceId, final PortalItem_Style4 item) {
        if (view != null && introduceId != 0 && item != null) {
            final TextView introduceView = (TextView) view.findViewById(introduceId);
            if (!TextUtils.isEmpty(item.introduce) && introduceView != null) {
                new AsyncTask<Void, Void, Spanned>() {
                    @Override
                    protected Spanned doInBackground(Void... params) {
                        return Html.fromHtml(item.introduce);
                    }

                    @Override
                    protected void onPostExecute(Spanned result) {
                        if (result != null) {
                            introduceView.setText(result);
                            introduceView.setVisibility(View.VISIBLE);
                        }
                    }
                }.execute(new Void[0]);
            }
        }
    }

    /**
     * imgType picks one of three image views: book cover (with its mask overlay), app logo or news
     * cover. Unknown types and an empty URL show nothing.
     */
    private void bindCover(View view, int imgType, String rightImg, String maskImage) {
        if (view != null) {
            if (!TextUtils.isEmpty(rightImg)) {
                ImageView imageView = null;
                if (imgType == NdDataConst.ImgType.BOOK_COVER.value) {
                    imageView = (ImageView) view.findViewById(R.id.book_cover);
                    loadBookCover(imageView, rightImg);

                    ImageView maskImageView = (ImageView) view.findViewById(R.id.book_cover_mask);
                    loadBookCover(maskImageView, maskImage);

                } else if (imgType == NdDataConst.ImgType.APP_LOGO.value) {
                    imageView = (ImageView) view.findViewById(R.id.app_cover);
                    loadAppLogo(imageView, rightImg);
                } else if (imgType == NdDataConst.ImgType.NEWS_COVER.value) {
                    imageView = (ImageView) view.findViewById(R.id.news_cover);
                    loadNewsCover(imageView, rightImg);
                }

                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Requests a 71 × 53 dp landscape image. The callback sets the drawable on the view when it is
     * delivered.
     */
    private void loadNewsCover(final ImageView imageView, String imgUrl) {
        int reqWidth = DisplayUtil.dipToPx(71);
        int reqHeight = DisplayUtil.dipToPx(53);
        drawablePullover.pullDrawable(null, imgUrl, 0, reqWidth, reqHeight,
                new BitmapPool.PoolItemLoadedCallback() {
                    @Override
                    public void setIcon(String imageUrl, Drawable d, BitmapPool.PoolCacheType cacheType) {
                        imageView.setImageDrawable(d);
                    }
                });
    }

    /**
     * Requests a 53 dp square logo with 10 dp rounded corners.
     */
    private void loadAppLogo(final ImageView imageView, String imgUrl) {
        int reqSquareSize = DisplayUtil.dipToPx(53);
        drawablePullover.pullRoundDrawable(imgUrl, 0, reqSquareSize, reqSquareSize, DisplayUtil.dipToPx(10), new BitmapPool.PoolItemLoadedCallback() {
            @Override
            public void setIcon(String imageUrl, Drawable d, BitmapPool.PoolCacheType cacheType) {
                imageView.setImageDrawable(d);
            }
        });
    }

    /**
     * Requests a 53 × 71 dp portrait cover, the news size turned on its side.
     */
    private void loadBookCover(final ImageView imageView, String imgUrl) {
        int reqWidth = DisplayUtil.dipToPx(53);
        int reqHeight = DisplayUtil.dipToPx(71);
        drawablePullover.pullDrawable(null, imgUrl, 0, reqWidth, reqHeight, new BitmapPool.PoolItemLoadedCallback() {
            @Override
            public void setIcon(String imageUrl, Drawable d, BitmapPool.PoolCacheType cacheType) {
                imageView.setImageDrawable(d);
            }

        });
    }

    private void layoutBadges(final View view, int layoutId, int titleId, final PortalItem_Style4 item) {
        if (view != null && titleId != 0 && item != null) {
            LinearLayout buttonLayout = (LinearLayout) view.findViewById(layoutId);
            if (buttonLayout != null) {
                TextView titleView = (TextView) view.findViewById(titleId);
                // Width budget = default image-shape width − title text width − 14 dp, then − 98
                // dp with a right image or − 14 dp without. Example at density 3: 1080 − 400 − 42
                // − 42 = 596 px.
                int totalWidth = (int) Layout.getDesiredWidth(titleView.getText(), titleView.getPaint());
                int restWidth = ImageShape.getDefault().width - totalWidth - DisplayUtil.dipToPx(14);
                if (!TextUtils.isEmpty(item.rightImg)) {
                    restWidth = restWidth - DisplayUtil.dipToPx(98);
                } else {
                    restWidth = restWidth - DisplayUtil.dipToPx(14);
                }

                // Each badge needs its text width plus 21 dp. Badges are tried in the order
                // message, up, reward. A badge is shown only if its count is a positive digit
                // string and it fits the remaining budget. A shown message or up badge reduces the
                // budget for the badges after it.
                int extraWidth = DisplayUtil.dipToPx(21);

                if (!TextUtils.isEmpty(item.msgCount) && TextUtils.isDigitsOnly(item.msgCount) && Integer.valueOf(item.msgCount) > 0) {
                    TextView messageCountView = (TextView) view.findViewById(R.id.msgCount);
                    messageCountView.setText(item.msgCount);
                    int desiredWidth = (int) Layout.getDesiredWidth(messageCountView.getText(), messageCountView.getPaint()) + extraWidth;
                    if (restWidth > desiredWidth) {
                        messageCountView.setVisibility(View.VISIBLE);

                        restWidth -= desiredWidth;
                    }
                }

                if (!TextUtils.isEmpty(item.upCount) && TextUtils.isDigitsOnly(item.upCount) && Integer.valueOf(item.upCount) > 0) {
                    TextView upCountView = (TextView) view.findViewById(R.id.upCount);
                    upCountView.setText(item.upCount);
                    int desiredWidth = (int) Layout.getDesiredWidth(upCountView.getText(), upCountView.getPaint()) + extraWidth;
                    if (restWidth > desiredWidth) {
                        upCountView.setVisibility(View.VISIBLE);
                        restWidth -= desiredWidth;
                    }
                }

                if (!TextUtils.isEmpty(item.rewardCoin) && TextUtils.isDigitsOnly(item.rewardCoin) && Integer.valueOf(item.rewardCoin) > 0) {
                    TextView rewardCountView = (TextView) view.findViewById(R.id.rewardCount);
                    rewardCountView.setText(item.rewardCoin);
                    int desiredWidth = (int) Layout.getDesiredWidth(rewardCountView.getText(), rewardCountView.getPaint()) + extraWidth;
                    if (restWidth > desiredWidth) {
                        rewardCountView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Resolves the view under the touch point and sets inRightPanel. A FlowLayout (the chip row)
     * is resolved to the chip under the point. For an item row, the point is converted to
     * coordinates relative to its right panel and tested against rightInfo, or, if that is absent,
     * against rightIcon.
     */
    @Override
    public View findTargetView(int x, int y) {
        inRightPanel = true;
        View result = findChildAt(contentLayout, x, y);
        if (result != null) {
            if (result instanceof FlowLayout) {
                result = findFlowChildAt((FlowLayout) result, x, y);
            } else {
                View rightView = result.findViewById(R.id.panel_right);
                View contentView = result.findViewById(R.id.panel_content);
                View coverView = result.findViewById(R.id.cover);
                if (rightView != null && contentView != null && coverView != null) {
                    // Horizontal origin of the right panel = 15 dp + cover width + content width −
                    // right panel width. Example: 45 + 180 + 900 − 200 = 925, so x = 1000 becomes
                    // 75.
                    int left = DisplayUtil.dipToPx(15f);
                    int coverRight = coverView.getWidth();
                    int contentRight = contentView.getWidth();
                    int rightWidth = rightView.getWidth();
                    left += coverRight + contentRight - rightWidth;

                    left = x - left;

                    // Vertical origin = row top + right panel top + content top. delta is the
                    // touch y relative to that.
                    int top = result.getTop();
                    int rightViewTop = rightView.getTop();
                    int rightTop = rightViewTop + top;
                    int contentTop = contentView.getTop();
                    int targetTop = rightTop + contentTop;
                    int delta = y - targetTop;
                    View rightInfoView = result.findViewById(R.id.rightInfo);
                    View rightIconView = result.findViewById(R.id.rightIcon);
                    if (rightInfoView != null) {
                        // A hit returns the right view itself and clears inRightPanel, so
                        // pressedListener presses only the right views.
                        if (isInside(rightInfoView, left, delta)) {
                            inRightPanel = false;
                            result = rightInfoView;
                        }
                    } else if (rightIconView != null) {
                        if (isInside(rightIconView, left, delta)) {
                            inRightPanel = false;
                            result = rightIconView;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }

    /**
     * Only visible views receive the pressed state, so a hidden rightInfo or rightIcon stays
     * unpressed.
     */
    private void setPressedSafely(View view, boolean pressed) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setPressed(pressed);
        }
    }

    /**
     * Attached to every row's ILinearLayout. inRightPanel is false only after findTargetView has
     * resolved the touch to a right view. In that case, the listener presses the visible right
     * views and returns true. Otherwise it returns false.
     */
    private OnDispatchSetPressedListener pressedListener = new OnDispatchSetPressedListener() {
        @Override
        public boolean onDispatchSetPressed(final View view, boolean pressed) {
            // a touch on the right info/icon presses only that view, not the whole item
            if (!inRightPanel && view != null) {
                setPressedSafely(view.findViewById(R.id.rightInfo), pressed);
                setPressedSafely(view.findViewById(R.id.rightIcon), pressed);
                return true;
            }
            return false;
        }
    };

    @Override
    public void release() {
        // Drops this form's cache entry before the base class releases the rest.
        CacheManager.getInstance().remove(cacheKey);
        super.release();
    }

    /**
     * Removing a chip sets isSelected to false on its SearchFilterInfo, which is the object inside
     * the filter data read from the arguments. The chip row is hidden once it has no chips left,
     * and firstFilterView is cleared if it was the removed chip. The style layout is then
     * refreshed.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object instanceof NdSearchFilterData.SearchFilterInfo) {
                NdSearchFilterData.SearchFilterInfo filterInfo = (NdSearchFilterData.SearchFilterInfo) object;
                filterInfo.isSelected = false;

                if (filterLayout instanceof FlowLayout) {
                    FlowLayout filterFlow = (FlowLayout) filterLayout;
                    filterFlow.removeView(v);

                    if (filterFlow.getChildCount() == 0) {
                        filterFlow.setVisibility(View.GONE);
                    }
                }

                if (v == firstFilterView) {
                    firstFilterView = null;
                }
                refreshLayout();
            }
        }
    };

    /**
     * Builds one chip per selected filter option that belongs to this form's show-form name. A
     * formName of 0 matches nothing. The row is returned even when it ends up empty and hidden, so
     * buildForm still attaches it and hasFilterAttached still counts it.
     */
    private View createFilterLayout(NdSearchFilterData filterData, int formName) {
        FlowLayout filterLayout = null;
        if (filterData != null && filterData.searchFilters != null && !filterData.searchFilters.isEmpty()) {
            filterLayout = new FlowLayout(getContext());

            int top_bottom = DisplayUtil.dipToPx(5.0f);
            int left_right = DisplayUtil.dipToPx(12f);

            filterLayout.setPadding(left_right, top_bottom, left_right, top_bottom);

            boolean hasFirst = false;
            int filterSize = filterData.searchFilters.size();
            for (int i = 0; i < filterSize; i++) {
                NdSearchFilterData.SearchFilter filter = filterData.searchFilters.get(i);
                if (filter != null && filter.searchFilterInfos != null && !filter.searchFilterInfos.isEmpty()) {
                    int infoSize = filter.searchFilterInfos.size();
                    for (int j = 0; j < infoSize; j++) {
                        NdSearchFilterData.SearchFilterInfo filterInfo = filter.searchFilterInfos.get(j);
                        if (filterInfo != null && formName != 0 && NdDataConst.ShowFormName.is(filter.showFormName, formName)) {
                            // Unselected options are skipped before the radio check, so the break
                            // below fires only after the first selected option is added. A RADIO
                            // filter therefore gives at most one chip.
                            if (!filterInfo.isSelected) {
                                continue;
                            }
                            View filterView = createFilterItem(filterInfo);
                            if (filterView != null) {
                                filterLayout.addView(filterView);

                                if (!hasFirst) {
                                    hasFirst = true;
                                    firstFilterView = filterView;
                                }
                            }

                            if (filter.selectModel == NdDataConst.SelectModel.RADIO) {
                                break;
                            }
                        }
                    }
                }
            }

            if (filterLayout.getChildCount() == 0) {
                filterLayout.setVisibility(View.GONE);
            }
        }

        return filterLayout;
    }

    /**
     * Inflates a chip and accepts it only if it is a TextView, returning null otherwise. The tag
     * carries the SearchFilterInfo that filterClickListener clears.
     */
    private View createFilterItem(NdSearchFilterData.SearchFilterInfo filterInfo) {
        if (filterInfo != null) {
            final View filterView = View.inflate(getContext(), R.layout.layout_search_filter_contrary_view, null);
            if (filterView != null && filterView instanceof TextView) {
                TextView textView = (TextView) filterView;
                // Keeps the chip from taking its parent's pressed state.
                textView.setDuplicateParentStateEnabled(false);
                textView.setText(filterInfo.name);
                textView.setOnClickListener(this.filterClickListener);
                textView.setTag(filterInfo);

                return textView;
            }
        }

        return null;
    }

    /**
     * Returns the given view unchanged when it is non-null or the title is empty. Otherwise it
     * builds a 30 dp high, left-padded caption with the title text.
     */
    private View createTitleView(View view, String title) {
        if (view == null && !TextUtils.isEmpty(title)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(30));
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            TextView titleView = new TextView(getContext());
            view = titleView;
            titleView.setTextSize(16.0f);
            titleView.setTextColor(getContext().getResources().getColor(R.color.common_black));
            titleView.setPadding(DisplayUtil.dipToPx(10f), 0, 0, 0);
            titleView.setText(title);
            titleView.setLayoutParams(layoutParams);
        }

        return view;
    }

    private boolean hasFilterAttached() {
        // Checks real membership in the current container, so a filter row left from an earlier
        // build is not counted. contentLayout must already exist when this is called.
        return filterLayout != null && contentLayout.indexOfChild(filterLayout) != -1;
    }

    private boolean hasSubCaptionAttached() {
        // Same membership check as hasFilterAttached, for the sub-caption view.
        return subCaptionView != null && contentLayout.indexOfChild(subCaptionView) != -1;
    }
}
