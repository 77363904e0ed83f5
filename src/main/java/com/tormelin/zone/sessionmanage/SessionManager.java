/*
 * Keeps the signed-in user in memory and in the session preferences as a Base64 string of the
 * Java-serialized SessionUser. The first getCurrentUser decodes the stored string once, guarded by
 * the loaded flag. setUserInfo replaces both the memory copy and the stored string. isLoggedIn and
 * needRelogin both go through getCurrentUser, so either can trigger that first load.
 */
package com.tormelin.zone.sessionmanage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.netprotocol.NdDataHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Holds the signed-in user; no user means nobody is signed in. The user is kept in the
 * preferences, so a later start is still signed in.
 */
public class SessionManager
{
	private static final String PREFS = "session";
	private static SessionUser currentUser;
	/**
	 * Set after the first read or any set, even when decoding failed, so a bad stored string is
	 * not decoded again.
	 */
	private static boolean loaded;

	/** The signed-in user, or null. */
	public static synchronized SessionUser getCurrentUser()
	{
		if (!loaded)
		{
			loaded = true;
			String kept = prefs().getString("user", null);
			try
			{
				// With nothing stored the user is null; a decode error is logged and also leaves
				// null, which reads as signed out.
				currentUser = kept == null ? null : (SessionUser) new ObjectInputStream(
						new ByteArrayInputStream(Base64.decode(kept, Base64.DEFAULT))).readObject();
			}
			catch (Exception e)
			{
				LogUtils.e(e);
			}
			// Clears the sign-in flag in memory only, when NdDataHelper.signedToday() is false;
			// the stored string keeps its old value.
			if (currentUser != null && !NdDataHelper.signedToday())
			{
				currentUser.signedToday = false;
			}
		}
		return currentUser;
	}

	/** Stores the user who signed in; null signs out. */
	public static synchronized void setUserInfo(SessionUser user)
	{
		currentUser = user;
		loaded = true;
		// Stays null when signing out, and also when serialization fails.
		String kept = null;
		try
		{
			if (user != null)
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(user);
				out.close();
				kept = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
			}
		}
		catch (Exception e)
		{
			LogUtils.e(e);
		}
		// A null string removes the key, so the next start reads no user; commit writes
		// synchronously.
		prefs().edit().putString("user", kept).commit();
	}

	public static boolean isLoggedIn()
	{
		return getCurrentUser() != null;
	}

	/** True when the session is gone and the user must sign in again. */
	public static boolean needRelogin()
	{
		return getCurrentUser() == null;
	}

	private static SharedPreferences prefs()
	{
		return ApplicationInit.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
