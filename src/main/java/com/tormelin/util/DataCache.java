package com.tormelin.util;

import java.util.HashMap;

/** Data a view keeps by key while it lives. */
public class DataCache extends HashMap<String, Object>
{
}
