/*
 * Loads a ColorScheme by reading a whole scheme file into memory as UTF-8 text and handing that
 * text, with the file's name, to SchemeParser. Any read failure becomes null instead of an
 * exception.
 */
package com.tormelin.setting;

import com.tormelin.util.scheme.SchemeParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads colour schemes from their files in the scheme folder.
 */
class ColorSchemeFactory
{
	/** The scheme in the file at that path; null when there is none. */
	static ColorScheme fromPath(String path)
	{
		return path == null ? null : fromFile(new File(path));
	}

	/** The scheme in the file, named after it; null when it can't be read. */
	static ColorScheme fromFile(File file)
	{
		try (FileInputStream in = new FileInputStream(file))
		{
			// The buffer is sized from the file's length at this point. The loop reads until the
			// buffer is full or the stream ends early, and only the bytes actually read are
			// decoded.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length)
			{
				int n = in.read(data, read, data.length - read);
				if (n < 0)
				{
					break;
				}
				read += n;
			}
			return SchemeParser.read(new String(data, 0, read, "UTF-8"), file.getName());
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
