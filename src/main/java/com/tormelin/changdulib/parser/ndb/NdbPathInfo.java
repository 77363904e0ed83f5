/*
 * Wraps a .ndb path. isMagazine is always false and getMagazine always null, and toString gives
 * the path back as it was given.
 */
package com.tormelin.changdulib.parser.ndb;

/**
 * The path of a .ndb file and what it holds: never a magazine here, as no .ndb file is read (see
 * {@link NdbBook}).
 */
public class NdbPathInfo
{
	private final String path;

	public NdbPathInfo(String path)
	{
		this.path = path;
	}

	public boolean isMagazine()
	{
		return false;
	}

	/** The magazine the file holds; null, see above. */
	public Object getMagazine()
	{
		return null;
	}

	@Override
	public String toString()
	{
		return path;
	}
}
