/*
 * Runs when a cover load message arrives and takes a BookCoverHolder from it. It draws either a
 * folder cover or the cached bitmap into the holder's image view. Messages with any other payload
 * are ignored.
 */
package com.tormelin.bookshelf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class CoverLoadHandler extends Handler
{
	final BookShelfActivity shelfActivity;

	CoverLoadHandler(BookShelfActivity activity)
	{
		shelfActivity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);

		if (msg.obj != null && msg.obj instanceof BookCoverHolder)
		{
			BookCoverHolder holder = (BookCoverHolder)msg.obj;
			ImageView imageView = holder.getImageView();
			ShelfItemHolder tag = (ShelfItemHolder)((BookShelfImageView)imageView).getTag();

			// The view may have been reused for another book in the meantime
			if (tag.getBookItem().path.equals(holder.getBookItem().path))
			{
				if (holder.getBookItem().isFolder())
				{
					((BookShelfImageView)imageView).showFolderCover(true);
					imageView.invalidate();
				}
				else
				{
					// If the cache returns null, the view is left unchanged and keeps whatever it
					// showed before.
					Bitmap cover = CoverCache.getInstance().loadCoverBitmap(holder.getBookItem(), true);

					if (cover != null)
					{
						// The title text is hidden only when a real cover bitmap replaces it.
						if (imageView instanceof BookShelfImageView)
						{
							((BookShelfImageView)imageView).setTextShow(false);
						}

						imageView.setImageBitmap(cover);
						imageView.invalidate();
					}
				}
			}
		}
	}
}
