/*
 * Toggles a comment's text between five lines and no limit, and swaps the button text to match.
 * The text view's current max-lines value is the only state, so no separate flag can drift from
 * what is shown.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;
import android.widget.TextView;

/** "Full text" under a long comment shows all of it, and folds it again. */
class ExtendClickListener implements View.OnClickListener
{
	private static final int FOLDED_LINES = 5;
	private final TextView content;
	private final TextView extend;

	ExtendClickListener(StyleCommentFormView form, TextView content, TextView extend)
	{
		this.content = content;
		this.extend = extend;
	}

	@Override
	public void onClick(View v)
	{
		// Any limit other than Integer.MAX_VALUE counts as folded: a 5-line comment expands to all
		// lines and the button shows the fold text, and the next tap reverses both.
		boolean folded = content.getMaxLines() != Integer.MAX_VALUE;
		content.setMaxLines(folded ? Integer.MAX_VALUE : FOLDED_LINES);
		extend.setText(folded ? com.fuchun.reader.R.string.comment_fold : com.fuchun.reader.R.string.comment_extend);
	}
}
