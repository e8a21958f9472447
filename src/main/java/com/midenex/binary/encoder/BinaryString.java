package com.midenex.binary.encoder;

import com.midenex.binary.BinaryTypes;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Provides methods to set Strings in binary JSON format.
 */

public class BinaryString extends AbstractBinaryCoder {

	String value;

	BinaryTypes valueType = BinaryTypes.STRING;

	public BinaryString(String value) {
		this.value = value;
	}

	protected void convertToBinary() {
		baos.write(valueType.getValue());

		try {
			// Grab the bytes in UTF8
			byte[] data = value.getBytes("UTF8");

			// Lengths of 255 or more are written as 255 and then two big-endian bytes, so strings
			// longer than 65535 bytes cannot be framed correctly.
			if (data.length >= 255) {
				baos.write(255); // Means that the size is written in the next
				// two bytes
				baos.write((data.length >> 8) & 0xFF); // High byte of the
				// size
				baos.write(data.length & 0xFF);
			} else {
				baos.write(data.length);
			}
			baos.write(data);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean isNull() {
		return value == null;
	}

}
