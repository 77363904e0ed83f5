/*
 * Carries a chapter load's outcome from the loader to its caller. Status, file path and message
 * are fixed at construction. Auto mode and the purchase choices for status 1 are set afterwards.
 */
package com.tormelin.chapter.load;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

/**
 * What loading a chapter gave: status 6 the chapter is here (a file, or pages), 1 it must be
 * bought first (the choices come with it), 2/3/4/15 it failed with a message, 13/14/16 the server
 * asks to wait or go on; any other status failed.
 */
public class ChapterLoadResult
{
	public static final int STATUS_WML = 1;
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_OK = 6;

	private final int status;
	private final String filePath;
	private final String message;
	private int pageCount;
	private boolean autoMode;
	/**
	 * Null until setWml is called.
	 */
	private ArrayList<ProtocolData.MulityWMLInfo> wmlList;
	private String wmlExtra;

	public ChapterLoadResult(int status, String filePath, String message)
	{
		this.status = status;
		this.filePath = filePath;
		this.message = message;
	}

	public int getStatus()
	{
		return status;
	}

	/** The chapter's text file, for status 6. */
	public String getFilePath()
	{
		return filePath;
	}

	/** The server's message, for a failure. */
	public String getMessage()
	{
		return message;
	}

	/** Pages already laid out by the loader; 0: the file is to be read. */
	public int getPageCount()
	{
		return pageCount;
	}

	/** Whether the chapter is bought in auto mode (next chapters bought without asking). */
	public boolean isAutoMode()
	{
		return autoMode;
	}

	/**
	 * Unlike status, path and message, which are final, this can change after construction.
	 */
	public void setAutoMode(boolean autoMode)
	{
		this.autoMode = autoMode;
	}

	/** The purchase choices of a chapter of status 1, and the text shown above them. */
	public ArrayList<ProtocolData.MulityWMLInfo> getWmlList()
	{
		return wmlList;
	}

	public String getWmlExtra()
	{
		return wmlExtra;
	}

	/**
	 * Sets both together, so the choices and the text above them stay matched.
	 */
	public void setWml(ArrayList<ProtocolData.MulityWMLInfo> wmlList, String wmlExtra)
	{
		this.wmlList = wmlList;
		this.wmlExtra = wmlExtra;
	}
}
