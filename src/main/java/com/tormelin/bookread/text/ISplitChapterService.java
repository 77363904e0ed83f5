/*
 * Binder interface of the chapter-split service. Stub is the binder itself, so asInterface only
 * casts the IBinder. That requires the binder to be the Stub object, which holds for a service
 * bound in this process. TextViewerActivity registers its callback as soon as the binding is up.
 */
package com.tormelin.bookread.text;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the chapter-split service offers a screen bound to it (in this process): how far it is,
 * and a callback to hear its progress and end, which also starts the split.
 */
public interface ISplitChapterService extends IInterface
{
	int getProgress() throws RemoteException;

	void registerCallback(ISplitChapterCallback callback) throws RemoteException;

	/** The service's side: its binder is the service itself. */
	abstract class Stub extends Binder implements ISplitChapterService
	{
		@Override
		public IBinder asBinder()
		{
			return this;
		}

		/** The service behind a binder handed to a screen of this process. */
		public static ISplitChapterService asInterface(IBinder binder)
		{
			return (ISplitChapterService) binder;
		}
	}
}
