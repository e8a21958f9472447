/*
 * Writes a double as the DOUBLE type byte, the length 8, then the eight bytes of its IEEE 754 bit
 * pattern.
 */
package com.midenex.binary.encoder;

import com.midenex.binary.BinaryTypes;

import java.io.IOException;

/**
 * Provides methods to set doubles in binary JSON format.
 */

public class BinaryDouble extends AbstractBinaryCoder {

	double value;

	BinaryTypes valueType = BinaryTypes.DOUBLE;

	public BinaryDouble(double value) {
		this.value = value;
	}

	protected void convertToBinary() {
		baos.write(valueType.getValue());
		// Doubles are fixed length
		baos.write(8);

		long doubleBits = Double.doubleToLongBits(value);

		byte[] bytes = new byte[8];
		int i = 0;
		// Shifts from 56 down to 0 put the top byte in bytes[0], so the bits go out big-endian.
		for (int shift = 56; shift >= 0; shift -= 8) {
			bytes[i] = (byte) ((doubleBits >> shift) & 0xFF);
			i++;
		}
		try {
			baos.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected boolean isNull() {
		return false;
	}

}
