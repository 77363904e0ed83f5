/*
 * Presents an array to a wheel: the count is its length and each item's text is its String.valueOf
 * form.
 */
package com.tormelin.wheel.widget.adapters;

import android.content.Context;

/**
 * The items of a wheel, from an array; each shows as its text.
 */
public class ArrayWheelAdapter<T>
{
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items)
	{
		this.items = items;
	}

	public int getItemsCount()
	{
		return items.length;
	}

	public CharSequence getItemText(int index)
	{
		// An index outside 0..length-1 gives null rather than throwing, and a null element reads
		// "null".
		return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
	}
}
