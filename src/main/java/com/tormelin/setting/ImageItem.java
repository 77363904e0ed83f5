/*
 * Pairs a picture path, fixed at construction, with a checked flag that starts false.
 */
package com.tormelin.setting;

/**
 * A picture of the gallery grid, and whether it is the one picked.
 */
class ImageItem
{
	private final String path;
	private boolean checked;

	ImageItem(String path)
	{
		this.path = path;
	}

	String getPath()
	{
		return path;
	}

	boolean isChecked()
	{
		return checked;
	}

	void setChecked(boolean checked)
	{
		this.checked = checked;
	}
}
