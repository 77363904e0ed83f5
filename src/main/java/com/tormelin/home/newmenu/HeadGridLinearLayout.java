/*
 * Builds a three-entry grid menu from an inflated layout and sends item taps through
 * HeadGridItemClickListener to a HeadItemSelectedListener. Touch dispatch also drives a static
 * popupView shared by every instance. A press over a grid cell sizes the popup and centers it
 * slightly above that cell. Moving outside the popup hides it, and lifting or cancelling always
 * hides it. Every event still reaches the normal dispatch afterwards. The items vector is the same
 * object the adapter holds, so setItemBadge changes an item in place and then refreshes the grid.
 */
package com.tormelin.home.newmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormelin.util.DisplayUtil;
import com.fuchun.reader.R;

import java.util.Vector;

/**
 * 头部菜单
 */
public class HeadGridLinearLayout extends LinearLayout {

	/**
	 * These double as grid positions: initItems adds the items in this order, and setItemBadge and
	 * the click listener index by these values.
	 */
	public static final int ITEM_COUNT = 0;// 账户
	public static final int ITEM_HISTORY = 1;// 书签
	public static final int ITEM_SETTING = 2;// 设置

	private GridView gridView;
	HeadGridAdapter adapter;
	public Vector<HeadGridItem> items = null;
	HeadItemSelectedListener listener = null;
	/**
	 * Static, so every instance moves the same view; its layout params must be
	 * AbsoluteLayout.LayoutParams, because dispatchTouchEvent casts them.
	 */
	public static ImageView popupView;

	public HeadGridLinearLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.head_menu_grid, this);
		initViews(context);
		onInitComplete();
	}

	public HeadGridLinearLayout(Context context,
			HeadItemSelectedListener listener) {
		super(context);
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.head_menu_grid, this);
		initViews(context);
		onInitComplete();
	}
	     //判断按下的位置是为griview的哪个item
	private View findItemAt(MotionEvent event){
		int count = gridView.getChildCount();
		View itemView = null;
		
		for (int i = 0; i < count; i++) {
			View child = gridView.getChildAt(i);
			
			if(child==null){
				continue;
			}
			
			int[] pos= new int[2];
			child.getLocationOnScreen(pos);
			
			if(event.getRawX()>pos[0]&&event.getRawX()<pos[0]+child.getWidth()&&
					event.getRawY()>pos[1]&&event.getRawY()<pos[1]+child.getHeight()){
				itemView = child;
				break;
			}
		}
		
		return itemView;
	}

	/**
	 * Uses the same strict on-screen rectangle test as findItemAt, and is true only while the
	 * popup is visible.
	 */
	private boolean isTouchOnPopup(MotionEvent event){
		boolean ret = false;
		
		if(popupView!=null&&popupView.getVisibility()==View.VISIBLE){
			int[] pos= new int[2];
			popupView.getLocationOnScreen(pos);
			
			if(event.getRawX()>pos[0]&&event.getRawX()<pos[0]+popupView.getWidth()&&
					event.getRawY()>pos[1]&&event.getRawY()<pos[1]+popupView.getHeight()){
				ret = true;
			}
		}
		
		return ret;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Masking removes the pointer index bits, so a secondary-pointer press compares as its
		// base action and falls into the final branch.
		int action = event.getAction()&MotionEvent.ACTION_MASK;		
		
		// Without a popup view, every event goes straight to the normal dispatch.
		if(popupView!=null){
			if(action==MotionEvent.ACTION_CANCEL||
					action==MotionEvent.ACTION_UP){
				popupView.setVisibility(View.GONE);
				return super.dispatchTouchEvent(event);
			}else if(action==MotionEvent.ACTION_MOVE){
				if(!isTouchOnPopup(event)){
					popupView.setVisibility(View.GONE);
				}	
			}else{
				View itemView = findItemAt(event);
				
				if(itemView==null){
					return super.dispatchTouchEvent(event);
				}
				
				int[] pos= new int[2];
				itemView.getLocationOnScreen(pos);
				
				// Example: a 100x120 px cell where dipToPx gives 104 for 52 and 52 for 26 makes a
				// 204x204 popup. Its x is 52 px left of the cell's left edge (left + 50 - 102),
				// and its y is 94 px above the cell's top (top + 60 - 102 - 52).
				int size = Math.min(itemView.getWidth(), itemView.getHeight());
				
				int factor = DisplayUtil.dipToPx(52.0F);
				
				// Throws ClassCastException if popupView is not inside an AbsoluteLayout.
				AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) popupView.getLayoutParams();
				params.width = size + factor;
				params.height = size + factor;
				params.x = pos[0]+itemView.getWidth()/2-params.width/2;
				params.y = pos[1]+itemView.getHeight()/2-params.height/2-DisplayUtil.dipToPx(26.0F);
				
				popupView.setLayoutParams(params);
				
				popupView.setVisibility(View.VISIBLE);
			}
		}
		
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * The adapter must exist before initItems, which hands it the items vector through setItems.
	 */
	private void initViews(Context context) {
		gridView = (GridView) this.findViewById(R.id.gv_menu_item);
		adapter = new HeadGridAdapter(context);

		initItems();

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new HeadGridItemClickListener(this));
	}

	/**
	 * 初始化
	 */
	private void initItems() {	
		// Each item's id equals its index in the vector, and setItemBadge relies on that.
		items = new Vector<HeadGridItem>();
		HeadGridItem item = new HeadGridItem();
		item.id = ITEM_COUNT;
		item.iconRes = R.drawable.item_zhanghu;
		item.name = this.getResources().getString(R.string.head_id_count);
		item.badge = false;
		items.add(item);

		item = new HeadGridItem();
		item.id = ITEM_HISTORY;
		item.iconRes = R.drawable.item_shuqian;
		item.name = this.getResources().getString(R.string.head_id_history);
		item.badge = false;
		items.add(item);

		item = new HeadGridItem();
		item.id = ITEM_SETTING;
		item.iconRes = R.drawable.item_shezhi;
		item.name = this.getResources().getString(R.string.head_id_setting);
		item.badge = false;
		items.add(item);

		adapter.setItems(items);
	}

	private void onInitComplete() {

	}

	public void setShown(boolean isShown) {

	}

	/**
	 * 更新头部菜单数据
	 * 
	 * @param show
	 *            是否显示
	 * @param itemid
	 *            item id
	 */
	public void setItemBadge(boolean show, int itemid) {
		// Only ITEM_SETTING changes anything; the other ids and unknown values return without
		// effect.
		switch (itemid) {
		case ITEM_COUNT: // 账户按钮
			break;

		case ITEM_HISTORY:// 书签按钮

			break;

		case ITEM_SETTING:// 设置按钮
			if (items != null && items.size() > 0) {
				// Uses ITEM_SETTING as the index, which matches the position initItems gave that
				// item.
				items.get(ITEM_SETTING).badge = show;
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 点击监听器
	 */
	public void setOnClicklisten(HeadItemSelectedListener listen) {
		// The click listener reads this field on every tap, so a new listener takes effect on the
		// next tap.
		this.listener = listen;
	}

	/**
	 * 点击接口
	 */
	public interface HeadItemSelectedListener {

		/**
		 * Receives the grid position of the tapped entry.
		 */
		public void onItemSelected(int id);
	}
}
