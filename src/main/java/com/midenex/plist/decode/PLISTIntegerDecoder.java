/*
 * Reads the trimmed text up to </integer> and parses it as a long, so non-numeric or out-of-range
 * text throws NumberFormatException.
 */
package com.midenex.plist.decode;

import com.midenex.plist.PLISTTags;

public class PLISTIntegerDecoder extends AbstractPLISTDecodable {
	
	public PLISTIntegerDecoder(PLISTStream stream) {
		super(stream);
	}

	@Override
	public Object getValue() {
		String content = stream.readContentToTag(PLISTTags.INTEGER_END);
		return Long.parseLong(content);
	}

}
