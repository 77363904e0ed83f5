/*
 * Opens a local book into one string plus a list of Chapter ranges over it, picking the reader by
 * the path's extension. UMD, EPUB and CHM books bring their own chapters. Text, html and the
 * chosen entry of a zip or rar are decoded to a string and split by a ChapterSplitter. Every
 * reader turns bytes into text through decode, which guesses the charset, and html through
 * htmlText. A failed read reaches the caller as an IOException from open; the getters then index
 * the chapter list and cut the text by each chapter's start and end.
 */
package com.tormelin.changdulib.reader;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.parser.split.ChapterSplitter;
import com.tormelin.changdulib.parser.split.ChapterSplitter.Chapter;
import com.tormelin.changdulib.parser.umd.UmdParser;

import org.apache.tika.exception.TikaException;
import org.apache.tika.parser.microsoft.chm.ChmExtractor;
import org.apache.tika.parser.microsoft.chm.DirectoryListingEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The text of a local book and its chapters: a text, html, UMD, EPUB or CHM file, or the text file inside a zip or rar.
 */
public class ChapterSource
{
	private final String text;
	private final ArrayList<Chapter> chapters;

	public ChapterSource(String text, ChapterSplitter splitter)
	{
		// Splitting runs here, on the caller's thread; a stopped splitter leaves the book with no
		// chapters.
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
		// UmdParser doesn't throw. A bad file shows as type 0 and a picture book as 2, and both
		// are refused here.
		UmdParser umd = new UmdParser(path);
		if (umd.getType() != 1)
		{
			throw new IOException("not a UMD text book: " + new File(path).getName());
		}
		String text = umd.getText();
		// If either the offsets or the names are empty, the count is 0 and the text is split by
		// headings instead.
		if (umd.getChapterCount() == 0)
		{
			return new ChapterSource(text, new ChapterSplitter());
		}
		ArrayList<Chapter> chapters = new ArrayList<Chapter>();
		for (int i = 0; i < umd.getChapterCount(); i++)
		{
			// A chapter ends where the next one starts, and the last one ends at the text's end.
			// Both ends are clamped to the text's length, so an offset past the end gives an empty
			// chapter.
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
		// Locale.US keeps the extension checks from depending on the device's locale.
		String lower = path.toLowerCase(Locale.US);
		String text;
		if (lower.endsWith(".umd"))
		{
			return openUmd(path);
		}
		if (lower.endsWith(".epub"))
		{
			return openEpub(path);
		}
		if (lower.endsWith(".chm"))
		{
			return openChm(path);
		}
		// Refuses every .ndb file, since NdbBook never reads one.
		if (lower.endsWith(".ndb") && !NdbBook.open(path).isValid())
		{
			throw new IOException("not a readable ndb book: " + new File(path).getName());
		}
		if (lower.endsWith(".zip"))
		{
			text = readZipEntry(path, entryName);
		}
		else if (lower.endsWith(".rar"))
		{
			text = readRarEntry(path, entryName);
		}
		else
		{
			// Any other extension is read as plain text.
			text = decode(readAll(new FileInputStream(path)));
			if (lower.endsWith(".html") || lower.endsWith(".htm"))
			{
				text = htmlText(text);
			}
		}
		return new ChapterSource(text, splitter);
	}

	/** An EPUB book: its html files in the order its package file lists them, one chapter each, named by its title. */
	private static ChapterSource openEpub(String path) throws IOException
	{
		ZipFile zip = new ZipFile(path);
		try
		{
			// The package file's path comes from the first full-path attribute in container.xml.
			String opf = attribute(zipText(zip, "META-INF/container.xml"), "full-path");
			String pkg = zipText(zip, opf);
			HashMap<String, String> hrefs = new HashMap<String, String>();
			for (Matcher item = Pattern.compile("<item\\s[^>]*>").matcher(pkg); item.find(); )
			{
				// Maps each manifest item's id to its href. The attribute is searched for anywhere
				// in the tag, so the order of attributes doesn't matter.
				hrefs.put(attribute(item.group(), "id"), attribute(item.group(), "href"));
			}
			ArrayList<String> pages = new ArrayList<String>();
			for (Matcher ref = Pattern.compile("<itemref\\s[^>]*>").matcher(pkg); ref.find(); )
			{
				// An href is relative to the package file's folder and may be percent-encoded. For
				// example, "OEBPS/content.opf" with "ch%201.xhtml" gives "OEBPS/ch 1.xhtml".
				pages.add(zipText(zip, opf.substring(0, opf.lastIndexOf('/') + 1) + URLDecoder.decode(hrefs.get(attribute(ref.group(), "idref")), "UTF-8")));
			}
			return htmlChapters(pages);
		}
		finally
		{
			zip.close();
		}
	}

	/** A CHM book (read by Apache Tika's CHM reader): its html pages in the order of its contents file (.hhc), else of its listing. */
	private static ChapterSource openChm(String path) throws IOException
	{
		try
		{
			ChmExtractor chm = new ChmExtractor(new FileInputStream(path));
			HashMap<String, DirectoryListingEntry> entries = new HashMap<String, DirectoryListingEntry>();
			ArrayList<String> order = new ArrayList<String>();
			String contents = null;
			for (DirectoryListingEntry entry : chm.getChmDirList().getDirectoryListingEntryList())
			{
				// Names are lowercased so the listing and the contents file's links match whatever
				// their case.
				String name = entry.getName().toLowerCase(Locale.US);
				entries.put(name, entry);
				// Names that start with '/', hold no ':' and end in .htm or .html make up the
				// listing's page order.
				if (name.matches("/[^:]*\\.html?"))
				{
					order.add(name);
				}
				// If there are several .hhc files, the last one in the listing is used.
				contents = name.endsWith(".hhc") ? name : contents;
			}
			if (contents != null)
			{
				order.clear();
				// Each "Local" param of the contents file gives a page in reading order. A "#"
				// fragment is cut off, so anchors into one page all name that page.
				for (Matcher local = Pattern.compile("(?i)name=\"Local\"\\s+value=\"([^\"#]+)").matcher(decode(chm.extractChmEntry(entries.get(contents)))); local.find(); )
				{
					order.add("/" + local.group(1).toLowerCase(Locale.US));
				}
			}
			ArrayList<String> pages = new ArrayList<String>();
			for (String name : order)
			{
				// Pages the contents file names but the CHM doesn't hold are skipped. A page
				// linked several times, such as through anchors, is kept once, at its first place.
				if (entries.containsKey(name) && !pages.contains(name))
				{
					pages.add(name);
				}
			}
			for (int i = 0; i < pages.size(); i++)
			{
				// Each name in the list is replaced in place by that page's decoded html.
				pages.set(i, decode(chm.extractChmEntry(entries.get(pages.get(i)))));
			}
			return htmlChapters(pages);
		}
		catch (TikaException e)
		{
			throw new IOException(e);
		}
	}

	/** One chapter for each html page, named by its title (else its first line). */
	private static ChapterSource htmlChapters(ArrayList<String> pages) throws IOException
	{
		StringBuilder text = new StringBuilder();
		ArrayList<Chapter> chapters = new ArrayList<Chapter>();
		for (String page : pages)
		{
			// Each page becomes one chapter, from its start in the joined text to just after its
			// trailing newline.
			int start = text.length();
			text.append(htmlText(page).trim()).append('\n');
			Matcher title = Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(page);
			// Html.fromHtml resolves the title's own tags and entities.
			String name = title.find() ? android.text.Html.fromHtml(title.group(1)).toString().trim() : "";
			// Without a title, the first line of the page's text names the chapter; an empty page
			// gives an empty name.
			chapters.add(new Chapter(start, text.length(), name.length() > 0 ? name : text.substring(start).split("\n", -1)[0]));
		}
		if (chapters.isEmpty())
		{
			throw new IOException("no pages");
		}
		return new ChapterSource(text.toString(), chapters);
	}

	private static String zipText(ZipFile zip, String name) throws IOException
	{
		ZipEntry entry = zip.getEntry(name);
		if (entry == null)
		{
			throw new IOException("no " + name);
		}
		return decode(readAll(zip.getInputStream(entry)));
	}

	/** The value of the attribute named in an xml text (its first tag that has one). */
	private static String attribute(String xml, String name)
	{
		// Whitespace before the name and '=' after it keep "id" from matching "idref". The value
		// ends at the first quote of either kind.
		Matcher value = Pattern.compile("\\s" + name + "\\s*=\\s*[\"']([^\"']*)").matcher(xml);
		return value.find() ? value.group(1) : null;
	}

	/** The text of an html page: its body, without the head and its title. */
	private static String htmlText(String html)
	{
		// The head is removed before conversion, so its text, such as the title, doesn't lead the
		// chapter. (?is) lets the head span lines in any case, and the lazy match stops at the
		// first </head>.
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
		// start and end index the shared book text, and the chapter's range is [start, end).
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

	/** Whether an archive's entry is a text or html file, the first of which the reader shows of a zip or rar. */
	public static boolean isText(String name)
	{
		// Matches the whole name, so "a/b/page.HTM" counts but "x.txt.bak" doesn't.
		return name.toLowerCase(Locale.US).matches(".*\\.(txt|html?)");
	}

	/** The entry's text; an html page's as an html book's. */
	private static String readZipEntry(String path, String entryName) throws IOException
	{
		ZipFile zip = new ZipFile(path);
		try
		{
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); )
			{
				ZipEntry entry = e.nextElement();
				String name = entry.getName().toLowerCase(Locale.US);
				// With a name given, it must equal the entry's exact, original-case name. Without
				// one, the first text entry in the archive's order is read.
				if (!entry.isDirectory() && (entryName != null ? entry.getName().equals(entryName)
						: isText(name)))
				{
					String text = decode(readAll(zip.getInputStream(entry)));
					// The lowercased name decides whether it is html, so "PAGE.HTML" is converted
					// too.
					return name.endsWith(".htm") || name.endsWith(".html") ? htmlText(text) : text;
				}
			}
			throw new IOException("no text in " + new File(path).getName());
		}
		finally
		{
			zip.close();
		}
	}

	/** As readZipEntry, in a rar (unpacked with junrar). */
	private static String readRarEntry(String path, String entryName) throws IOException
	{
		try
		{
			Archive rar = new Archive(new File(path));
			try
			{
				for (FileHeader header : rar.getFileHeaders())
				{
					// Backslashes become slashes, so a slash-separated entryName matches rar names
					// stored with backslashes.
					String name = header.getFileName().replace('\\', '/');
					if (!header.isDirectory() && (entryName != null ? name.equals(entryName)
							: isText(name)))
					{
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						rar.extractFile(header, out);
						String text = decode(out.toByteArray());
						name = name.toLowerCase(Locale.US);
						return name.endsWith(".htm") || name.endsWith(".html") ? htmlText(text) : text;
					}
				}
				throw new IOException("no text in " + new File(path).getName());
			}
			finally
			{
				rar.close();
			}
		}
		catch (RarException e)
		{
			throw new IOException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the stream's end, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; )
			{
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
		finally
		{
			// The stream is always closed here, so callers hand it over.
			in.close();
		}
	}

	/** UTF-8 (its mark dropped) or UTF-16 by its mark, else GBK when the bytes are not UTF-8. */
	public static String decode(byte[] bytes)
	{
		// A UTF-16 mark of FF FE or FE FF picks little- or big-endian, and the mark is dropped.
		if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xfe)
		{
			return new String(bytes, 2, bytes.length - 2, Charset.forName("UTF-16LE"));
		}
		if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xfe && (bytes[1] & 0xff) == 0xff)
		{
			return new String(bytes, 2, bytes.length - 2, Charset.forName("UTF-16BE"));
		}
		// A UTF-8 mark of EF BB BF is skipped before decoding.
		int start = bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb && (bytes[2] & 0xff) == 0xbf ? 3 : 0;
		try
		{
			// The decoder reports malformed bytes instead of replacing them, so GBK bytes fail as
			// UTF-8 and are then read as GBK. Pure ASCII is valid UTF-8 and stays UTF-8, and an
			// empty array gives an empty string.
			return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes, start, bytes.length - start)).toString();
		}
		catch (CharacterCodingException e)
		{
			return new String(bytes, Charset.forName("GBK"));
		}
	}
}
