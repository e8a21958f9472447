package com.midenex.plist.decode;

import com.midenex.plist.PLISTTags;

public class PLISTStringDecoder extends AbstractPLISTDecodable {
	
	public PLISTStringDecoder(PLISTStream stream) {
		super(stream);
	}

	@Override
	public Object getValue() {
		return stream.readContentToTag(PLISTTags.STRING_END);
	}

}
