package com.tormelin.common;

/**
 * The outcome of a task: 0 is success.
 */
public class ResultMessage
{
	private final int resultCode;

	public ResultMessage(int resultCode)
	{
		this.resultCode = resultCode;
	}

	public int getResultCode()
	{
		return resultCode;
	}
}
