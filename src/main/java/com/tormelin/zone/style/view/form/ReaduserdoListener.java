/*
 * A ReaduserdoNdAction listener that adds no methods and keeps nothing from the form.
 */
package com.tormelin.zone.style.view.form;

import com.tormelin.zone.ndaction.ReaduserdoNdAction;

/** The comment form as a starter of user actions. */
class ReaduserdoListener implements ReaduserdoNdAction.Listener
{
	ReaduserdoListener(StyleCommentFormView form)
	{
	}
}
