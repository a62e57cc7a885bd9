/*
 * Reads typed fields from a JSONObject without throwing. A null object or missing key yields a
 * default ("", empty object, 0, false, 0.0, empty array), and a value of the wrong type is logged
 * and yields the same default.
 */
package com.rensavan.schurter.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json工具类
 * 
 */
public class JsonUtil {
	
	public static String optString(JSONObject json, String name) {
		try {
			if (json != null && json.has(name)) {
				return json.getString(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static JSONObject optJsonObject(JSONObject json, String name) {
		try {
			if (json != null && json.has(name)) {
				return json.getJSONObject(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The empty default is a new object that is not attached to json, so writing into it
		// changes nothing in the source.
		return new JSONObject();
	}
	
	public static int optInt(JSONObject json, String name) {
		try {
			if (json != null && json.has(name)) {
				// A value that cannot be converted to int ends in the catch and gives 0, which
				// looks the same as a stored 0.
				return json.getInt(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static boolean optBoolean(JSONObject json, String name) {
		try {
			if (json != null && json.has(name)) {
				return json.getBoolean(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static double optDouble(JSONObject json, String name) {
		try {
			if (json != null && json.has(name)) {
				return json.getDouble(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static JSONArray optJsonArray(JSONObject json, String name) {
		try {
			if (json != null && json.has(name)) {
				return json.getJSONArray(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONArray();
	}

}
