package com.midenex.binary.encoder;

import com.midenex.binary.BinaryTypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Provides methods to set an array in binary JSON format.
 * 
 * Every value in the array is a
 * 
 * @see BinaryCodable interface, so it can be a BinaryObject, a BinaryNumber, a
 *      BinaryBoolean, etc...
 */

public class BinaryArray extends AbstractBinaryCoder {

	// Values of the array, in insertion order.
	private Vector<BinaryCodable> binSonValues;
	BinaryTypes valueType = BinaryTypes.START_ARRAY;

	public BinaryArray() {
		binSonValues = new Vector<BinaryCodable>();
	}

	/**
	 * Add the specified object in the next available key
	 * 
	 * @param value
	 */
	public void addValue(BinaryCodable value) {
		// A null value is stored as a BinaryString holding null, which encodes as the NULL type
		// with a zero length.
		if (value == null)
			value = new BinaryString(null);
		binSonValues.add(value);
	}

	/**
	 * Add the String and its value to the array in the next available key. The
	 * method will create a BinaryString instance related to the value.
	 * 
	 * @param value
	 */
	public void addValue(String value) {
		binSonValues.add(new BinaryString(value));
	}

	/**
	 * Assign the Double and its value in the next available key. The method
	 * will create a BinaryDouble instance related to the value.
	 * 
	 * @param value
	 */
	public void addValue(Double value) {
		binSonValues.add(value == null ? new BinaryString(null) : new BinaryDouble(value));
	}

	/**
	 * Assign the long and its value in the next available key. The method will
	 * create a BinaryNumber instance related to the value.
	 * 
	 * @param value
	 */
	public void addValue(long value) {
		binSonValues.add(new BinaryNumber(value));
	}

	/**
	 * Assign the boolean and its value in the next available key. The method
	 * will create a BinaryBoolean instance related to the value.
	 * 
	 * @param value
	 */
	public void addValue(boolean value) {
		binSonValues.add(new BinaryBoolean(value));
	}

	/**
	 * Assign the object and its value in the next available key.
	 * 
	 * @param value
	 */
	public void addValue(BinaryObject value) {
		addValue((BinaryCodable) value);
	}

	/**
	 * Assign the array and its value in the next available key.
	 * 
	 * @param value
	 */
	public void addValue(BinaryArray value) {
		addValue((BinaryCodable) value);
	}

	/**
	 * Assign the null value to the value with the next available key
	 */
	public void addNull() {
		binSonValues.add(new BinaryString(null));
	}

	/**
	 * Add the byte[] and its value to the array in the next available key. The
	 * method will create a BinaryBytes instance related to the value.
	 * 
	 * @param bytes
	 */
	public void addBytes(byte[] bytes) {
		if (bytes == null) {
			binSonValues.add(new BinaryString(null));
		} else {
			binSonValues.add(new BinaryBytes(bytes));
		}
	}

	protected void convertToBinary() {

		Iterator<BinaryCodable> iValues = binSonValues.iterator();

		try {
			// Write every value.
			ByteArrayOutputStream tmpBaos = new ByteArrayOutputStream();

			while (iValues.hasNext()) {
				BinaryCodable bsc = iValues.next();
				// Write the value
				tmpBaos.write(bsc.getBytes());
			}
			// The order is type byte, then length, then payload.
			baos.write(valueType.getValue());

			// Sizes of 255 or more use 255 as a marker and then two big-endian bytes, so 300
			// becomes 255, 1, 44. This header cannot express sizes above 65535.
			if (tmpBaos.size() >= 255) {
				baos.write(255); // Means that the size is written in the next
				// two bytes
				baos.write((tmpBaos.size() >> 8) & 0xFF); // High byte of the
				// size
				baos.write(tmpBaos.size() & 0xFF);
			} else {
				baos.write(tmpBaos.size());
			}

			// Values keep insertion order because the Vector is walked front to back.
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
