/*
 * Carries a task's outcome between screens as a Parcelable: a fixed state plus an optional error
 * code and message. Both of those are null when the one-argument constructor is used.
 */
package com.tormelin.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome of a task: 0 is success. A payment's outcome also carries the server's error code
 * (a numeric string such as "10011") and its message.
 */
public class ResultMessage implements Parcelable
{
	private final int resultState;
	private String errorCode;
	private String message;

	public ResultMessage(int resultState)
	{
		this.resultState = resultState;
	}

	public ResultMessage(int resultState, String errorCode, String message)
	{
		this(resultState);
		this.errorCode = errorCode;
		this.message = message;
	}

	public int getResultState()
	{
		return resultState;
	}

	public String getErrorCode()
	{
		return errorCode;
	}

	public String getMessage()
	{
		return message;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order written here must match the read order in CREATOR: state, error code, message.
		dest.writeInt(resultState);
		dest.writeString(errorCode);
		dest.writeString(message);
	}

	public static final Creator<ResultMessage> CREATOR = new Creator<ResultMessage>()
	{
		@Override
		public ResultMessage createFromParcel(Parcel source)
		{
			// Java evaluates arguments left to right, so the first string read becomes the error
			// code and the second the message.
			return new ResultMessage(source.readInt(), source.readString(), source.readString());
		}

		@Override
		public ResultMessage[] newArray(int size)
		{
			return new ResultMessage[size];
		}
	};
}
