/*
 * Base class for the response parsers. Subclasses implement parser(JSONObject) and keep their
 * results in their own fields, while the string overload builds the JSONObject and logs any
 * failure. The static helpers return "", 0 or null for absent keys instead of throwing.
 */
package com.belnenia.network.http.packet;

import android.text.Html;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser {

	int mInt;
	String mString;

	public JsonParser() {

	}

	public abstract void parser(JSONObject json) throws Exception;

	/**
	 * A malformed string, or any exception from the subclass, is only printed. The caller sees no
	 * error, and the subclass fields may be unset or partly filled.
	 */
	public void parser(String jsonStr) {
		try {
			parser(new JSONObject(jsonStr));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Object getResult() {
		return null;
	}

	/**
	 * A missing key, an empty value, or text that trims to "null" in any letter case (such as "
	 * NULL ") all give "".
	 */
	public static final String getString(JSONObject json, String key) throws JSONException {
		String str = "";
		if (json.has(key)) {
			str = json.getString(key);
			if (TextUtils.isEmpty(str)) {
				str = "";
			} else if (str.trim().toLowerCase().equals("null")) {
				str = "";
			}
		}
		return str;
	}

	public static final long getLong(JSONObject json, String key) throws JSONException {
		long r = 0;
		if (json.has(key)) {
			r = json.optLong(key, 0);
		}
		return r;
	}

	public static final int getInteger(JSONObject json, String key) throws JSONException {
		int r = 0;
		if (json.has(key)) {
			r = json.optInt(key, 0);
		}
		return r;
	}
	
	
	public static final String[] getStringArray(JSONObject json, String key) throws JSONException{
		String[] result = null;
		try{
			if (json.has(key) && !json.isNull(key)) {
				JSONArray array = json.optJSONArray(key);
				if (array != null && array.length() > 0) {
					result = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						// Html.fromHtml turns markup into text, so "a&amp;b" becomes "a&b". If an
						// exception occurs mid-loop, the array already allocated is returned with
						// the remaining slots null.
						result[i] = String.valueOf(Html.fromHtml(array.get(i).toString()));
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	public static final int[] getIntegerArray(JSONObject json, String key) throws JSONException{
		int[] result = null;
		try{
			if (json.has(key) && !json.isNull(key)) {
				JSONArray array = json.optJSONArray(key);
				if (array != null && array.length() > 0) {
					result = new int[array.length()];
					for (int i = 0; i < array.length(); i++) {
						// A value such as "1.5" makes parseInt throw. The exception is printed and
						// the array is returned with that slot and later slots left 0;
						// getLongArray behaves the same way.
						result[i] = Integer.parseInt(array.get(i).toString());
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	public static final long[] getLongArray(JSONObject json, String key) throws JSONException{
		long[] result = null;
		try{
			if (json.has(key) && !json.isNull(key)) {
				JSONArray array = json.optJSONArray(key);
				if (array != null && array.length() > 0) {
					result = new long[array.length()];
					for (int i = 0; i < array.length(); i++) {
						result[i] = Long.parseLong(array.get(i).toString());
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	} 
	public static final boolean isEmpty(JSONObject json,String key){
		try {
			JSONObject obj = json.optJSONObject(key);
			
			if(obj != null){
				String value = obj.toString().trim();
				boolean b = TextUtils.isEmpty(value);
				if(!b){
					return "null".equalsIgnoreCase(value);
				}
				
				return b;
			}
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	/**
	 * Returns the first given key that json contains, checked in argument order, so ("a", "b")
	 * with only "b" present gives "b". Returns null when none is present.
	 */
	public static final String findKey(JSONObject json, String... keys){
		for(String s : keys){
			if(json.has(s)){
				return s;
			}
		}
		return null;
	}
}
