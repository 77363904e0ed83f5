package com.tormelin.zone.sessionmanage;

/**
 * Holds the signed-in user of this run; no user means nobody is signed in.
 */
public class SessionManager
{
	private static SessionUser currentUser;

	/** The signed-in user, or null. */
	public static SessionUser getCurrentUser()
	{
		return currentUser;
	}

	/** Stores the user who signed in; null signs out. */
	public static void setUserInfo(SessionUser user)
	{
		currentUser = user;
	}

	public static boolean isLoggedIn()
	{
		return currentUser != null;
	}

	/** True when the session is gone and the user must sign in again. */
	public static boolean needRelogin()
	{
		return currentUser == null;
	}
}
