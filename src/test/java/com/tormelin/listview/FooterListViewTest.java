/*
 * Uses FooterListView outside the app. It builds a ListView from a context, wraps the adapter set
 * on it with fixed header and footer rows, and adds or removes one loading footer. The test checks
 * the wrapped positions and header removal. It also checks that showing the loading footer twice
 * adds it once, that it hides after a layout pass, and that a scroll-state change in the ListView
 * reaches the listener set on FooterListView.
 */
package com.tormelin.listview;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FooterListView is a library class nothing in the app creates yet: its fixed rows, loading footer and scroll events. */
@RunWith(RobolectricTestRunner.class)
public class FooterListViewTest
{
	@Test
	public void fixedRowsFrameTheAdapterAndTheLoadingFooterShowsOnce()
	{
		Context context = RuntimeEnvironment.getApplication();
		FooterListView list = new FooterListView();
		// The later header, footer and adapter calls act on this ListView, which the assertions
		// read directly.
		ListView view = (ListView) list.createView(context);
		TextView header = new TextView(context);
		TextView footer = new TextView(context);
		// The header carries the data item "head" and is not selectable, so the wrapped adapter
		// returns "head" at position 0 and reports it disabled.
		list.addHeaderView(header, "head", false);
		list.addFooterView(footer);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		// One header, two adapter rows and one footer make 4 rows: "a" at 1, "b" at 2 and the
		// footer's own view at 3.
		assertEquals(4, view.getAdapter().getCount());
		assertEquals("head", view.getAdapter().getItem(0));
		assertEquals("b", view.getAdapter().getItem(2));
		assertSame(footer, view.getAdapter().getView(3, null, view));
		assertFalse(view.getAdapter().isEnabled(0));
		list.removeHeaderView(header);
		assertFalse(list.hasHeaderView(header));
		assertTrue(list.hasFooterView(footer));

		assertFalse(list.isLoadingFooterShown());
		list.showLoadingFooter();
		list.showLoadingFooter();
		// After two calls the ListView still reports one footer view, so the second
		// showLoadingFooter added nothing.
		assertEquals(1, view.getFooterViewsCount());
		assertTrue(list.isLoadingFooterShown());
		// the footer is taken out while the list shows it
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		list.hideLoadingFooter();
		assertFalse(list.isLoadingFooterShown());

		int[] states = new int[1];
		list.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState)
			{
				// Adds 1 because SCROLL_STATE_IDLE is 0, the same as the array's default, which
				// would hide a missing call.
				states[0] = scrollState + 1;
			}

			@Override
			public void onScroll(AbsListView v, int first, int visible, int total)
			{
			}
		});
		// reportScrollStateChange is not public in AbsListView, so it is called by reflection with
		// FLING, as a fling would report it.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(AbsListView.class, view, "reportScrollStateChange",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_FLING));
		assertEquals(AbsListView.OnScrollListener.SCROLL_STATE_FLING + 1, states[0]);
	}
}
