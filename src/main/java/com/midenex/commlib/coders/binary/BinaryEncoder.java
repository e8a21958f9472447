/*
 * Builds the binary form of Java values and returns it as an ISO-8859-1 string, one char per byte.
 * toObject and toArray walk maps and lists recursively and dispatch on each value's runtime type.
 * Dates and other objects are first turned into maps by the inherited generateObjectTypeObject.
 * The uniqueObjects set is passed down through every nested call, and checkSerializedObject
 * consults it before any list or object is entered.
 */
package com.midenex.commlib.coders.binary;

import com.midenex.binary.encoder.BinaryArray;
import com.midenex.binary.encoder.BinaryBoolean;
import com.midenex.binary.encoder.BinaryCodable;
import com.midenex.binary.encoder.BinaryDouble;
import com.midenex.binary.encoder.BinaryNumber;
import com.midenex.binary.encoder.BinaryObject;
import com.midenex.binary.encoder.BinaryString;
import com.midenex.commlib.coders.BaseEncoder;
import com.midenex.commlib.util.EncoderDate;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class BinaryEncoder extends BaseEncoder {

	// Builds the array in list order and drops null elements, so [1, null, "a"] yields two
	// entries. Integers are widened to long.
	private BinaryArray toArray(List<Object> objects, final Set<Integer> uniqueObjects) {
		BinaryArray arr = new BinaryArray();
		if (objects != null) {
			for (Object value : objects) {
				if (value == null) continue;
				if (value instanceof String) {
					arr.addValue((String) value);
				} else if (value instanceof Double) {
					arr.addValue((Double) value);
				} else if (value instanceof Integer) {
					arr.addValue(((Integer) value).longValue());
				} else if (value instanceof Long) {
					arr.addValue(((Long) value).longValue());
				} else if (value instanceof Boolean) {
					arr.addValue(((Boolean) value).booleanValue());
				} else if (value instanceof Date) {
					// The date is wrapped in EncoderDate and written as the object form that
					// generateObjectTypeObject gives for it.
					EncoderDate date = new EncoderDate((Date) value);
					arr.addValue(toObject(generateObjectTypeObject(date), uniqueObjects));
				} else if (value instanceof List) {
					// When checkSerializedObject rejects the list, the element is left out
					// entirely.
					if (checkSerializedObject(value, uniqueObjects)) {
						List<Object> val = (List<Object>) value;
						arr.addValue(toArray(val, uniqueObjects));
					}
				} else if (value instanceof Object) {
					if (checkSerializedObject(value, uniqueObjects)) {
						arr.addValue(toObject(generateObjectTypeObject(value), uniqueObjects));
					}
				} else {
					throw new IllegalArgumentException("Cannot add " + value.getClass().getName() + " to the array");
				}
			}
		}

		return arr;
	}

	// Writes one entry per map key, named by the key's toString(). Unlike toArray, a null value is
	// kept as a null-string entry, and Integers are added as int rather than long.
	private BinaryObject toObject(Map<Object, Object> objects, final Set<Integer> uniqueObjects) {
		BinaryObject obj = new BinaryObject();

		if (objects != null) {
			Iterator<Object> i = objects.keySet().iterator();
			while (i.hasNext()) {
				Object k = i.next();
				Object value = objects.get(k);
				String key = k.toString();
				if (value == null) {
					obj.addValue(key, new BinaryString(null));
				} else if (value instanceof String) {
					obj.addValue(key, (String) value);
				} else if (value instanceof Integer) {
					obj.addValue(key, ((Integer) value).intValue());
				} else if (value instanceof Long) {
					obj.addValue(key, ((Long) value).longValue());
				} else if (value instanceof Double) {
					obj.addValue(key, (Double) value);
				} else if (value instanceof Boolean) {
					obj.addValue(key, ((Boolean) value).booleanValue());
				} else if (value instanceof Date) {
					EncoderDate date = new EncoderDate((Date) value);
					obj.addValue(key, toObject(generateObjectTypeObject(date), uniqueObjects));
				} else if (value instanceof List) {
					if (checkSerializedObject(value, uniqueObjects)) {
						List<Object> val = (List<Object>) value;
						obj.addValue(key, toArray(val, uniqueObjects));
					} else {
						obj.addValue(key, new BinaryString(null));
					}
				} else if (value instanceof Object) {
					if (checkSerializedObject(value, uniqueObjects)) {
						obj.addValue(key, toObject(generateObjectTypeObject(value), uniqueObjects));
					} else {
						obj.addValue(key, new BinaryString(null));
					}
				} else {
					throw new IllegalArgumentException("Cannot add " + value.getClass().getName() + " to the object");
				}
			}
		}
		return obj;
	}

	@Override
	public String encode(Map<Object, Object> objects, final Set<Integer> uniqueObjects) {
		// The decoder reverses this ISO-8859-1 conversion, so every byte value survives the trip
		// through a String.
		return new String(toObject(objects, uniqueObjects).getBytes(), StandardCharsets.ISO_8859_1);
	}

	@Override
	public String encode(List<Object> objects, final Set<Integer> uniqueObjects) {
		return new String(toArray(objects, uniqueObjects).getBytes(), StandardCharsets.ISO_8859_1);
	}

	@Override
	public String encode(Number number) {
		// Long goes to BinaryNumber, and Double and Float go to BinaryDouble. Any other Number is
		// cut to longValue(), so a BigDecimal of 2.7 is written as 2.
		BinaryCodable bc = null;
		if (number instanceof Long) {
			bc = new BinaryNumber((Long) number);
		} else if (number instanceof Double || number instanceof Float) {
			bc = new BinaryDouble(number.doubleValue());
		} else {
			bc = new BinaryNumber(number.longValue());
		}
		return new String(bc.getBytes(), StandardCharsets.ISO_8859_1);
	}

	@Override
	public String encode(Boolean bool) {
		return new String(new BinaryBoolean(bool.booleanValue()).getBytes(), StandardCharsets.ISO_8859_1);
	}

	@Override
	public String encode(String s) {
		return new String(new BinaryString(s).getBytes(), StandardCharsets.ISO_8859_1);
	}

	@Override
	public String encode(Date d) {
		// Wraps the date and re-dispatches to whichever inherited encode overload accepts an
		// EncoderDate.
		return encode(new EncoderDate(d));
	}

	@Override
	public String encodeNull() {
		// Uses the same null-string form that toObject writes for null map values.
		return new String(new BinaryString(null).getBytes(), StandardCharsets.ISO_8859_1);
	}

	@Override
	public String encode(Document d) {
		return encode(generateObjectTypeObject(d), generateUniqueSet(d));
	}

	@Override
	public String encode(Calendar c) {
		// Only the instant from getTime() carries over; the Calendar's time zone is not encoded.
		return encode(c.getTime());
	}

	@Override
	public String encode(Enum<?> enums) {
		// Returns the constant's name unchanged, with no binary type byte in front.
		return enums.name();
	}

}
