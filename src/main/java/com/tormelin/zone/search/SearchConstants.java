/*
 * Holds the shared string key under which the search keyword is passed.
 */
package com.tormelin.zone.search;

public interface SearchConstants {
	/*关键词*/
	public static final String EXTRA_KEYWORD = "keyword";
}
