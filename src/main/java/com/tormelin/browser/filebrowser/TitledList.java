/*
 * ArrayList that also carries a title fixed at construction; apart from getTitle it behaves as a
 * plain list.
 */
package com.tormelin.browser.filebrowser;

import java.util.ArrayList;

/**
 * A list with a title: one group of rows of the smart import list.
 */
public class TitledList<E> extends ArrayList<E> {
	private final String mTitle;

	public TitledList(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}
}
