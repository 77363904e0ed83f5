/*
 * A Comparator that keeps what it looks up during a sort; reset() clears that between sorts.
 */
package com.tormelin.browser.sort;

import java.util.Comparator;

/**
 * An order of the browser's items; reset() forgets what it looked up for the last sort.
 */
public interface ItemComparator<T> extends Comparator<T> {
    void reset();
}
