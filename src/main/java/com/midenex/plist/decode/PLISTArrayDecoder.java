/*
 * Decodes an <array> body whose opening tag the caller has already consumed. getValue reads one
 * control tag at a time and hands each value to the matching decoder on the same stream, so nested
 * dicts and arrays recurse until their own end tag. At </array> it returns the collected list.
 */
package com.midenex.plist.decode;

import com.midenex.plist.PLISTTags;

import java.util.ArrayList;
import java.util.List;

public class PLISTArrayDecoder extends AbstractPLISTDecodable {
	
	public PLISTArrayDecoder(PLISTStream stream) {
		super(stream);
	}

	@Override
	public Object getValue() {
		List<Object> objectsList = new ArrayList<Object>();
		while (true) {
			PLISTTags tag = stream.readControlTag();
			switch (tag) {
			case STRING_BEGIN:
				objectsList.add(new PLISTStringDecoder(stream).getValue());
				break;
			case INTEGER_BEGIN:
				objectsList.add(new PLISTIntegerDecoder(stream).getValue());
				break;
			case REAL_BEGIN:
				objectsList.add(new PLISTRealDecoder(stream).getValue());
				break;
			case DATA_BEGIN:
				objectsList.add(new PLISTDataDecoder(stream).getValue());
				break;
			case DATE_BEGIN:
				objectsList.add(new PLISTDateDecoder(stream).getValue());
				break;
			case DICT_BEGIN:
				objectsList.add(new PLISTObjectDecoder(stream).getValue());
				break;
			case ARRAY_BEGIN:
				objectsList.add(new PLISTArrayDecoder(stream).getValue());
				break;
			case TRUE:
				objectsList.add(true);
				break;
			case FALSE:
				objectsList.add(false);
				break;
			case ARRAY_END:
				return objectsList;
			// Only the tags listed above are accepted here, so <null/>, a key or a stray end tag
			// throws.
			default:
				throw new RuntimeException("Wrong PLIST init tag: " + tag.getValue());
			}
		}
	}

}
