package com.midenex.binary.encoder;

/**
 * All binary object must implement this interface and the getBytes method.
 */

public interface BinaryCodable {

	/**
	 * The getBytes method must return a byte array that represents the object
	 * in binary.
	 * 
	 * @return the binary representation of the object
	 */
	public byte[] getBytes();

}
