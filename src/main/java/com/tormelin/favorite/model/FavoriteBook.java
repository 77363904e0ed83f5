/*
 * Immutable record that holds the time a book was last read.
 */
package com.tormelin.favorite.model;

/**
 * The reading record of a book: when it was last read.
 */
public class FavoriteBook {
    private final long readTime;

    public FavoriteBook(long readTime) {
        this.readTime = readTime;
    }

    public long getReadTime() {
        return readTime;
    }
}
