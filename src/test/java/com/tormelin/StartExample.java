/*
 * The test only prints and makes no assertions. print writes a header with the activity's class
 * name and then the Screens.dump of its window. The run needs Changdu as the main screen, and it
 * reads each menu pick back from the shadow's queue of started intents.
 */
package com.tormelin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.fuchun.reader.R;
import com.tormelin.home.Changdu;
import com.tormelin.home.newmenu.HeadGridLinearLayout;
import com.tormelin.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The start example: starts the server stand-in, launches the program as the system does and
 * prints each screen it shows, picking a gender on the first-start screen; then the store tab and
 * the screens of the side menu's account, bookmarks and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	private static void print(Activity screen)
	{
		System.out.println("== " + screen.getClass().getName() + "\n" + Screens.dump(screen.getWindow().getDecorView()));
	}

	@Test
	public void start() throws Exception
	{
		StubServer.start();
		Activity screen = Screens.launch();
		print(screen);
		// The gender picker appears only on a first start. When its man button is present, it is
		// pressed, and follow goes to the screen the picker forwards to.
		if (screen.findViewById(R.id.man) != null)
		{
			screen.findViewById(R.id.man).performClick();
			screen = Screens.follow(screen);
			print(screen);
		}
		Changdu home = (Changdu) screen;
		home.findViewById(R.id.tab_store).performClick();
		Activity store = home.getCurrentActivity();
		// The store tab loads in the background; its state view stops being visible once loading
		// is over, and only then is the page printed.
		Wait.until(() -> store.findViewById(R.id.style_state).getVisibility() != View.VISIBLE);
		print(store);
		home.findViewById(R.id.tab_shelf).performClick();
		for (int item : new int[] { HeadGridLinearLayout.ITEM_COUNT, HeadGridLinearLayout.ITEM_HISTORY, HeadGridLinearLayout.ITEM_SETTING })
		{
			home.findViewById(R.id.tab_menu).performClick();
			GridView grid = (GridView) home.findViewById(R.id.gv_menu_item);
			// The adapter builds a fresh view for the item just to pass to performItemClick. The
			// intent that starts is then started and printed on its own, without leaving home.
			View view = grid.getAdapter().getView(item, null, grid);
			grid.performItemClick(view, item, 0);
			Intent next = Shadows.shadowOf((Activity) home).getNextStartedActivity();
			print(Screens.start(next));
		}
	}
}
