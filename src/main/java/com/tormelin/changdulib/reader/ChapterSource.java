package com.tormelin.changdulib.reader;

import com.tormelin.changdulib.parser.split.ChapterSplitter;
import com.tormelin.changdulib.parser.split.ChapterSplitter.Chapter;
import com.tormelin.changdulib.parser.umd.UmdParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The text of a local book and its chapters: a text, html or UMD file, or the text file inside a zip.
 */
public class ChapterSource
{
	private final String text;
	private final ArrayList<Chapter> chapters;

	public ChapterSource(String text, ChapterSplitter splitter)
	{
		this(text, splitter.split(text));
	}

	private ChapterSource(String text, ArrayList<Chapter> chapters)
	{
		this.text = text;
		this.chapters = chapters;
	}

	/** A UMD text book with its own chapters (split like a text file when it names none). */
	private static ChapterSource openUmd(String path) throws IOException
	{
		UmdParser umd = new UmdParser(path);
		if (umd.getType() != 1)
		{
			throw new IOException("not a UMD text book: " + new File(path).getName());
		}
		String text = umd.getText();
		if (umd.getChapterCount() == 0)
		{
			return new ChapterSource(text, new ChapterSplitter());
		}
		ArrayList<Chapter> chapters = new ArrayList<Chapter>();
		for (int i = 0; i < umd.getChapterCount(); i++)
		{
			int end = i + 1 < umd.getChapterCount() ? umd.getChapterStart(i + 1) : text.length();
			chapters.add(new Chapter(Math.min(umd.getChapterStart(i), text.length()), Math.min(end, text.length()),
					umd.getChapterNames().get(i)));
		}
		return new ChapterSource(text, chapters);
	}

	/** Reads the book at path (a text, html or UMD file); in a zip the entry named (or, when null, the first text file). */
	public static ChapterSource open(String path, String entryName) throws IOException
	{
		return open(path, entryName, new ChapterSplitter());
	}

	/** The same, a text split by the splitter given. */
	public static ChapterSource open(String path, String entryName, ChapterSplitter splitter) throws IOException
	{
		String lower = path.toLowerCase(Locale.US);
		String text;
		if (lower.endsWith(".umd"))
		{
			return openUmd(path);
		}
		if (lower.endsWith(".zip"))
		{
			text = decode(readZipEntry(path, entryName));
		}
		else
		{
			text = decode(readAll(new FileInputStream(path)));
			if (lower.endsWith(".html") || lower.endsWith(".htm"))
			{
				text = htmlText(text);
			}
		}
		return new ChapterSource(text, splitter);
	}

	/** The text of an html page: its body, without the head and its title. */
	private static String htmlText(String html)
	{
		return android.text.Html.fromHtml(html.replaceAll("(?is)<head[\\s>].*?</head>", "")).toString();
	}

	public int getChapterCount()
	{
		return chapters.size();
	}

	public String getChapterName(int index)
	{
		return chapters.get(index).name;
	}

	public String getChapterText(int index)
	{
		Chapter chapter = chapters.get(index);
		return text.substring(chapter.start, chapter.end);
	}

	/** The chapter names, in order. */
	public ArrayList<String> getChapterNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Chapter chapter : chapters)
		{
			names.add(chapter.name);
		}
		return names;
	}

	/** Where the chapter starts in the whole text, and the text's length. */
	public int getChapterStart(int index)
	{
		return chapters.get(index).start;
	}

	public int getLength()
	{
		return text.length();
	}

	private static byte[] readZipEntry(String path, String entryName) throws IOException
	{
		ZipFile zip = new ZipFile(path);
		try
		{
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); )
			{
				ZipEntry entry = e.nextElement();
				String name = entry.getName().toLowerCase(Locale.US);
				if (!entry.isDirectory() && (entryName != null ? entry.getName().equals(entryName)
						: name.endsWith(".txt") || name.endsWith(".htm") || name.endsWith(".html")))
				{
					return readAll(zip.getInputStream(entry));
				}
			}
			throw new IOException("no text in " + new File(path).getName());
		}
		finally
		{
			zip.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
			{
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	/** UTF-8 (its mark dropped) or UTF-16 by its mark, else GBK when the bytes are not UTF-8. */
	public static String decode(byte[] bytes)
	{
		if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xfe)
		{
			return new String(bytes, 2, bytes.length - 2, Charset.forName("UTF-16LE"));
		}
		if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xfe && (bytes[1] & 0xff) == 0xff)
		{
			return new String(bytes, 2, bytes.length - 2, Charset.forName("UTF-16BE"));
		}
		int start = bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb && (bytes[2] & 0xff) == 0xbf ? 3 : 0;
		try
		{
			return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes, start, bytes.length - start)).toString();
		}
		catch (CharacterCodingException e)
		{
			return new String(bytes, Charset.forName("GBK"));
		}
	}
}
