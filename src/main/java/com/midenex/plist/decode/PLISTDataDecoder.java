package com.midenex.plist.decode;

import com.midenex.plist.PLISTTags;

import java.io.IOException;

import sun.misc.BASE64Decoder;
import sun.misc.CharacterDecoder;

public class PLISTDataDecoder extends AbstractPLISTDecodable {

	public PLISTDataDecoder(PLISTStream stream) {
		super(stream);
	}

	@Override
	public Object getValue() {
		String content = stream.readContentToTag(PLISTTags.DATA_END);
		CharacterDecoder cd = new BASE64Decoder();
		try {
			return cd.decodeBuffer(content);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Wrong data format!");
		}
	}

}
