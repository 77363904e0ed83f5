/*
 * Reuses the text reader unchanged, except that getActivityType reports ndbtype1, which other code
 * checks to tell this screen apart.
 */
package com.tormelin.bookread.ndb;

import com.tormelin.bookread.text.TextViewerActivity;

/**
 * The reader of a text book in the .ndb format: the text reader, telling itself apart for the note
 * lists it opens.
 */
public class NdbType1Activity extends TextViewerActivity
{
	@Override
	public ActivityType getActivityType()
	{
		return ActivityType.ndbtype1;
	}
}
