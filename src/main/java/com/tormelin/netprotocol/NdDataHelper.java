/*
 * Builds objects from JSON by reflection. Every non-static, non-final field, declared or
 * inherited, is filled from the key of the same name and converted by toValue. toValue recurses
 * through parse for nested objects and through itself for arrays. newInstance creates each object,
 * including the enclosing object an inner class needs, so the protocol types can stay non-static
 * inner classes of ProtocolData. Besides parsing, it reads stored purchases and keeps the last
 * sign-in time in the "setting" preferences.
 */
package com.tormelin.netprotocol;

import android.content.Context;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.common.image.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Fills result classes from the server's answers: a JSON object whose keys are the field names of
 * the class (nested objects and lists likewise), by reflection, for any class.
 */
public class NdDataHelper
{
	/** Parses an answer into a new object of the class; keys without a field are skipped. */
	public static <T> T parse(byte[] data, Class<T> clazz) throws Exception
	{
		// The bytes are read as UTF-8 and must hold one JSON object, or a JSONException is thrown.
		return parse(new JSONObject(new String(data, "UTF-8")), clazz);
	}

	/**
	 * An object may name, under "_class", a subclass declared beside the expected class (the items
	 * of a form come in several styles).
	 */
	@SuppressWarnings("unchecked")
	public static <T> T parse(JSONObject json, Class<T> clazz) throws Exception
	{
		// The prefix is the expected class's name up to and including its last '$'. For
		// ProtocolData$PortalItem_BaseStyle with _class "PortalItem_Style4", the class loaded is
		// ProtocolData$PortalItem_Style4. A name without '$' leaves an empty prefix, so _class is
		// taken as a full name. A class that is not a subclass throws ClassCastException.
		Class<? extends T> type = !json.has("_class") ? clazz : Class.forName(clazz.getName()
				.substring(0, clazz.getName().lastIndexOf('$') + 1) + json.getString("_class")).asSubclass(clazz);
		T result = (T) newInstance(type);
		// Walking up the superclasses fills inherited fields too, such as actionUrl of
		// PortalItem_BaseStyle.
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
		{
			for (Field field : c.getDeclaredFields())
			{
				int mod = field.getModifiers();
				// Static and final fields are never set, and synthetic ones, such as an inner
				// class's link to its outer object, are kept as they are. isNull is true both for
				// a missing key and for JSON null, so those fields keep their defaults.
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic() || json.isNull(field.getName()))
				{
					continue;
				}
				field.setAccessible(true);
				// Any conversion error propagates, so one bad value fails the whole parse.
				field.set(result, toValue(json.get(field.getName()), field.getType(), field.getGenericType()));
			}
		}
		return result;
	}

	private static Object toValue(Object value, Class<?> type, Type genericType) throws Exception
	{
		// Used as the result for strings and as the fallback text to parse: a JSON number 12
		// becomes "12".
		String text = String.valueOf(value);
		if (type == String.class)
		{
			return text;
		}
		if (type == int.class || type == Integer.class)
		{
			// A JSON number is narrowed as Java does, so 3.9 becomes 3. Text such as "12" is
			// parsed, and text that is not a number throws NumberFormatException; the same holds
			// for the long, float and double branches.
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text);
		}
		if (type == long.class || type == Long.class)
		{
			return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text);
		}
		if (type == float.class || type == Float.class)
		{
			return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(text);
		}
		if (type == double.class || type == Double.class)
		{
			return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text);
		}
		if (type == boolean.class || type == Boolean.class)
		{
			// A number or text counts as true only when it reads "1" or "true" in any case. So 1
			// gives true, while 0 or "yes" gives false.
			return value instanceof Boolean ? value : "1".equals(text) || Boolean.parseBoolean(text);
		}
		if (type.isEnum())
		{
			// Matches by constant name, case included. An unknown name throws
			// IllegalArgumentException.
			return Enum.valueOf(type.asSubclass(Enum.class), text);
		}
		if (value instanceof JSONArray)
		{
			// The field must be declared with a type argument, such as List<PortalForm>. A nested
			// List<List<X>> yields the raw List for the items, and each item is parsed as an array
			// in turn. The result is always an ArrayList, which suits fields typed List or
			// ArrayList, and null items stay null.
			Type itemType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
			Class<?> itemClass = itemType instanceof Class ? (Class<?>) itemType : (Class<?>) ((ParameterizedType) itemType).getRawType();
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++)
			{
				list.add(array.isNull(i) ? null : toValue(array.get(i), itemClass, itemType));
			}
			return list;
		}
		// Any other value must be a JSON object, so a string or number given for an object field
		// throws ClassCastException.
		return parse((JSONObject) value, type);
	}

	/** A new object of the class; an inner class gets its enclosing object made first. */
	private static Object newInstance(Class<?> clazz) throws Exception
	{
		// A non-static inner class's constructor takes its enclosing object as its first
		// parameter. ProtocolData's shared instance is used for its types, while any other outer
		// class is built by recursion.
		if (clazz.getEnclosingClass() != null && !Modifier.isStatic(clazz.getModifiers()))
		{
			Class<?> outer = clazz.getEnclosingClass();
			Constructor<?> constructor = clazz.getDeclaredConstructor(outer);
			constructor.setAccessible(true);
			return constructor.newInstance(outer == ProtocolData.class ? ProtocolData.getInstance() : newInstance(outer));
		}
		// Needs a no-argument constructor, whether private or not.
		Constructor<?> constructor = clazz.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	/** The purchase stored on this device under its id, or null. */
	public static NdPurchaseData getPurchaseData(String purchaseId)
	{
		byte[] data = FileUtils.readBytes(PathUtils.buildPath("/purchase/" + purchaseId));
		try
		{
			// Any parse failure is swallowed, so the caller sees null both for no stored purchase
			// and for an unreadable one.
			return data == null ? null : parse(data, NdPurchaseData.class);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** Records when the user last signed in for the day's gift. */
	public static void setLastSignTime(long time)
	{
		// apply writes to disk in the background, but the in-memory preferences change at once, so
		// signedToday sees the value right away.
		ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putLong("last_sign_time", time).apply();
	}

	/** Whether the last sign-in was today. */
	public static boolean signedToday()
	{
		java.text.DateFormat day = java.text.DateFormat.getDateInstance();
		long last = ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getLong("last_sign_time", 0);
		// Both times are formatted as dates in the default locale and time zone and compared as
		// text, so the answer turns over at local midnight. With nothing stored the time is 0, a
		// date long past, so the answer is false.
		return day.format(new java.util.Date(last)).equals(day.format(new java.util.Date()));
	}
}
