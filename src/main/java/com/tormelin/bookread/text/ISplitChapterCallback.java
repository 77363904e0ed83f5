/*
 * Both methods declare RemoteException in the binder interface style, so callers wrap each call in
 * a try.
 */
package com.tormelin.bookread.text;

import android.os.RemoteException;

/**
 * Hears the chapter-split service: its progress (0..100) and its end (with the request code the
 * screen bound it with).
 */
public interface ISplitChapterCallback
{
	void onProgress(int progress) throws RemoteException;

	void onFinished(int requestCode) throws RemoteException;
}
