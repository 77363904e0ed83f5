/*
 * Both methods do nothing by default, so a subclass overrides only the outcome it cares about.
 */
package com.tormelin.home.login;

/**
 * Told whether a sign-in worked.
 */
public abstract class LoginCallback
{
	public void onLoginSuccess()
	{
	}

	public void onLoginFailed()
	{
	}
}
