/*
 * Encodes values as AMF3 through Amf3Output and returns the bytes as a String. Maps and lists are
 * first copied: strings, numbers, booleans, dates, Documents and calendars are kept, nested lists
 * are copied by getArray, and other objects are flattened by generateObjectTypeObject, copied by
 * getObject and, when an objectType key is present, rebuilt as new instances by generateObject.
 * Both copy methods share the caller's visited set, so a repeated instance is left out.
 */
package com.midenex.commlib.coders.amf;

import com.midenex.commlib.coders.BaseEncoder;
import com.midenex.commlib.util.ClassInfoUtil;
import com.midenex.commlib.util.ClassLoaderUtil;

import flex.messaging.io.amf.Amf3Output;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

public class AMFEncoder extends BaseEncoder {

	private String amfEncode(Object o) {

		// Each call uses its own stream and writer, so nothing carries over between encodings.
		final ByteArrayOutputStream bout = new ByteArrayOutputStream();
		final Amf3Output amf3Output = new Amf3Output(AMFContext.context);
		amf3Output.setOutputStream(bout);

		try {
			amf3Output.writeObject(o);
			amf3Output.flush();
		  	amf3Output.close();
		} catch (IOException e) {
			// On IOException the bytes written so far are still returned.
			e.printStackTrace();
		}

		// The bytes become a String through ISO-8859-1, one char per byte.
		return new String(bout.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private Object getObject(Map<Object, Object> objects, Set<Integer> uniqueObjects) {

		Map<Object, Object> newMap = new HashMap<Object, Object>();

		Iterator<Object> it = objects.keySet().iterator();
		while (it.hasNext()) {
			Object k = it.next();
			Object o = objects.get(k);

			// Keys become Strings through toString, e.g. an Integer key 5 becomes "5"; a null
			// value drops its key entirely.
			String key = k.toString();
			
			if (o == null) { 
				continue; } 
			else if (o instanceof String) {
				newMap.put(key, o);
			} 
			else if (o instanceof Number) {
				newMap.put(key, o);

			} else if (o instanceof Boolean) {
				newMap.put(key, o);

			} else if (o instanceof List<?>) {
				// A value rejected by checkSerializedObject is omitted, so its key is absent from
				// the copy.
				if (checkSerializedObject(o, uniqueObjects)) {
					List<Object> val = (List<Object>) o;
					newMap.put(key, getArray(val, uniqueObjects));
				}

			} else if (o instanceof Date) {
				newMap.put(key, o);

			} else if (o instanceof Document) {
				newMap.put(key, o);

			} else if (o instanceof Calendar) {
				newMap.put(key, o);

			} else {
				if (checkSerializedObject(o, uniqueObjects)) {
					// A nested Map lands here too; generateObjectTypeObject returns it unchanged
					// and getObject copies it.
					newMap.put(key, getObject(generateObjectTypeObject(o), uniqueObjects));
				}
			}

		}

		// The copy stays a map unless it holds an objectType key.
		return generateObject(newMap);
	}

	private Object getArray(List<Object> objects, Set<Integer> uniqueObjects) {

		List<Object> newList = new ArrayList<Object>();

		for (Object o : objects) {

			if (o instanceof String) {
				newList.add(o);

			} else if (o instanceof Number) {
				newList.add(o);

			} else if (o instanceof Boolean) {
				newList.add(o);

			} else if (o instanceof List<?>) {
				if (checkSerializedObject(o, uniqueObjects)) {
					List<Object> val = (List<Object>) o;
					newList.add(getArray(val, uniqueObjects));
				}

			} else if (o instanceof Date) {
				newList.add(o);
			} else if (o instanceof Document) {
				newList.add(o);

			} else if (o instanceof Calendar) {
				newList.add(o);
			} else {
				// A rejected element is omitted, so later elements shift down by one position.
				if (checkSerializedObject(o, uniqueObjects)) {
					newList.add(getObject(generateObjectTypeObject(o), uniqueObjects));
				}
			}

		}

		return newList;
	}

	@Override
	public String encode(Map<Object, Object> objects, Set<Integer> uniqueObjects) {

		return amfEncode(getObject(objects, uniqueObjects));
	}

	@Override
	public String encode(List<Object> objects, Set<Integer> uniqueObjects) {

		return amfEncode(getArray(objects, uniqueObjects));
	}

	@Override
	public String encode(Number number) {
		// Long values that fit in an int are written as int; larger ones go on as a double.
		if (number instanceof Long && number.longValue() == number.intValue()) {
			// e.g. 42L is written as int 42, while 3000000000L fails because intValue wraps it to
			// -1294967296.
			return amfEncode(number.intValue());
		}
		return amfEncode(number);
	}

	@Override
	public String encode(Boolean bool) {
		return amfEncode(bool);
	}

	@Override
	public String encode(String value) {
		return amfEncode(value);
	}

	@Override
	public String encode(Date date) {
		return amfEncode(date);
	}

	@Override
	public String encodeNull() {
		// Null encodes to a null String, not to AMF bytes.
		return null;
	}

	/**
	 * The class needs a public no-arg constructor. Fields are matched by name across the
	 * hierarchy, and null values leave the constructor defaults. If reflection fails, it throws.
	 */
	private Object generateObject(Map<Object, Object> map) {

		if (!map.containsKey("objectType")) {
			return map;
		}

		// The class name comes from the objectType entry written by generateObjectTypeObject.
		Class<?> clazz = ClassLoaderUtil.loadClass((String) map.get("objectType"));
		Object o = null;

		try {
			Constructor<?> constructor = clazz.getConstructor();
			if (constructor == null) {
				throw new RuntimeException("Class " + clazz.toString() + " must have an empty constructor"); }
			o = constructor.newInstance();
			Field fields[] = ClassInfoUtil.getRecursiveClassFields(clazz); 

			for (Field f : fields) { 
				String variableName = f.getName(); 
				// Map entries with no matching field are ignored, and fields missing from the map
				// keep their constructor values.
				if (map.containsKey(variableName)) { 
					Object value = map.get(variableName); 
					
					if (value == null) { 
						continue; }

					// Values arrive as converted, e.g. a nested list as an ArrayList, so the field
					// type must accept them or set throws IllegalArgumentException.
					f.set(o, value);
				}
			}

		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}

		return o;
	}

	@Override
	public String encode(Document document) {
		return amfEncode(document);
	}

	@Override
	public String encode(Calendar calendar) {
		return amfEncode(calendar);
	}

	@Override
	public String encode(Enum<?> enumValue) {
	    // The constant's name is returned as is, without going through amfEncode.
	    return enumValue.name();
	}
}
