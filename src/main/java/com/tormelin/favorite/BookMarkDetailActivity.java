package com.tormelin.favorite;

/**
 * The bookmarks and notes of one book, as {@link FavoritesActivity} shows them for the book its
 * extras name.
 */
public class BookMarkDetailActivity extends FavoritesActivity
{
}
