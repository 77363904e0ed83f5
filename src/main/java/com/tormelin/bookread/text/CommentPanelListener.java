/*
 * Callback pair used by RecommendBaseAdapter.pull: onStart before the request, and onLoaded with
 * the response, or null on failure.
 */
package com.tormelin.bookread.text;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Told when the end page's comment panel starts loading and what the server sent (null: nothing).
 */
interface CommentPanelListener
{
	void onStart();

	void onLoaded(ProtocolData.Response_40026 response);
}
