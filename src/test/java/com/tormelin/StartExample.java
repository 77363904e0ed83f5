package com.tormelin;

import android.app.Activity;

import com.fuchun.reader.R;
import com.tormelin.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: starts the server stand-in, launches the program as the system does and
 * prints each screen it shows, picking a gender on the first-start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void start() throws Exception
	{
		StubServer.start();
		Activity screen = Screens.launch();
		System.out.println("== " + screen.getClass().getName() + "\n" + Screens.dump(screen.getWindow().getDecorView()));
		if (screen.findViewById(R.id.man) != null)
		{
			screen.findViewById(R.id.man).performClick();
			screen = Screens.follow(screen);
			System.out.println("== " + screen.getClass().getName() + "\n" + Screens.dump(screen.getWindow().getDecorView()));
		}
	}
}
