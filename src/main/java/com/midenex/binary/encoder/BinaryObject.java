package com.midenex.binary.encoder;

import com.midenex.binary.BinaryTypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Provides methods to set an object in binary JSON format.
 * 
 * Every value in the object is 2 objects, a String that represents name and a
 * value that can be a BinaryObject, a BinaryNumber, a BinaryBoolean, etc...
 * 
 * @see BinaryCodable interface, so it can be a BinaryObject, a BinaryNumber, a
 *      BinaryBoolean, etc...
 */

public class BinaryObject extends AbstractBinaryCoder {

	// Hashtable with the key => value of every member of the object.
	private Hashtable<String, BinaryCodable> binSonValues;
	BinaryTypes valueType = BinaryTypes.START_OBJECT;

	public BinaryObject() {
		binSonValues = new Hashtable<String, BinaryCodable>();
	}

	/**
	 * Add the node with name "nodeName" and the object as value into the
	 * object.
	 * 
	 * @param nodeName
	 * @param value
	 */
	public void addValue(String nodeName, BinaryCodable value) {
		if (value == null)
			value = new BinaryString(null);
		// A key that is already present is replaced, so each name appears only once.
		binSonValues.put(nodeName, value);
	}

	/**
	 * This returns the live table, so changes made by a caller affect what is encoded.
	 */
	public Hashtable<String, BinaryCodable> getBinSonValues() {
		return binSonValues;
	}

	/**
	 * Entries from bso overwrite entries here that have the same name. The value objects are
	 * shared between both objects, not copied.
	 */
	public void concatWithObject(BinaryObject bso) {
		binSonValues.putAll(bso.getBinSonValues());
	}

	/**
	 * Add the node with name "nodeName" and the String as value into the
	 * object. The method will create a BinaryString instance related to the
	 * value.
	 * 
	 * @param nodeName
	 * @param value
	 */
	public void addValue(String nodeName, String value) {
		binSonValues.put(nodeName, new BinaryString(value));
	}

	/**
	 * Add the node with name "nodeName" and the Double as value into the
	 * object. The method will create a BinaryDouble instance related to the
	 * value.
	 * 
	 * @param nodeName
	 * @param value
	 */
	public void addValue(String nodeName, Double value) {
		binSonValues.put(nodeName, value == null ? new BinaryString(null) : new BinaryDouble(value));
	}

	/**
	 * Add the node with name "nodeName" and the long as value into the object.
	 * The method will create a BinaryNumber instance related to the value.
	 * 
	 * @param nodeName
	 * @param value
	 */
	public void addValue(String nodeName, long value) {
		binSonValues.put(nodeName, new BinaryNumber(value));
	}

	/**
	 * Add the node with name "nodeName" and the boolean as value into the
	 * object. The method will create a BinaryBoolean instance related to the
	 * value.
	 * 
	 * @param nodeName
	 * @param value
	 */
	public void addValue(String nodeName, boolean value) {
		binSonValues.put(nodeName, new BinaryBoolean(value));
	}

	/**
	 * Add the node with name "nodeName" and the BinaryObject as value into the
	 * object.
	 * 
	 * @param nodeName
	 * @param value
	 */
	public void addValue(String nodeName, BinaryObject value) {
		addValue(nodeName, (BinaryCodable) value);
	}

	/**
	 * Add the node with name "nodeName" and the BinaryArray as value into the
	 * object.
	 * 
	 * @param nodeName
	 * @param value
	 */
	public void addValue(String nodeName, BinaryArray value) {
		addValue(nodeName, (BinaryCodable) value);
	}

	/**
	 * Add the node with name "nodeName" with a null value.
	 * 
	 * @param nodeName
	 */
	public void addNull(String nodeName) {
		binSonValues.put(nodeName, new BinaryString(null));
	}

	/**
	 * Add the node with name "nodeName" and the byte[] as value into the
	 * object. The method will create a BinaryBytes instance related to the
	 * value.
	 * 
	 * @param nodeName
	 * @param bytes
	 */
	public void addBytes(String nodeName, byte[] bytes) {
		if (bytes == null) {
			binSonValues.put(nodeName, new BinaryString(null));
		} else {
			binSonValues.put(nodeName, new BinaryBytes(bytes));
		}
	}

	protected void convertToBinary() {

		// Hashtable gives no fixed order, so the order of members in the output is not the order
		// in which they were added.
		Iterator<String> iValues = binSonValues.keySet().iterator();

		try {
			// Write every pair key => value.
			ByteArrayOutputStream tmpBaos = new ByteArrayOutputStream();

			while (iValues.hasNext()) {
				String valueName = iValues.next();
				// Each name is written as a BinaryString before its value, so a null name is not
				// possible here, since Hashtable rejects null keys.
				BinaryString bsvn = new BinaryString(valueName);
				BinaryCodable bsc = binSonValues.get(valueName);
				// Write the name of the key
				tmpBaos.write(bsvn.getBytes());
				// Write the value
				tmpBaos.write(bsc.getBytes());
			}

			baos.write(valueType.getValue());

			// This uses the same size header as arrays: payloads of 255 or more get the 255 marker
			// and then a two-byte big-endian size, which limits the payload to 65535.
			if (tmpBaos.size() >= 255) {
				baos.write(255); // Means that the size is written in the next
				// two bytes
				baos.write((tmpBaos.size() >> 8) & 0xFF); // High byte of the
				// size
				baos.write(tmpBaos.size() & 0xFF);
			} else {
				baos.write(tmpBaos.size());
			}
			tmpBaos.writeTo(baos);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected boolean isNull() {
		return false;
	}

}
