/*
 * Lets the user pick one photo from a grid of recent gallery images, or take a new one from a
 * leading camera tile. The chosen file path comes back in a "path" extra with result code 100.
 * onCreate sizes square tiles from the screen width. initViews then puts a null placeholder at
 * index 0 and attaches the adapter, and loadImages appends media-store rows behind it. The adapter
 * draws index 0 as the camera tile and every other index as a checkable thumbnail loaded through
 * ImageLoader, whose work is cleared on finish.
 */
package com.tormelin.setting;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.tormelin.BaseActivity;
import com.fuchun.reader.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends BaseActivity {
	Uri selectedUri;
	/**
	 * 每行显示的列数
	 */
	private int columnCount = 3;

	/**
	 * 请求相机拍照
	 */
	private final int requestCode = 1;
	/**
	 * Index 0 is always the null camera placeholder, so each image sits one position after its
	 * cursor row.
	 */
	List<ImageItem> images = new ArrayList<ImageItem>();

	public ContentResolver contentResolver;

	/**
	 * 查询图片库的当前查询语句，只取前300条记录
	 */
	private int queryLimit = 300;
	/**
	 * Appended after the sort column and direction, so the query returns at most 300 rows.
	 */
	private String limitClause = " LIMIT " + queryLimit;
	private int minSize = 0;// KB
	/**
	 * With minSize 0 this is "0", so the size filter keeps any image larger than 0 bytes.
	 */
	private String sizeArg = minSize * 1024 + "";
	private GridView gridView;
	Button pickButton;
	AbsListView.LayoutParams itemLayoutParams;

	int cameraIcon = R.drawable.take_photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_image_picker);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Worked example: a 1080 px wide screen exceeds 1060 and gets 4 columns of 270 px tiles,
		// while 720 px keeps 3 columns of 240 px.
		columnCount = screenWidth > widthThreshold ? columnCount + 1 : columnCount;
		itemSize = screenWidth / columnCount;
		// 根据分辨率，座格子动态调整图片大小
		itemLayoutParams = new GridView.LayoutParams(itemSize, itemSize);
		// initViews must run first: it sets contentResolver, which loadImages queries, and it
		// inserts the placeholder ahead of the loaded images.
		initViews();
		loadImages();
	}

	@Override
	public boolean isNeedExcuteFlingExit() {
		return false;
	}

	/**
	 * 临时用来判断屏幕宽度的像素阀值，与缩略图大小的计算有相互关系
	 * 
	 */
	private int widthThreshold = 1060;
	private View backButton;
	int itemSize, screenWidth;

	/**
	 * Queries external images newest first and wraps each DATA path in an ImageItem; a null cursor
	 * leaves only the camera placeholder.
	 */
	private void loadImages() {
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.SIZE + " > ?",
				new String[] { sizeArg }, MediaStore.Images.Media.DATE_TAKEN + " DESC " + limitClause);
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			ImageItem item = new ImageItem(path);
			images.add(item);
		}
		cursor.close();
	}

	private void initViews() {
		pickButton = (Button) findViewById(R.id.bt1);
		backButton = findViewById(R.id.back);
		images.add(null);
		gridView = (GridView) findViewById(R.id.gv);
		gridView.setNumColumns(columnCount);
		contentResolver = getContentResolver();

		ImageAdapter adapter = new ImageAdapter();
		gridView.setAdapter(adapter);
		backButton.setOnClickListener(new PickerBackClickListener(this));
	}

	class ImageAdapter extends BaseAdapter {

		private ImageAdapter() {
		}

		ImagePickerActivity getActivity() {
			return ImagePickerActivity.this;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ImageItem item = images.get(position);
			View view = convertView;
			final ViewHolder2 viewHolder;
			if (view == null) {
				view = View.inflate(ImagePickerActivity.this, R.layout.layout_image_pick_item, null);

				view.setLayoutParams(itemLayoutParams);

				viewHolder = new ViewHolder2();
				viewHolder.checkBox = (CheckBox) view.findViewById(R.id.cb1);

				viewHolder.thumbnail = (ImageView) view.findViewById(R.id.img1);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder2) view.getTag();
			}
			if (position == 0) {
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.thumbnail.setOnClickListener(new TakePhotoClickListener(this));
				ImageLoader.load(new CameraIconTask(this, cameraIcon + "", viewHolder.thumbnail));
			} else {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.thumbnail.setOnClickListener(null);
				// Detached before setChecked so that a recycled row's previous listener does not
				// fire for this item.
				viewHolder.checkBox.setOnCheckedChangeListener(null);
				viewHolder.checkBox.setChecked(item.isChecked());
				// A checked item re-enables the pick button and becomes selectedCheckBox whenever
				// its row is drawn.
				if (item.isChecked()) {
					pickButton.setEnabled(true);
					selectedCheckBox = viewHolder.checkBox;
				}

				viewHolder.checkBox.setOnCheckedChangeListener(new ImageCheckedListener(this,viewHolder, position, item));
				ImageLoader.load(new ThumbnailTask(this, item.getPath(),viewHolder.thumbnail));
			}

			return view;
		}

	}

	/**
	 * A position in images, so it counts the placeholder; the saved-state methods keep it across
	 * recreation.
	 */
	int selectedIndex;
	CheckBox selectedCheckBox;

	class ViewHolder2 {
		CheckBox checkBox;
		private ImageView thumbnail;
	}

	/**
	 * Returns the path of the image at selectedIndex with result code 100 and closes.
	 */
	public void sendImag(View v) {
		Intent intent = new Intent();
		intent.putExtra("path", images.get(selectedIndex).getPath());
		setResult(100, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && Activity.RESULT_OK == resultCode) {

			// Without a returned URI, selectedUri keeps whatever it held before, and that is what
			// gets queried.
			if (data != null && data.getData() != null)
				selectedUri = data.getData();// 相机拍照成功后获得照片的uri
			String[] columns = new String[] { MediaStore.Images.Media.DATA };
			// Reads the DATA column of the first row to turn the content URI into a file path.
			Cursor cursor = managedQuery(selectedUri, columns, null, null, null);
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String path = cursor.getString(columnIndex);

			Intent intent = new Intent();
			intent.putExtra("path", path);
			setResult(100, intent);
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		ImageLoader.clear();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		selectedIndex = savedInstanceState.getInt("imagepicker_index");

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("imagepicker_index", selectedIndex);
		super.onSaveInstanceState(outState);
	}
}
