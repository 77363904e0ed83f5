/*
 * Callback for recommendation loading. onLoaded gets null on failure or when no books came back.
 */
package com.tormelin.bookread.text;

import java.util.ArrayList;

/**
 * Told when the end page's recommendations start loading and what came (null: nothing).
 */
interface RecommendListener
{
	void onStart();

	void onLoaded(ArrayList<?> books);
}
