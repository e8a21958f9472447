/*
 * Writes Java maps, lists and single values as PLIST text through the PLIST encode types. Maps go
 * to toObject and lists to toArray. Both dispatch each value by its runtime type, and they recurse
 * into each other for nested lists and objects. The same uniqueObjects set is passed through every
 * level, so checkSerializedObject decides whether each nested container is written. Values that
 * are not scalars or lists are first turned into a map by generateObjectTypeObject.
 */
package com.midenex.commlib.coders.plist;

import com.midenex.commlib.coders.BaseEncoder;
import com.midenex.plist.encode.PLISTArray;
import com.midenex.plist.encode.PLISTBoolean;
import com.midenex.plist.encode.PLISTDate;
import com.midenex.plist.encode.PLISTNull;
import com.midenex.plist.encode.PLISTNumber;
import com.midenex.plist.encode.PLISTObject;
import com.midenex.plist.encode.PLISTString;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

public class PLISTEncoder extends BaseEncoder {

	/**
	 * A null list yields an empty PLISTArray rather than an error.
	 */
	private PLISTArray toArray(List<Object> objects, Set<Integer> uniqueObjects) {

		PLISTArray arr = new PLISTArray();

		if (objects != null) {

			for (Object value : objects) {

				// Null elements are dropped, so [1, null, 2] encodes as a two-element array,
				// whereas toObject keeps a null entry for its key.
				if (value == null) continue;
				if (value instanceof String) {

					arr.addValue((String) value);

				} else if (value instanceof Number) {

					arr.addValue((Number) value);

				} else if (value instanceof Boolean) {

					arr.addValue((Boolean) value);

				} else if (value instanceof Date) {

					arr.addValue((Date) value);

				} else if (value instanceof byte[]) {

					arr.addValue((byte[]) value);

				} else if (value instanceof List<?>) {

					// A nested list that checkSerializedObject rejects is left out of the array,
					// with no placeholder.
					if (checkSerializedObject(value, uniqueObjects)) {

						List<Object> val = (List<Object>) value;

						arr.addValue(toArray(val, uniqueObjects));

					}

				} else if (value instanceof Object) {

					if (checkSerializedObject(value, uniqueObjects)) {

						arr.addValue(toObject(generateObjectTypeObject(value), uniqueObjects));

					}

				} else {

					throw new IllegalArgumentException("Cannot add " + value.getClass().getName() + " to the object");

				}
			}
		}

		return arr;
	}

	/**
	 * One entry is added per map key, in the map's iteration order; a null map yields an empty
	 * PLISTObject.
	 */
	@SuppressWarnings("unchecked")
	private PLISTObject toObject(Map<Object, Object> objects, Set<Integer> uniqueObjects) {

		PLISTObject obj = new PLISTObject();

		if (objects != null) {

			Set<Object> s = objects.keySet();
			Iterator<Object> i = s.iterator();

			while (i.hasNext()) {

				Object k = i.next();

				Object value = objects.get(k);

				// Keys of any type go through toString, so Integer 1 and String "1" both become
				// the key "1".
				String key = k.toString();

				if (value == null){
					
					obj.addNull(key);
					
				} else if (value instanceof String) {

					obj.addValue(key, (String) value);

				} else if (value instanceof Number) {

					obj.addValue(key, (Number) value);

				} else if (value instanceof Boolean) {

					obj.addValue(key, (Boolean) value);

				} else if (value instanceof Date) {

					obj.addValue(key, (Date) value);

				} else if (value instanceof byte[]) {

					obj.addValue(key, (byte[]) value);

				} else if (value instanceof List<?>) {

					// A nested list or object that checkSerializedObject rejects keeps its key but
					// is written as a null entry instead of being dropped.
					if (checkSerializedObject(value, uniqueObjects)) {

						List<Object> val = (List<Object>) value;

						obj.addValue(key, toArray(val, uniqueObjects));
					} else
						obj.addNull(key);

				} else if (value instanceof Object) {

					if (checkSerializedObject(value, uniqueObjects)) {

						obj.addValue(key, toObject(generateObjectTypeObject(value), uniqueObjects));

					} else
						obj.addNull(key);

				} else {

					throw new IllegalArgumentException("Cannot add " + value.getClass().getName() + " to the object");

				}
			}
		}

		return obj;
	}

	@Override
	public String encode(Map<Object, Object> objects, Set<Integer> uniqueObjects) {

		return toObject(objects, uniqueObjects).getString();
	}

	@Override
	public String encode(List<Object> objects, Set<Integer> uniqueObjects) {

		return toArray(objects, uniqueObjects).getString();
	}

	@Override
	public String encode(Number number) {

		return new PLISTNumber(number).getString();
	}

	@Override
	public String encode(Boolean bool) {

		return new PLISTBoolean(bool).getString();
	}

	@Override
	public String encode(String s) {

		return new PLISTString(s).getString();
	}

	@Override
	public String encode(Date d) {

		return new PLISTDate(d).getString();
	}

	@Override
	public String encodeNull() {
		
		return PLISTNull.getInstance().getString();
	}

	@Override
	public String encode(Document d) {

		// The base-class helpers turn the Document into a map and a matching unique set, which are
		// then encoded through the map path.
		return encode(generateObjectTypeObject(d), generateUniqueSet(d));
	}

	@Override
	public String encode(Calendar c) {
		// A Calendar is encoded as the Date it holds.
		return encode(c.getTime());
	}

	@Override
	public String encode(Enum<?> enums) {
		// An enum becomes its constant name as bare text, with no PLIST wrapping.
		return enums.name();
	}
}
