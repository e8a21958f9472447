/*
 * Turns a string produced by the binary encoder back into a value. The string's chars become
 * bytes, and the first byte picks a type-specific decoder. That decoder reads the rest of the
 * stream and returns the value.
 */
package com.midenex.commlib.coders.binary;

import com.midenex.binary.BinaryTypes;
import com.midenex.binary.decoder.BinaryArrayDecoder;
import com.midenex.binary.decoder.BinaryBoolDecoder;
import com.midenex.binary.decoder.BinaryDecodable;
import com.midenex.binary.decoder.BinaryDoubleDecoder;
import com.midenex.binary.decoder.BinaryNullDecoder;
import com.midenex.binary.decoder.BinaryNumberDecoder;
import com.midenex.binary.decoder.BinaryObjectDecoder;
import com.midenex.binary.decoder.BinaryStringDecoder;
import com.midenex.commlib.coders.BaseDecoder;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@SuppressWarnings("rawtypes")
public class BinaryDecoder extends BaseDecoder {

	@Override
	public Object decode(final String s) {
		// ISO-8859-1 maps each char from 0 to 255 to the one byte of the same value, so these
		// bytes match the ones the encoder turned into this string.
		ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes(StandardCharsets.ISO_8859_1));

		BinaryTypes controlByte = readControlByte(bais);

		BinaryDecodable bsd = null;

		// Empty input yields STREAM_END, which has no case here, so it reaches default and throws.
		switch (controlByte) {
			case DOUBLE:
				bsd = new BinaryDoubleDecoder(bais);
			break;
			case NULL:
				bsd = new BinaryNullDecoder(bais);
			break;
			case START_ARRAY:
				bsd = new BinaryArrayDecoder(bais);
			break;
			case START_OBJECT:
				bsd = new BinaryObjectDecoder(bais);
			break;
			case STRING:
				bsd = new BinaryStringDecoder(bais);
			break;
			case NUMBER:
				bsd = new BinaryNumberDecoder(bais);
			break;
			case BOOL:
				bsd = new BinaryBoolDecoder(bais);
			break;
			default:
				throw new RuntimeException("wrong object stream format");
		}

		return bsd.getValue();
	}

	/**
	 * Reads the first byte and maps it to its binary type; a byte of no type is a format error.
	 */
	private BinaryTypes readControlByte(final ByteArrayInputStream bais) {
		int i = bais.read();
		// read() returns -1 only when the stream has no bytes at all.
		if (i == -1) return BinaryTypes.STREAM_END;
		// This is a linear search by byte value; if two types shared a value, the first in
		// declaration order would be returned.
		for (BinaryTypes bsType : BinaryTypes.values()) {
			if (bsType.getValue() == i) return bsType;
		}
		throw new RuntimeException("wrong object stream format");
	}
}
