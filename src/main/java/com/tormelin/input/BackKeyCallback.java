/*
 * Lets a screen pass its back key, its exit and other key presses to another object.
 */
package com.tormelin.input;

import android.view.KeyEvent;

/**
 * Receives the back key of a screen that hands it on.
 */
public interface BackKeyCallback
{
	void onBack();

	void onExit();

	void onKeyDown(int keyCode, KeyEvent event);
}
