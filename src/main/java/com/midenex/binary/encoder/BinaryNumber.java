/*
 * Writes a long as the NUMBER type byte, a length byte, then the value big-endian in the fewest of
 * 1, 2, 4 or 8 bytes that hold it; negative values always take 8 bytes.
 */
package com.midenex.binary.encoder;

import com.midenex.binary.BinaryTypes;

import java.io.IOException;

/**
 * Provides methods to set numbers in binary JSON format.
 */

public class BinaryNumber extends AbstractBinaryCoder {

	long value;

	BinaryTypes valueType = BinaryTypes.NUMBER;

	public BinaryNumber(long value) {
		this.value = value;
	}

	protected void convertToBinary() {
		int len = 0;
		if (value < 0) { // Negative numbers always on 8 bytes.
			len = 8;
		} else if (value < 256) {
			len = 1;
		} else if (value < 65536) {
			len = 2;
		} else if (value < 4294967296L) {
			len = 4;
		} else if (value <= Long.MAX_VALUE) {
			len = 8;
		}

		baos.write(valueType.getValue());
		baos.write(len);

		byte[] bytes = new byte[len];

		int counter = 0;
		// For 300, len is 2, so shifts 8 and 0 write 0x01 and then 0x2C.
		for (int shift = (len - 1) * 8; shift >= 0; shift -= 8) {
			bytes[counter] = (byte) ((value >> shift) & 0xFF);
			counter++;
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
