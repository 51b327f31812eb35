/*
 * Wraps JSONObject.optString so a missing key or a JSON null yields null or the caller's fallback
 * instead of text.
 */
package com.jallaVia.util;

import org.json.JSONObject;

public class JSONUtils {

	public static String optString(JSONObject jsonObj, String key)
	{
		if(jsonObj.isNull(key))
		{
			return null;
		}

		return jsonObj.optString(key);
	}

	public static String optString(JSONObject jsonObj, String key, String fallback)
	{
		if(jsonObj.isNull(key))
		{
			return fallback;
		}

		return jsonObj.optString(key, fallback);
	}
	
	
}
