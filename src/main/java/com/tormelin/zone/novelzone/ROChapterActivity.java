package com.tormelin.zone.novelzone;

import com.tormelin.BaseActivity;

/**
 * The chapter list of a book read online. Other screens tell it apart from the rest (a note opened
 * from it goes back to it).
 */
public class ROChapterActivity extends BaseActivity
{
	/** Hears the chapters a payment unlocked. */
	public interface ChapterCallback
	{
	}
}
