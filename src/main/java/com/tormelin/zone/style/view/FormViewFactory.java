/*
 * Eager singleton that returns a new form view for a control item on each call, chosen only by the
 * mock type; the item itself does not affect the choice.
 */
package com.tormelin.zone.style.view;

import android.content.Context;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.form.MockTabFlowerEggFormView;
import com.tormelin.zone.style.view.form.MockTabHomeFormView;
import com.tormelin.zone.style.view.form.MockTabRprcoFormView;

/** Makes the view of a control item (Style7) by its mock type; a plain control button by default. */
public class FormViewFactory
{
	private static final FormViewFactory instance = new FormViewFactory();

	public static FormViewFactory getInstance()
	{
		return instance;
	}

	public FormView create(Context context, ProtocolData.PortalItem_Style7 item, NdDataConst.MockType type)
	{
		if (type == NdDataConst.MockType.TAB_HOME)
		{
			return new MockTabHomeFormView(context);
		}
		if (type == NdDataConst.MockType.DETAIL_FLOWER_EGG)
		{
			return new MockTabFlowerEggFormView(context);
		}
		// TAB_HOME and DETAIL_FLOWER_EGG are the only types with views of their own; any other
		// type, null included, gets the Rprco view.
		return new MockTabRprcoFormView(context);
	}
}
