/*
 * One public int on a SuperByteNdData type that is parameterised by this class itself.
 */
package com.tormelin.bookshelf;

import com.tormelin.netprotocol.SuperByteNdData;

/**
 * The server's count of the shelf's books that have new chapters.
 */
public class ShelfUpdateResult extends SuperByteNdData<ShelfUpdateResult>
{
	public int count;
}
