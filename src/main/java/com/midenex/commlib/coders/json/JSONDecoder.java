/*
 * Parses JSON text back into Java values. Objects become HashMaps and arrays become ArrayLists,
 * while an object with an objectType key is rebuilt through reflection as an instance of the class
 * it names. decode picks the path from the first non-blank char, and getList, getMap and getObject
 * then call one another for nested values. JSON nulls are dropped throughout, and an embedded
 * EncoderDate comes back as a Date.
 */
package com.midenex.commlib.coders.json;

import com.midenex.commlib.coders.BaseDecoder;
import com.midenex.commlib.util.ClassInfoUtil;
import com.midenex.commlib.util.ClassLoaderUtil;
import com.midenex.commlib.util.EncoderDate;
import com.midenex.encrypt.Base64;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class JSONDecoder extends BaseDecoder {
	
	// JSONObject.NULL.equals is true both for the NULL sentinel and for a Java null, so the checks
	// below also skip values that opt returns as null.
	private static final Object jsonNull = JSONObject.NULL;

	@Override
	public Object decode(String value) {
		if (value == null) return null;
		
		// Whitespace-only input such as "   " decodes to an empty string rather than a parse
		// error.
		if (value.trim().isEmpty()) return "";

		JSONTokener json;
		try {
			json = new JSONTokener(value);
			
			// nextClean skips whitespace to peek at the first significant char, and back() rewinds
			// one char so the JSONObject or JSONArray constructor still sees it.
			int i = json.nextClean();
			
			json.back();
			
			if (i == '{') {
				return getObject(new JSONObject(json));
			} else if (i == '[') {
				return getList(new JSONArray(json));
			} else {
				// Anything not starting with { or [ is handed, untrimmed, to the inherited
				// simple-type parser.
				return parseStringAsSimpleType(value);
			}

		} catch (JSONException e) {
			throw new IllegalArgumentException("Invalid format: " + value, e);
		}
	}

	private List<Object> getList(final JSONArray ja) {
		List<Object> list = new ArrayList<Object>();

		for (int i = 0; i < ja.length(); i++) {
			Object o = ja.opt(i);
			
			// Null elements are left out, so [1, null, 2] decodes to a two-element list.
			if (jsonNull.equals(o)) continue;

			if (o instanceof Integer) list.add(o);
			else if (o instanceof Long) list.add(o);
			else if (o instanceof Double) list.add(o);
			else if (o instanceof String) list.add(o);
			else if (o instanceof Boolean) list.add(o);
			else if (o instanceof JSONArray) list.add(getList(ja.optJSONArray(i)));
			else list.add(getObject(ja.optJSONObject(i)));
		}

		return list;
	}

	private Map<String, Object> getMap(final JSONObject jo) {
		Iterator<String> i = jo.keys();
		// A HashMap keeps no key order, and keys whose value is null are omitted.
		Map<String, Object> map = new HashMap<String, Object>();
		while (i.hasNext()) {
			String key = i.next();
			Object o = jo.opt(key);

			if (jsonNull.equals(o)) continue;
			if (o instanceof Integer) map.put(key, o);
			else if (o instanceof Long) map.put(key, o);
			else if (o instanceof Double) map.put(key, o);
			else if (o instanceof String) map.put(key, o);
			else if (o instanceof Boolean) map.put(key, o);
			else if (o instanceof JSONArray) map.put(key, getList(jo.optJSONArray(key)));
			else map.put(key, getObject(jo.optJSONObject(key)));
		}
		return map;
	}

	private Object getObject(final JSONObject jo) {
		// Objects without objectType stay plain maps. With it, the named class needs a public
		// no-argument constructor.
		if (!jo.has("objectType")) return getMap(jo);

		Class<?> clazz = ClassLoaderUtil.loadMappedClass(jo.optString("objectType"));
		Constructor<?> constructor;
		Object instance = null;
		try {
			constructor = clazz.getConstructor();
			if (constructor != null) {
				instance = constructor.newInstance();
			} else {
				throw new RuntimeException("Class " + clazz.toString() + " must have an empty constructor");
			}
			
			Field[] fields = ClassInfoUtil.getRecursiveClassFields(clazz);
			Class<?> variableClass;
			
			// Only fields present and non-null in the JSON are set; the others keep the value the
			// constructor gave them.
			for (Field f : fields) {
				String variableName = f.getName();
				
				if (!jo.has(variableName)) continue;
				
				variableClass = f.getType();
				
				if (jsonNull.equals(jo.opt(variableName))) continue;
				
				if (variableClass == Integer.class || variableClass == Integer.TYPE) {
					f.set(instance, jo.optInt(variableName));
				} else if (variableClass == Long.class || variableClass == Long.TYPE) {
					f.set(instance, jo.optLong(variableName));
				} else if (variableClass == Double.class || variableClass == Double.TYPE) {
					f.set(instance, jo.optDouble(variableName));
				} else if (variableClass == String.class) {
					f.set(instance, jo.optString(variableName));
				} else if (variableClass == Boolean.class || variableClass == Boolean.TYPE) {
					f.set(instance, jo.optBoolean(variableName));
				} else if (List.class.isAssignableFrom(variableClass)) {
					f.set(instance, getList(jo.optJSONArray(variableName)));
				} else if (variableClass.isEnum()) {
					f.set(instance, Enum.valueOf((Class) variableClass, jo.optString(variableName)));
				} else if (variableClass == byte[].class) {
					// Reads byte[] fields from the Base64 text that JSONEncoder writes for them.
					f.set(instance, Base64.decode(jo.optString(variableName).getBytes(StandardCharsets.US_ASCII)));
				} else {
					// Other field types recurse into the nested JSON object.
					f.set(instance, getObject(jo.optJSONObject(variableName)));
				}
			}
			
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}

		// EncoderDate only wraps a date, so the plain Date is returned in its place.
		if (instance.getClass() == EncoderDate.class) return ((EncoderDate) instance).getDate();
		return instance;

	}

}
