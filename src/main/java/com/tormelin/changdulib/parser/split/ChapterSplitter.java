/*
 * Finds chapter headings in a book's text with one multiline regex and turns the stretches between
 * them into Chapter ranges over the same string. Text before the first heading becomes numbered
 * parts when it isn't blank, and text with no heading is cut into parts of roughly PART_SIZE
 * characters. The stop flag and the progress handler are volatile, so another thread can set them
 * while split runs; stopping makes split return an empty list.
 */
package com.tormelin.changdulib.parser.split;

import android.os.Handler;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a plain-text book into chapters: a line such as "第十二章 ..." (or 节, 回, 卷, 集 ...) starts
 * one; text without such lines is cut into parts of about PART_SIZE characters at a line's end.
 * Progress (0..100) goes to the progress handler as arg1.
 */
public class ChapterSplitter
{
	public static final int PART_SIZE = 20000;
	/**
	 * ASCII and full-width digits, plus Chinese numerals.
	 */
	private static final String NUMBER = "[0-9０-９零〇一二三四五六七八九十百千两]+";
	private final Pattern heading;
	private volatile Handler progressHandler;
	private volatile boolean stopped;

	/** Headings ending in one of the chapter characters given (the first of each string). */
	public ChapterSplitter(String chapterChars)
	{
		// A heading is a whole line: optional spaces, tabs or ideographic spaces, then "第" with a
		// number and one character of chapterChars, or one of the three fixed words, then at most
		// 40 more characters. Lines longer than that are treated as text.
		heading = Pattern.compile("^[ \\t\u3000]*(第" + NUMBER + "[" + chapterChars + "]|序章|楔子|尾声)[^\\n]{0,40}$",
				Pattern.MULTILINE);
	}

	public ChapterSplitter()
	{
		this("章节回卷集部篇");
	}

	public void setProgressHandler(Handler handler)
	{
		progressHandler = handler;
	}

	public void setStopped(boolean stopped)
	{
		this.stopped = stopped;
	}

	public boolean isStopped()
	{
		return stopped;
	}

	/** A chapter: where it starts and ends in the book's text, and its heading. */
	public static class Chapter
	{
		public final int start;
		public final int end;
		public final String name;

		public Chapter(int start, int end, String name)
		{
			this.start = start;
			this.end = end;
			this.name = name;
		}
	}

	/** The chapters of the text in order; empty when stopped before the end. */
	public ArrayList<Chapter> split(String text)
	{
		ArrayList<Chapter> chapters = new ArrayList<Chapter>();
		Matcher m = heading.matcher(text);
		int last = 0;
		String name = null;
		while (!stopped && m.find())
		{
			// A stretch is added only when it is not empty. The text before the first heading is
			// added only when it is not blank, so a leading "\n" before the first heading is
			// dropped.
			if (m.start() > last && (name != null || text.substring(last, m.start()).trim().length() > 0))
			{
				addParts(chapters, text, last, m.start(), name);
			}
			// The heading line stays inside its own chapter, whose range starts at the heading.
			last = m.start();
			name = m.group().trim();
			// Long arithmetic keeps start*100 from overflowing an int on texts over about 21
			// million characters.
			progress(m.start() * 100L / Math.max(1, text.length()));
		}
		// With no heading, the whole text is cut into parts. An empty text still yields one empty
		// part (see addParts).
		if (name == null)
		{
			addParts(chapters, text, 0, text.length(), null);
		}
		else
		{
			addParts(chapters, text, last, text.length(), name);
		}
		progress(100);
		// The loop ends early when stopped, so the partial list is thrown away.
		if (stopped)
		{
			chapters.clear();
		}
		return chapters;
	}

	/** A named chapter stays whole; unnamed text is cut in parts named by their number. */
	private void addParts(ArrayList<Chapter> chapters, String text, int start, int end, String name)
	{
		// A named chapter stays one range even when it is longer than PART_SIZE.
		if (name != null)
		{
			chapters.add(new Chapter(start, end, name));
			return;
		}
		// chapters.isEmpty() makes an empty range still add one empty chapter, so an unstopped
		// split never returns an empty list.
		while (start < end || chapters.isEmpty())
		{
			int cut = Math.min(end, start + PART_SIZE);
			int newline = text.indexOf('\n', cut);
			// Moves the cut to just past the next newline when that newline lies before end and
			// within PART_SIZE/4 (5000) characters; otherwise it cuts flat at PART_SIZE. For
			// example, with start 0, end 50000 and a newline at 20300, the cut is 20301; if the
			// first newline is at 26000, the cut is 20000.
			cut = newline < 0 || newline >= end || newline - cut > PART_SIZE / 4 ? Math.min(end, cut) : newline + 1;
			// Parts are numbered from the list's size plus one, so the first part is "第1部分".
			chapters.add(new Chapter(start, cut, "第" + (chapters.size() + 1) + "部分"));
			start = cut;
		}
	}

	private void progress(long percent)
	{
		// Read once into a local, so a concurrent setProgressHandler(null) can't clear it between
		// the check and the send.
		Handler handler = progressHandler;
		if (handler != null)
		{
			handler.sendMessage(handler.obtainMessage(0, (int) percent, 0));
		}
	}
}
