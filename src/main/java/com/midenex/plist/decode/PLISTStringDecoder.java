/*
 * Decodes a <string> body, keeping its white space and undoing XML escapes.
 */
package com.midenex.plist.decode;

import com.midenex.plist.PLISTTags;

public class PLISTStringDecoder extends AbstractPLISTDecodable {
	
	public PLISTStringDecoder(PLISTStream stream) {
		super(stream);
	}

	@Override
	public Object getValue() {
		return unescapeXml(stream.readContentToTag(PLISTTags.STRING_END));
	}

	/**
	 * Undoes the escaping of PLISTString and PLISTKey.
	 */
	static String unescapeXml(String text) {
		// "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

}
