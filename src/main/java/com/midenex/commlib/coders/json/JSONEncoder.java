/*
 * Serializes Java values into org.json trees and then into text. toObject and toArray walk maps
 * and lists recursively, passing uniqueObjects down so checkSerializedObject can refuse a list or
 * object. A refused value is written as an empty array or as JSON null. Dates and other objects
 * become maps through the inherited generateObjectTypeObject, and JSONDecoder reads them back
 * through their objectType key.
 */
package com.midenex.commlib.coders.json;

import com.midenex.commlib.coders.BaseEncoder;
import com.midenex.commlib.util.BundleProvider;
import com.midenex.commlib.util.EncoderDate;
import com.midenex.encrypt.Base64;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Class that deals with the serialization into JSON format
 * 
 * 
 */
public class JSONEncoder extends BaseEncoder {
	
	private static final Object jsonNull = JSONObject.NULL;
	
	/**
	 * Put in place of a list that checkSerializedObject rejects.
	 */
	private static final Object jsonArrayEmpty =  new Object[0];

	@SuppressWarnings("unchecked")
	private JSONArray toArray(List<Object> objects, final Set<Integer> uniqueObjects) {
		JSONArray arr = new JSONArray();
		if (objects != null) {
			for (Object value : objects) {
				// Unlike the binary encoder, a null element is kept as JSON null, so list
				// positions are preserved.
				if (value == null) {
					arr.put(jsonNull);
				} else if (value instanceof String) {
					arr.put(value);
				} else if (value instanceof JSONArray) {
					arr.put(value);
				} else if (value instanceof Number){
					arr.put(value);
				} else if (value instanceof Boolean){
					arr.put(value);
				} else if (value instanceof Date) {
					EncoderDate date = new EncoderDate((Date) value);
					arr.put(toObject(generateObjectTypeObject(date), uniqueObjects));
				} else if (value instanceof List) {
					if (checkSerializedObject(value, uniqueObjects)) {
						List<Object> val = (List<Object>) value;
						arr.put(toArray(val, uniqueObjects));
					} else {
						arr.put(jsonArrayEmpty);
					}
				}  else if (value instanceof Enum<?>) {
					arr.put(value.toString());
				}else if (value instanceof Object) {
					if (checkSerializedObject(value, uniqueObjects)) {
						arr.put(toObject(generateObjectTypeObject(value), uniqueObjects));
					} else {
						arr.put(jsonNull);
					}
				} else {
					throw new IllegalArgumentException("Cannot add " + value.getClass().getName() + " to the object");
				}
			}
		}

		return arr;
	}

	@SuppressWarnings("unchecked")
	private JSONObject toObject(Map<Object, Object> objects, final Set<Integer> uniqueObjects) {
		JSONObject obj = new JSONObject();

		if (objects != null) {
			Iterator<Object> i = objects.keySet().iterator();
			try {
				while (i.hasNext()) {
					Object k = i.next();
					Object value = objects.get(k);
					String key = k.toString();
					// JSONObject.put with a Java null would remove the key, so the NULL sentinel
					// is put to keep it.
					if (value == null) {
						obj.put(key, jsonNull);
					} else if (value instanceof String) {
						obj.put(key, value);
					} else if (value instanceof JSONObject) {
						obj.put(key, value);
					} else if (value instanceof Number){
						obj.put(key, value);
					} else if (value instanceof Boolean){
						obj.put(key, value);
					} else if (value instanceof Date) {
						EncoderDate date = new EncoderDate((Date) value);
						obj.put(key, toObject(generateObjectTypeObject(date), uniqueObjects));
					} else if (value instanceof byte[]) {
						// Written as Base64 text, which JSONDecoder turns back into byte[] for
						// byte[] fields.
						obj.put(key, Base64.encodeBytes((byte[]) value));
					} else if (value instanceof List) {
						if (checkSerializedObject(value, uniqueObjects)) {
							List<Object> val = (List<Object>) value;
							obj.put(key, toArray(val, uniqueObjects));
						} else {
							obj.put(key, jsonArrayEmpty);
						}
					} else if (value instanceof Enum<?>) {
						obj.put(key, value.toString());
					} else if (value instanceof Object) {
						if (checkSerializedObject(value, uniqueObjects)) {
							obj.put(key, toObject(generateObjectTypeObject(value), uniqueObjects));
						} else {
							obj.put(key, jsonNull);
						}
					} else {
						throw new IllegalArgumentException("Cannot add " + value.getClass().getName() + " to the object");
					}
				}
			} catch (JSONException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}
		return obj;

	}

	@Override
	public String encode(Map<Object, Object> objects, final Set<Integer> uniqueObjects) {
		JSONObject obj = toObject(objects, uniqueObjects);

		// When this context flag is on, the output is indented four spaces per level. A
		// JSONException there is printed, and null is returned.
		if (BundleProvider.getContextPropertyBoolean(BundleProvider.ContextProperties.SERVLET_LOG_RESPONSE_FORMATTED)) {
			try {
				return obj.toString(4);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return obj.toString();
		}
	}

	@Override
	public String encode(Enum<?> enums) {
		return enums.name();
	}

	@Override
	public String encode(List<Object> objects, final Set<Integer> uniqueObjects) {
		JSONArray arr = toArray(objects, uniqueObjects);
		if (BundleProvider.getContextPropertyBoolean(BundleProvider.ContextProperties.SERVLET_LOG_RESPONSE_FORMATTED)) {
			try {
				return arr.toString(4);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return arr.toString();
		}
	}

	@Override
	public String encode(Number number) {
		// Uses plain toString, so Double 1.0 becomes "1.0" and Long 5 becomes "5".
		return number.toString();
	}

	@Override
	public String encode(Boolean bool) {
		return bool.toString();
	}

	@Override
	public String encode(String s) {
		// Returned as is, without JSON quotes or escaping.
		return s;
	}

	@Override
	public String encodeNull() {
		// JSONObject.NULL prints as the literal null.
		return jsonNull.toString();
	}

	@Override
	public String encode(Date d) {
		// Wraps the date and re-dispatches to whichever inherited encode overload accepts an
		// EncoderDate.
		return encode(new EncoderDate(d));
	}

	@Override
	public String encode(Document d) {
		return encode(generateObjectTypeObject(d), generateUniqueSet(d));
	}

	@Override
	public String encode(Calendar c) {
		// Only the Calendar's instant, taken through getTime(), is encoded.
		return encode(c.getTime());
	}

}
