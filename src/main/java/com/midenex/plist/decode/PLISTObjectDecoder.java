/*
 * Decodes a <dict> body whose opening tag is already consumed. It loops over key and value pairs,
 * reading each value through readObject's dispatch on the next tag, and gathers them into a
 * HashMap. At </dict>, generateObject returns the map as is, or, when an "objectType" key is
 * present, creates an instance of the class that name maps to and copies matching entries into its
 * fields by name. Nested containers recurse on the same stream.
 */
package com.midenex.plist.decode;

import com.midenex.commlib.util.ClassInfoUtil;
import com.midenex.commlib.util.ClassLoaderUtil;
import com.midenex.plist.PLISTTags;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class PLISTObjectDecoder extends AbstractPLISTDecodable {

	public PLISTObjectDecoder(PLISTStream stream) {
		super(stream);
	}

	@Override
	public Object getValue() {
		Map<String, Object> objectMap = new HashMap<String, Object>();
		PLISTTags tag;
		while (true) {
			tag = stream.readControlTag();
			if (tag == PLISTTags.KEY_BEGIN) {
				String key = PLISTStringDecoder.unescapeXml(stream.readContentToTag(PLISTTags.KEY_END));
				Object value = readObject();
				// A repeated key overwrites the earlier value.
				objectMap.put(key, value);
			} else {
				break;
			}
		}
		// The loop stops at the first tag that is not <key>, and only </dict> is valid there.
		if (tag == PLISTTags.DICT_END) {
			return generateObject(objectMap);
		} else {
			throw new RuntimeException("Wrong object format!");
		}
	}
	
	private Object readObject() {
		PLISTTags tag = stream.readControlTag();
		PLISTDecodable pd = null;
		switch (tag) {
		case STRING_BEGIN:
			pd = new PLISTStringDecoder(stream);
			break;
		case INTEGER_BEGIN:
			pd = new PLISTIntegerDecoder(stream);
			break;
		case REAL_BEGIN:
			pd = new PLISTRealDecoder(stream);
			break;
		case DATA_BEGIN:
			pd = new PLISTDataDecoder(stream);
			break;
		case DATE_BEGIN:
			pd = new PLISTDateDecoder(stream);
			break;
		case DICT_BEGIN:
			pd = new PLISTObjectDecoder(stream);
			break;
		case ARRAY_BEGIN:
			pd = new PLISTArrayDecoder(stream);
			break;
		case TRUE:
			return true;
		case FALSE:
			return false;
		case NULL:
			return null;
		default:
			throw new RuntimeException("Wrong PLIST init tag: " + tag.getValue());
		}
		// Reached only for tags whose content still has to be read; the literal tags returned
		// above have no body.
		return pd.getValue();
	}
	
	private Object generateObject(Map<String, Object> objectMap) {
		if (!objectMap.containsKey("objectType")) {
			return objectMap;
		}
		// The objectType value must be a string, or the cast throws ClassCastException.
		Class<?> clazz = ClassLoaderUtil.loadMappedClass((String)objectMap.get("objectType"));
		Object instance = null;
		try {
			// Needs a public no-argument constructor; without one getConstructor throws
			// NoSuchMethodException, which is rethrown wrapped below.
			Constructor<?> constructor = clazz.getConstructor();
			if (constructor == null) {
				throw new RuntimeException("Class " + clazz.toString() + " must have an empty constructor");
			}
			instance = constructor.newInstance();
			Field[] fields = ClassInfoUtil.getRecursiveClassFields(clazz);
			for (Field field:fields) {
				String variableName = field.getName();
				if (objectMap.containsKey(variableName)) {
					Object value = objectMap.get(variableName);
					// Null values are skipped, so the field keeps its constructor default. Types
					// must fit: integers decode as Long, so setting an int field throws
					// IllegalArgumentException, which is then wrapped.
					if (value != null) {
						field.set(instance, value);
					}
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
		
		return instance;
	}
}
