/*
 * Mutable carrier that the chapter loader fills and TextViewerActivity.onChapterLoaded reads as a
 * message object. reset clears every field, so one instance can be filled again for the next load.
 */
package com.tormelin.bookread.text;

import com.tormelin.chapter.load.ChapterLoadResult;

/**
 * What the chapter loader hands the reader: the chapter's file or result, the mark to jump to
 * ("-1": the chapter's end), and whether auto-scroll goes on.
 */
class PageLoadInfo
{
	String path;
	String mark;
	ChapterLoadResult result;
	boolean autoScroll;

	void reset()
	{
		path = null;
		mark = null;
		result = null;
		autoScroll = false;
	}

	void setAutoScroll(boolean autoScroll)
	{
		this.autoScroll = autoScroll;
	}

	void setPath(String path)
	{
		this.path = path;
	}

	void setMark(String mark)
	{
		this.mark = mark;
	}

	void setResult(ChapterLoadResult result)
	{
		this.result = result;
	}
}
