/*
 * Reads the trimmed text up to </real> and parses it as a double, throwing NumberFormatException
 * on bad text.
 */
package com.midenex.plist.decode;

import com.midenex.plist.PLISTTags;

public class PLISTRealDecoder extends AbstractPLISTDecodable {
	
	public PLISTRealDecoder(PLISTStream stream) {
		super(stream);
	}

	@Override
	public Object getValue() {
		String content = stream.readContentToTag(PLISTTags.REAL_END);
		return Double.parseDouble(content);
	}

}
