/*
 * Parses a UMD file entirely in its constructor and keeps the results in fields for the getters.
 * parse checks a 4-byte little-endian mark, then reads records: "#" records set the type, title
 * and author and remember their id. The "$" block that follows a record is sent, by that id, to
 * the chapter offsets, the chapter names or the packed text. Any read or format failure is logged
 * and leaves type 0, which callers take as "not a UMD book".
 */
package com.tormelin.changdulib.parser.umd;

import com.tormelin.changdulib.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.zip.Inflater;

/**
 * Reads a UMD book: after its mark, "#" segments (id, flag, length, data) describe it (1 its type:
 * 1 text, 2 pictures; 2 the title, 3 the author), and "$" blocks carry data: the chapter offsets
 * after segment 0x83, the chapter titles after 0x84, the data of other segments after them, and
 * otherwise the text itself, in zlib-packed parts. Text and titles are UTF-16LE; the text's
 * paragraphs end in U+2029. Type 0 when the file is not a UMD book.
 */
public class UmdParser
{
	private static final int MAGIC = 0xde9a9b89;
	private static final Charset UTF16 = Charset.forName("UTF-16LE");
	/**
	 * Stays 0 unless segment 1 is read, so a file without it reports 0.
	 */
	private int type;
	private String title = "";
	private String author = "";
	private final ArrayList<Integer> offsets = new ArrayList<Integer>();
	private final ArrayList<String> chapterNames = new ArrayList<String>();
	private String text = "";

	public UmdParser(String path)
	{
		try
		{
			DataInputStream in = new DataInputStream(new FileInputStream(path));
			try
			{
				parse(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			LogUtils.e(e);
			// Only type is reset; a title or author read before the failure keeps its value.
			type = 0;
		}
	}

	private void parse(DataInputStream in) throws IOException
	{
		// The file's integers are little-endian while DataInputStream reads big-endian, hence
		// reverseBytes here and below.
		if (Integer.reverseBytes(in.readInt()) != MAGIC)
		{
			return;
		}
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		// The id of the last "#" record. It is reset to -1 after each "$" block, so a block is
		// tied only to the record just before it.
		int owner = -1;
		while (true)
		{
			int mark;
			try
			{
				// End of file between records is the normal end; an EOF inside a record goes up to
				// the constructor's catch.
				mark = in.readUnsignedByte();
			}
			catch (EOFException end)
			{
				break;
			}
			if (mark == '#')
			{
				int id = Short.reverseBytes(in.readShort()) & 0xffff;
				// The flag byte, skipped.
				in.readUnsignedByte();
				// The length byte counts the 5 header bytes ('#', the two id bytes, the flag and
				// itself). A length below 5 gives a negative size, and the constructor catches the
				// resulting exception.
				byte[] data = new byte[in.readUnsignedByte() - 5];
				in.readFully(data);
				segment(id, data);
				owner = id;
			}
			else if (mark == '$')
			{
				// Four bytes that aren't used.
				in.readInt();
				// The length counts 9 header bytes: '$', the four skipped bytes and its own four.
				byte[] data = new byte[Integer.reverseBytes(in.readInt()) - 9];
				in.readFully(data);
				if (owner == 0x83)
				{
					for (int i = 0; i + 4 <= data.length; i += 4)
					{
						// Built little-endian by hand. The values are byte offsets into the
						// UTF-16LE text, which getChapterStart halves.
						offsets.add((data[i] & 0xff) | (data[i + 1] & 0xff) << 8 | (data[i + 2] & 0xff) << 16 | (data[i + 3] & 0xff) << 24);
					}
				}
				else if (owner == 0x84)
				{
					// Each name is one length byte followed by that many UTF-16LE bytes.
					for (int i = 0; i < data.length; i += 1 + (data[i] & 0xff))
					{
						chapterNames.add(new String(data, i + 1, data[i] & 0xff, UTF16));
					}
				}
				else if (owner < 0x81)
				{
					content.write(inflate(data));
				}
				owner = -1;
			}
			else
			{
				break;
			}
		}
		// Decoded once, after all parts are joined, so a character split across two packed parts
		// still decodes. U+2029 becomes '\n', which keeps the length and so keeps the offsets
		// valid.
		text = new String(content.toByteArray(), UTF16).replace('\u2029', '\n');
	}

	private void segment(int id, byte[] data)
	{
		if (id == 1 && data.length > 0)
		{
			// The type is the segment's first byte, taken as a signed byte.
			type = data[0];
		}
		else if (id == 2)
		{
			title = new String(data, UTF16);
		}
		else if (id == 3)
		{
			author = new String(data, UTF16);
		}
	}

	private static byte[] inflate(byte[] data) throws IOException
	{
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try
		{
			while (!inflater.finished())
			{
				int n = inflater.inflate(buffer);
				// Stops when input or a dictionary is needed before the stream's end, so a cut-off
				// part returns what was inflated so far instead of looping forever.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
				{
					break;
				}
				out.write(buffer, 0, n);
			}
		}
		catch (java.util.zip.DataFormatException e)
		{
			throw new IOException(e);
		}
		finally
		{
			// Frees the inflater's native memory on every path.
			inflater.end();
		}
		return out.toByteArray();
	}

	/** 1 a text book, 2 a picture book, 0 not a UMD book. */
	public int getType()
	{
		return type;
	}

	public String getTitle()
	{
		return title;
	}

	public String getAuthor()
	{
		return author;
	}

	/** The whole text, paragraphs ending in a newline. */
	public String getText()
	{
		return text;
	}

	public ArrayList<String> getChapterNames()
	{
		return chapterNames;
	}

	/** Where each chapter starts in the text, in characters. */
	public int getChapterStart(int index)
	{
		// The offsets count bytes of UTF-16LE text, two per character, so an offset of 2000 gives
		// character 1000.
		return offsets.get(index) / 2;
	}

	public int getChapterCount()
	{
		// The shorter list bounds the count, so extra offsets or extra names are left out.
		return Math.min(offsets.size(), chapterNames.size());
	}
}
