/*
 * Builds, caches and reads book and folder cover bitmaps for the bookshelf. A book's cover comes
 * from a user-picked image, from a cover file under BookFileWriter's cover paths, or from the
 * default resource with the title drawn on it. Folder covers are composed from up to four children
 * in a 2x2 grid and stored under a key derived from those children. Cached covers are written by
 * writeBitmap as a raw pixel dump behind a small int header and read back by readBitmap. Both
 * share one pixel buffer and byte array under the singleton's lock. Default and folder sizes are
 * read lazily from their drawables and reused for scaling and layout.
 */
package com.tormelin.bookshelf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookShelfItems.BookItem;
import com.tormelin.bookshelfdb.BookShelfDbHelper;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.common.BitmapUtils;
import com.tormelin.util.DisplayUtil;
import com.fuchun.reader.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class CoverCache {
	/**
	 * Database helper from CacheFactory, used only to record a book's generated cover path in
	 * decodeCoverBitmap.
	 */
	private BookShelfDbHelper coverIndex = null;
	private CoverCache() {
		coverIndex = CacheFactory.getBookShelfDbHelper();
		decodeOptions = new BitmapFactory.Options();
		// decodeOptions is shared by every decodeCoverFile call, which sets inSampleSize again
		// each time, so 4 is only the starting value. A sample size of 4 decodes a quarter of the
		// width and height.
		decodeOptions.inSampleSize = 4;
	}

	/**
	 * 2 << 20 is 2,097,152 bytes; readBitmap rejects any stored pixel count above this.
	 */
	private static final int MAX_FILE_SIZE = 2 << 20;
	private static CoverCache sInstance = null;
	
	/**
	 * Created lazily without synchronization. writeBitmap and readBitmap lock on the instance
	 * returned here, so it must exist before either runs.
	 */
	public final static CoverCache getInstance() {
		if (sInstance == null)
			sInstance = new CoverCache();
		
		return sInstance;
	}
	
	/**
	 * Only items with fileType 2 have a cover type. Of their coverType values only 0 and 1 pass;
	 * anything else, such as 2 or -5, gives -1.
	 */
	public int getCoverType(BookItem item) {
		if (item == null || item.fileType != 2)
			return -1;
		
		int type = item.coverType;
		if (type > -1 && type <= 1)
			return type;
		
		return -1;
	}
	
	/**
	 * coverType 0 maps to the default resource and 1 to a cropped, decoded file at coverPath,
	 * which is null when that file is missing. Any other type gets the default cover.
	 */
	public Drawable getCoverDrawable(BookItem item) {
		if (item == null || item.fileType != 2)
			return getDefaultCover();
		
		int type = item.coverType;
		if (type == 0)
			return this.getDefaultCoverByType(type);
		if (type == 1)
			return decodeCoverFile(item.coverPath);
		
		return getDefaultCover();
	}
	
	public final Drawable getDefaultCover() {
		return ApplicationInit.appContext.getResources().getDrawable(R.drawable.shelf_default_cover);
	}
		
	/**
	 * Returns true for null items and for any fileType other than 2. createCoverBitmap,
	 * createFolderCover and ensureListCoversCached try cached cover files only when this returns
	 * true.
	 */
	public boolean isInvalidCover(BookItem item) {
		if (item == null || item.fileType != 2)
			return true;
		
		return false;
	}
		
	public final boolean isCachedPath(String path) {
		return BookFileWriter.isCachedFile(path);
	}
	
	/**
	 * Checks only the user-picked customCoverPath, not the generated cover file; an empty path
	 * counts as no file.
	 */
	public boolean hasCoverFile(BookItem item) {
		boolean cov = false;
		if (!TextUtils.isEmpty(item.customCoverPath)) {
			File cache = new File(item.customCoverPath);
			if (cache != null && cache.exists())
				cov = true;
		}
		
		return cov;
	}
	
	/**
	 * Returns null when the file is missing or when readBitmap cannot parse it, since the file
	 * must be in writeBitmap's raw format.
	 */
	public Bitmap loadBitmapFromPath(String path){
		Bitmap cvr = null;
		File f = new File(path);
		if(f != null && f.exists()){
			if (f != null && f.exists())
			cvr = loadBitmapFromFile(f);
		}
		return cvr;
	}
	
	/**
	 * 加载封面
	 * @param item
	 * @param loadDiskCache 封面文件不存在时是否先生成缓存
	 * @return
	 */
	public Bitmap loadCoverBitmap(BookItem item, boolean loadDiskCache) {
		Bitmap cvr = null;
		if (hasCoverFile(item)) {
			// The picture the user picked, scaled to a cover.
			Bitmap picked = BitmapFactory.decodeFile(item.customCoverPath);
			// The picked image is scaled to the default cover size. If it fails to decode, null is
			// returned without trying the generated cover file.
			return picked == null ? null : Bitmap.createScaledBitmap(picked, getDefaultWidth(), getDefaultHeight(), true);
		}
		// Otherwise the generated cover file for bookId is used, which holds writeBitmap's raw
		// format rather than an image format.
		String path = BookFileWriter.getCoverFilePath(item.bookId);
		File f = new File(path);
		if (f == null || !f.exists()) {
			if (!loadDiskCache)
				return cvr;
			else {
				// ensureCoverCached may write this file. The check below sees the new file because
				// File.exists queries the disk on every call.
				this.ensureCoverCached(item);
			}
		}
		if (f != null && f.exists())
			cvr = loadBitmapFromFile(f);
		return cvr;
	}
	
	/**
	 * Tries a cached bitmap first, then the item's default drawable. Only the default path
	 * (autoDraw) gets a title painted on it. Returns null if scaling or drawing throws.
	 */
	public Bitmap createCoverBitmap(BookItem item, String fileName, int width, int height) {
		Bitmap bitmap = null;
		if (item != null && isInvalidCover(item)) {
			bitmap = loadCoverBitmap(item, true);
		}
		
		boolean autoDraw = false;
		if (bitmap == null) {
			autoDraw = true;
			BitmapDrawable drawable = (BitmapDrawable) getCoverDrawable(item);
			if (drawable != null)
				bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		try {
			Bitmap gen = null;
			if (bitmap != null) {
				// A cached bitmap already at the requested size is used as is. The default bitmap
				// is copied as mutable RGB_565, because Canvas needs a mutable bitmap and resource
				// bitmaps are immutable.
				if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
					if (autoDraw)
						gen = bitmap.copy(Bitmap.Config.RGB_565, true);
				} else { // 缩放
					gen = Bitmap.createScaledBitmap(bitmap, width, height, true);
				}
				
				bitmap = gen != null ? gen : bitmap;
				if (autoDraw) {
					// Nothing is drawn when there is neither an item with a bookId nor a file
					// name.
					if ((item == null || item.bookId == null) &&
							TextUtils.isEmpty(fileName)) {
					} else {
						Paint txtpaint = new Paint();
						txtpaint.setColor(Color.BLACK);
						txtpaint.setAntiAlias(true);
						txtpaint.setTextSize(DisplayUtil.spToPx(9));
						Canvas canvas = new Canvas(bitmap);
						// An empty fileName falls back to ShelfSelectionManager's display title;
						// createSizedCoverBitmap always passes an empty name.
						if (TextUtils.isEmpty(fileName)) {
							fileName = ShelfSelectionManager.getDisplayTitle(item);
							drawWrappedText(canvas, fileName,
									createTitleRect(bitmap.getWidth(), bitmap.getHeight()), txtpaint);
						} else {
							drawWrappedText(canvas, fileName, createTitleRect(bitmap.getWidth(), bitmap.getHeight()), txtpaint);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		
		return bitmap;
	}
	
	public final Bitmap createSizedCoverBitmap(BookItem item, int width, int height) {
		return createCoverBitmap(item, "", width, height);
	}
	
	/**
	 * Returns true when a user-picked cover exists, or when a cover could be decoded and saved.
	 * The saved bitmap is recycled inside saveCoverBitmap, so it is not returned.
	 */
	public boolean ensureCoverCached(BookItem item) {
		boolean ret = false;
		if (!hasCoverFile(item)) {
			Bitmap bitmap = decodeCoverBitmap(item);
			if (bitmap != null) {
				ret = true;
				saveCoverBitmap(item, bitmap);
			}
		} else {
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Reads the image at getCachedCoverPath and, when no custom cover is set, records the
	 * generated cover path in the database. It then returns the image at the default cover size.
	 * Returns null when there is no cached path or the file won't decode.
	 */
	public Bitmap decodeCoverBitmap(BookItem item) {
		Bitmap bitmap = null;
		
		String path = BookFileWriter.getCachedCoverPath(item.bookId);
		if (path != null) {
			if (TextUtils.isEmpty(item.customCoverPath)) {
				coverIndex.updateBookCover(item.path, BookFileWriter.getCoverFilePath(item.bookId));
			}
			
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inJustDecodeBounds = false;
			Bitmap bmp = BitmapFactory.decodeFile(path, opt);
			if(bmp==null){
				LogUtils.e(" null error "+path);
				return null;
			}
			
			if (bmp.getWidth() == this.getDefaultWidth() && bmp.getHeight() == getDefaultHeight()) {
				bitmap = bmp;
			} else {
				bitmap = Bitmap.createScaledBitmap(bmp, getDefaultWidth(), getDefaultHeight(), true);
				// The unscaled source is recycled only below API level 14; on newer levels it is
				// left to the garbage collector.
				if(bmp != null && !bmp.isRecycled() && Build.VERSION.SDK_INT < 14){
					bmp.recycle();
				}
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Writes in writeBitmap's raw format, then recycles the caller's bitmap, so the caller must
	 * not use it afterwards. Clearing coverFiles makes loadCoverFileList rescan the directory next
	 * time. Does nothing for an empty bookId.
	 */
	public void saveCoverBitmap(BookItem item, Bitmap bitmap) {
		if (!TextUtils.isEmpty(item.bookId)) {
			try {
				String filePath = BookFileWriter.getCoverFilePath(item.bookId);
				FileOutputStream out = new FileOutputStream(new File(filePath));
				DataOutputStream dos = new DataOutputStream(out);
				writeBitmap(bitmap, dos);
				dos.close();
				if (!bitmap.isRecycled())
					bitmap.recycle();
				this.coverFiles = null; // 更新封面文件列表
			} catch (IOException e) {
				LogUtils.e(e);
			}
		}
	}
	
	/**
	 * Uses the same raw format as saveCoverBitmap, but leaves the bitmap usable and the file list
	 * cache unchanged.
	 */
	public void saveBitmapToFile(String filePath, Bitmap bitmap) {
		if (!TextUtils.isEmpty(filePath)) {
			try {
				FileOutputStream out = new FileOutputStream(new File(filePath));
				DataOutputStream dos = new DataOutputStream(out);
				writeBitmap(bitmap, dos);
				dos.close();
			} catch (IOException e) {
				LogUtils.e(e);
			}
		}
	}
	
	private Drawable folderDrawable = null;;
	private int folderWidth;
	private int folderHeight;
	/**
	 * Zero means not read yet. Whichever getter runs first fills both the width and the height
	 * from the drawable's bitmap.
	 */
	private int defaultWidth = 0;
	private int defaultHeight = 0;
	public int getDefaultHeight() {
		if (defaultHeight == 0) {
			BitmapDrawable drawable = (BitmapDrawable) getDefaultCover();
			defaultWidth = drawable.getBitmap().getWidth();
			defaultHeight = drawable.getBitmap().getHeight();
		}
		return defaultHeight;
	}
	
	public int getFolderWidth() {
		if (folderWidth == 0) {
			BitmapDrawable drawable = (BitmapDrawable) getFolderCover();
			folderWidth = drawable.getBitmap().getWidth();
			folderHeight = drawable.getBitmap().getHeight();
		}
		return folderWidth;
	}
	
	public int getFolderHeight() {
		if (folderHeight == 0) {
			BitmapDrawable drawable = (BitmapDrawable) getFolderCover();
			folderWidth = drawable.getBitmap().getWidth();
			folderHeight = drawable.getBitmap().getHeight();
		}
		return folderHeight;
	}
	
	public Drawable getFolderCover() {
		if (folderDrawable == null)
			folderDrawable = ApplicationInit.appContext.getResources().getDrawable(R.drawable.cover_background_min_folder);
		return folderDrawable;
	}
	
	public int getDefaultWidth() {
		if (defaultWidth == 0) {
			BitmapDrawable drawable = (BitmapDrawable) getDefaultCover();
			defaultWidth = drawable.getBitmap().getWidth();
			defaultHeight = drawable.getBitmap().getHeight();
		}
		return defaultWidth;
	}
	
	/**
	 * Only type 0 has a drawable; any other type returns null.
	 */
	public Drawable getDefaultCoverByType(int coverType) {
		Drawable cover = null;
			switch (coverType) {
			case 0:
				cover = ApplicationInit.appContext.getResources().getDrawable(
						R.drawable.shelf_default_cover);
				break;
			default:
				break;
		}
		
		return cover;
	}
	
	private BitmapFactory.Options decodeOptions;
	/**
	 * Decodes with decodeOptions' sample size and crops to the default cover's aspect ratio. It
	 * then scales to the default size converted from dip to pixels. Returns null for an empty or
	 * missing path or an image that won't decode.
	 */
	public Drawable decodeCoverFile(String path) {
		Drawable img = null;
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			String fileSize = getFileSizeText(path);
			if (fileSize.contains("")){
				float endIndex = Float.valueOf(fileSize.replaceAll("", "").toString());
				if(endIndex > 100){
					decodeOptions.inSampleSize = 4;
				}else{
					decodeOptions.inSampleSize = 1;
				}
			}else{
				decodeOptions.inSampleSize = 4;
			}
			
			Bitmap bmp = cropToCover(BitmapFactory.decodeFile(path, decodeOptions));
			if (bmp != null)
				img = scaleDrawable(new BitmapDrawable(bmp),
						DisplayUtil.dipToPx(getDefaultWidth()),
						DisplayUtil.dipToPx(getDefaultHeight()));
		}
		
		return img;
	}
	
	/**
	 * Crops around the centre to the default cover's aspect ratio. For a 300x300 source and a
	 * 100x150 default, 1 >= 0.667, so the width is cut: newWidth = 300*100/150 = 200 at x =
	 * (300-200)/2 = 50, giving 200x300. A taller source is cut top and bottom instead.
	 */
	public Bitmap cropToCover(Bitmap src) {
		if (src == null)
			return null;
		
		int width = src.getWidth();
		int height = src.getHeight();
		Bitmap bitmap = null;
		if (width * 1.f / height >= getDefaultWidth() * 1.f / getDefaultHeight()) {
			int newWidth = (int) (height * 1.f * getDefaultWidth() / getDefaultHeight());
			bitmap = Bitmap.createBitmap(src, (width - newWidth) / 2, 0, newWidth, height);
		} else {
			int newHeight = (int) (width * 1.f * getDefaultHeight() / getDefaultWidth());
			bitmap = Bitmap.createBitmap(src, 0, (height - newHeight) / 2, width, newHeight);
		}
		
		return bitmap;
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable) { // 将Drawable转化为Bitmap  
        int width = drawable.getIntrinsicWidth();   // 取drawable的长宽  
        int height = drawable.getIntrinsicHeight();  
        // Drawables that aren't opaque get ARGB_8888 so their transparency survives; opaque ones
        // use the smaller RGB_565.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888  
                : Bitmap.Config.RGB_565;            // 取drawable的颜色格式  
        Bitmap bitmap = Bitmap.createBitmap(width, height, config); // 建立对应bitmap  
        Canvas canvas = new Canvas(bitmap);         // 建立对应bitmap的画布  
        drawable.setBounds(0, 0, width, height);  
        drawable.draw(canvas);                      // 把drawable内容画到画布中  
        return bitmap;  
    }  
  
	/**
	 * Renders the drawable into a new bitmap and passes the original to BitmapUtils.recycle, so
	 * only the copy is used from then on. It then scales x and y independently, so the aspect
	 * ratio is not kept, and recycles the intermediate bitmap. For a 200x300 drawable with w=100
	 * and h=150, sx and sy are both 0.5.
	 */
	public static Drawable scaleDrawable(Drawable drawable, int w, int h) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap oldbmp = drawableToBitmap(drawable); // drawable转换成bitmap  
		BitmapUtils.recycle(drawable);
		Matrix matrix = new Matrix();               // 创建操作图片用的Matrix对象  
		float sx = ((float) w / width);             // 计算缩放比例  
		float sy = ((float) h / height);  
		matrix.postScale(sx, sy);                   // 设置缩放比例  
		Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);// 建立新的bitmap，其内容是对原bitmap的缩放后的图  
		if(oldbmp != null && !oldbmp.isRecycled()){
			oldbmp.recycle();
		}
		return (Drawable) new BitmapDrawable (newbmp);                                // 把bitmap转换成Drawable并返回  
	}

  /**
   * Returns the length formatted by DisplayUtil.formatFileSize, or an empty string for a missing
   * path or a directory.
   */
  public String getFileSizeText(String filePath){
	  File f = new File(filePath);
	  if(f.exists()&&f.isFile()){
		  long fileS = f.length();
		  return DisplayUtil.formatFileSize(fileS);
	  }
	  return "";
  }
	
	/**
	 * Looks at the first four children only, matching the four cells of a folder cover. For each
	 * book that passes isInvalidCover and whose bookId isCachedPath accepts, it writes the cover
	 * file before composing.
	 */
	private void ensureListCoversCached(BookItem item, ArrayList<BookItem> list) {
		if (list == null)
			list = item.getChildren();
		
		if (list.size() != 0)
			for (int i = 0; i < list.size() && i < 4; i++) {
				BookItem item2 = list.get(i);
				if (!item2.isBook() || !isInvalidCover(item2))
					continue;
				
				if (isCachedPath(item2.bookId)) { // 先处理具有缓存封面的Book
					ensureCoverCached(item2);
				}
			}
	}
	
	/**
	 * The first lookup depends on onlyGet. True searches the cover directory for the folder's key
	 * prefix; false computes the full child-derived path. Either way an existing file is read back
	 * directly. No children gives an empty key and null.
	 */
	public Bitmap createFolderCover(BookItem item, ArrayList<BookItem> list, boolean onlyGet) {
		if (list == null)
			list = item.getChildren();
		
		String coverFile = this.buildCoverCacheKey(item, list, onlyGet);
		if (TextUtils.isEmpty(coverFile))
			return null;
		
		File cache = new File(coverFile);
		if (cache.exists()) { // 优先读取凝固的封面
			return loadBitmapFromFile(cache);
		}
		
		// 先确保子项封面已缓存
		ensureListCoversCached(item, list);
		
		// 继续生成默认文件夹封面
		coverFile = this.buildCoverCacheKey(item, list, false);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = false;
		opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
		
		// ARGB_4444 uses two bytes per pixel instead of four and keeps the unused cells
		// transparent.
		Bitmap combined = Bitmap.createBitmap(getDefaultWidth(), getDefaultHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(combined);
		int size = list.size();
		Paint txtpaint = new Paint();
		txtpaint.setColor(Color.BLACK);
		txtpaint.setTextSize(DisplayUtil.spToPx(6));
		for (int i = 0; i < 4 && i < size; i++) {
			BookItem child = list.get(i);
			String fileName = ShelfSelectionManager.getDisplayTitle(child);
			// Every cell is laid out at the folder background's size, whether the child is a
			// folder or a book.
			Bitmap combinedPart = ((BitmapDrawable) getInstance().getFolderCover()).getBitmap();
			// The title rectangle is computed for a cell at the origin and then shifted by the
			// cell's offset. getCellX and getCellY number cells from 1 to 4.
			Rect titleRect = createTitleRect(combinedPart.getWidth(), combinedPart.getHeight());
			titleRect.left += getCellX(i + 1);
			titleRect.right += getCellX(i + 1);
			titleRect.top += this.getCellY(i + 1);
			titleRect.bottom+=this.getCellY(i+1);
			if (child.isFolder()) {
				canvas.drawBitmap(combinedPart, this.getCellX(i + 1), this.getCellY(i + 1), null);
				drawWrappedText(canvas, fileName, titleRect, txtpaint);
			} else {
				BitmapDrawable drawable = (BitmapDrawable) ApplicationInit.appContext.getResources().getDrawable(R.drawable.cover_background_min);
				canvas.drawBitmap(drawable.getBitmap(), this.getCellX(i + 1), this.getCellY(i + 1), null);
				Bitmap part = null;
				boolean draw = false;
				if (isInvalidCover(child)) {
					part = loadCoverBitmap(child, true);
				}
				try {
					if (part == null) {
						draw = true;
						drawable = (BitmapDrawable) this.getCoverDrawable(child);
						part = drawable.getBitmap();
					}
					Matrix mat = new Matrix();
					// Scales the child's cover to the cell size minus 6dp and shifts it by 3dp,
					// leaving a 3dp border inside the cell background.
					mat.postScale((combinedPart.getWidth() - DisplayUtil.dipToPx(6)) * 1.f / part.getWidth(),
							(combinedPart.getHeight() - DisplayUtil.dipToPx(6)) * 1.f / part.getHeight());
					mat.postTranslate(this.getCellX(i + 1) + DisplayUtil.dipToPx(3),
							this.getCellY(i + 1) + DisplayUtil.dipToPx(3));
					canvas.drawBitmap(part, mat, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only a default cover gets the title drawn; covers loaded from a file get none.
				if (draw) {
					drawWrappedText(canvas, fileName, titleRect, txtpaint);
				}
			}
		}
		
		// coverFiles is cleared so the lookup below rescans the directory. The file found under
		// the folder's key prefix is then deleted before the new composition is written under the
		// child-derived name.
		try {
			this.coverFiles = null;
			String old = this.buildCoverCacheKey(item, list, true);
			if (!TextUtils.isEmpty(old)) {
				new File(old).delete(); // 清除旧文件
			}
			
			saveBitmapToFile(coverFile, combined);
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		return combined;
	}
	
	/**
	 * Draws up to two lines. Each pass takes the longest prefix narrower than the rectangle,
	 * centres it and drops it from title. If the second line still doesn't fit, it loses one more
	 * character, gets "..." and starts at the left edge. With 5 fitting characters, "ABCDEFGHIJKL"
	 * becomes "ABCDE" and "FGHI...". A zero-length fit ends the loop.
	 */
	public void drawWrappedText(Canvas combinedCanvas, String title, Rect titleRect, Paint txtpaint) {
		for (int m = 0; m < 2; m++) {
			int len = title.length();
			int w = 0;
			for (; len > 0; len--) {
				w = (int) txtpaint.measureText(title, 0, len);
				if (w < titleRect.width())
					break;
			}
			
			int y = (int) (titleRect.top + (((txtpaint.getTextSize() + DisplayUtil.dipToPx(1)) * m)));
			String text = "";
			int x = 0;
			if (m == 1 && len < title.length() && len > 1) {// 最后一行
				text = title.substring(0, len - 1) + "...";
				x = 0;
			} else {
				if (len <= 0)
					break;
				
				text = title.substring(0, len);
				x = (titleRect.width() - w) / 2;
			}
			combinedCanvas.drawText(text, x + titleRect.left, y, txtpaint);
			
			title = title.substring(len);
		}
	}
	
	/**
	 * Cells 1 and 3 sit on the left and 2 and 4 on the right. The margin is a third of the width
	 * left after two folder widths. For a 120px default and 50px folder width, edg = (120-100)/3 =
	 * 6, so x is 6 or 62.
	 */
	private int getCellX(int c) {
		int edg = (getDefaultWidth() - getInstance().getFolderWidth() * 2) / 3;
		return (c % 2 == 1 ? edg : edg * 2 + getInstance().getFolderWidth());
	}
	
	/**
	 * Cells 1 and 2 form the top row and 3 and 4 the bottom row, with the same one-third margin
	 * applied to the heights.
	 */
	private int getCellY(int c) {
		int edg = (getDefaultHeight() - getInstance().getFolderHeight() * 2) / 3;
		return (c > 2 ? edg * 2 + getInstance().getFolderHeight() : edg);
	}
	
	/**
	 * Centres a title band 64% of the width wide, starting 29% of the height down. For w=100 and
	 * h=150 it runs from left 19 to right 83, with top 43.
	 */
	private Rect createTitleRect(int w, int h) {
		Rect tRect = new Rect(0, 0, 0, 0);
		int titleWidth = (int) (w * 0.64);
		tRect.left = (w - titleWidth) / 2 + 1;
		tRect.right = tRect.left + titleWidth;
		tRect.top = (int) (h * 0.29);
		tRect.bottom = titleWidth;

		return tRect;
	}
	
	/**
	 * Holds file names in the covers directory, not full paths. Null means loadCoverFileList
	 * rescans on its next call.
	 */
	private String[] coverFiles = null;
	/**
	 * 加载封面文件名列表到内存
	 */
	private void loadCoverFileList() {
		if (coverFiles != null)
			return;
		
		// When the directory is missing or is a file, coverFiles stays null.
		String path = PathUtils.buildPath("/covers");
		if (path != null) {
			File dir = new File(path);
			if (dir != null && !dir.isFile() && dir.exists()) {
				coverFiles = dir.list();
			}
		}
	}
	
	/**
	 * The folder key is bookClass's hash, then the file name, then an underscore. With
	 * onlyGetCache, an existing cover is looked up by that key in the cached name list, rescanning
	 * the directory once if the match is empty or gone. Otherwise a full path is built from the
	 * key plus BookFileWriter.hashKey of the first four children's bookIds and cover markers, so
	 * the name changes when those children change. An empty string means no children.
	 */
	public String buildCoverCacheKey(BookItem folder, ArrayList<BookItem> list, boolean onlyGetCache) {
		if (list == null)
			list = folder.getChildren();
		
		if (list == null || list.size() == 0)
			return "";
		
		String key = "" + folder.bookClass.hashCode() + folder.fileName + "_";
		if (onlyGetCache) {
			loadCoverFileList();
			String file = BookFileWriter.findCoverFile(key, coverFiles);
			if (TextUtils.isEmpty(file) || !(new File(file)).exists()) {
				// 重新读取列表，再找一次
				coverFiles = null;
				loadCoverFileList();
				file = BookFileWriter.findCoverFile(key, coverFiles);
			}
			
			return file;
		} else {
			StringBuffer keyBuf = new StringBuffer(2048);
			for (int i = 0; i < list.size() && i < 4; i++) {
				BookItem item = list.get(i);
				keyBuf.append(item.bookId);
				if (item.isPlaceholder()) {
					keyBuf.append(""); 
				} else if (isInvalidCover(item) && hasCoverFile(item)) {
					keyBuf.append("");
				} else {
					keyBuf.append(getCoverType(item));
				}
			}
			
			return BookFileWriter.getCoverDir().getAbsolutePath() + "/_" + key
					+ BookFileWriter.hashKey(keyBuf.toString()) + "";
		}
	}
	
	/**
	 * Reused by writeBitmap and readBitmap and only ever grown. Both methods hold the singleton's
	 * lock because they share these.
	 */
	private ByteBuffer pixelBuffer = null;
	private byte[] pixelBytes = null;
	
	/**
	 * Returns null for a missing file or any read failure.
	 */
	public Bitmap loadBitmapFromFile(File source) {
		if (source == null || !source.exists())
			return null;
		
		DataInputStream in = null;
		try {
			FileInputStream is = new FileInputStream(source);
			in = new DataInputStream(is);
			Bitmap result = readBitmap(in);
			in.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Layout: three reserved zero ints, the config code, row bytes, height, width, buffer
	 * capacity, then the pixel bytes. For a 100x150 RGB_565 bitmap the row bytes are 200 and the
	 * pixels take 200 * 150 = 30,000 bytes.
	 */
	private void writeBitmap(Bitmap bitmap, DataOutputStream s) throws IOException {
		synchronized (sInstance) {
			// 头部三个保留字段
			s.writeInt(0);
			s.writeInt(0);
			s.writeInt(0);
			
			s.writeInt(configToInt(bitmap.getConfig()));
			int byteCount = bitmap.getRowBytes();
			s.writeInt(byteCount);

			// bitmap info
			s.writeInt(bitmap.getHeight());
			s.writeInt(bitmap.getWidth());

			byteCount *= bitmap.getHeight();

			// copy the bitmap to the buffer
			if (pixelBuffer == null || byteCount > pixelBuffer.capacity()) {
				pixelBuffer = ByteBuffer.allocate(byteCount);
			}
			s.writeInt(pixelBuffer.capacity());
			((Buffer) pixelBuffer).position(0);
			bitmap.copyPixelsToBuffer(pixelBuffer);

			// Write the buffer into the stream
			if (pixelBytes == null || byteCount > pixelBytes.length) {
				pixelBytes = new byte[byteCount];
			}
			((Buffer) pixelBuffer).position(0);
			pixelBuffer.get(pixelBytes);
			s.write(pixelBytes, 0, pixelBytes.length);

			s.flush();
		}
	}
	
	/**
	 * Follows writeBitmap's layout but skips the row byte count and builds the bitmap from width,
	 * height and config. A stored count above MAX_FILE_SIZE returns null; any exception is logged
	 * and also gives null.
	 */
	private Bitmap readBitmap(DataInputStream s) throws IOException, ClassNotFoundException {
		Bitmap result = null;
		synchronized (sInstance) {
			try{
			// 跳过头部三个保留字段
			s.readInt();
			s.readInt();
			s.readInt();
			// Read the config information
			Bitmap.Config config = intToConfig(s.readInt());
			// read the number of bytes in a row
			s.readInt();
			// rebuild the bitmap
			int bitmapHeight = s.readInt();
			int bitmapWidth = s.readInt();
			// read the buffer size back
			int byteCount = s.readInt();
			if (byteCount > MAX_FILE_SIZE) {
				LogUtils.e("Cache file size error! + size " + byteCount + " max size " + MAX_FILE_SIZE);
				return result;
			}
			// read the bitmap info
			if (pixelBytes == null || byteCount > pixelBytes.length) {
				pixelBytes = new byte[byteCount];
			}
			// Read the bytes from the stream into the buffer.
			s.read(pixelBytes);
			if (pixelBuffer == null || byteCount > pixelBuffer.capacity()) {
				pixelBuffer = ByteBuffer.allocate(byteCount);
			}
			// write into buffer, set it right
			((Buffer) pixelBuffer).position(0);
			pixelBuffer.put(pixelBytes);
			((Buffer) pixelBuffer).position(0);
			// Setup the bitmap
			
			result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, config);
			result.copyPixelsFromBuffer(pixelBuffer);
			}catch (Exception e) {
				LogUtils.e(e);
			}
		}
		
		return result;
	}
	
	/**
	 * Codes 0 to 3 stand for RGB_565, ARGB_4444, ALPHA_8 and ARGB_8888. Any other config is
	 * written as 0, and intToConfig reads unknown codes as RGB_565.
	 */
	private int configToInt(Bitmap.Config config) {
		int result = 0;
		if (config == Bitmap.Config.RGB_565) {
			result = 0;
		} else if (config == Bitmap.Config.ARGB_4444) {
			result = 1;
		} else if (config == Bitmap.Config.ALPHA_8) {
			result = 2;
		} else if (config == Bitmap.Config.ARGB_8888) {
			result = 3;
		} 
		return result;
	}
	
	private Bitmap.Config intToConfig(int i) {
		Bitmap.Config result = Bitmap.Config.RGB_565;
		switch (i) {
		case 0:
			result = Bitmap.Config.RGB_565;
			break;
		case 1:
			result = Bitmap.Config.ARGB_4444;
			break;
		case 2:
			result = Bitmap.Config.ALPHA_8;
			break;
		case 3:
			result = Bitmap.Config.ARGB_8888;
			break;
		}
		return result;
	}
}
