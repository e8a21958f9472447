/*
 * Turns PLIST text into a Java value. The trimmed input must start with "<" and end with ">". The
 * first control tag read from a PLISTStream then picks a value decoder, which gets the same
 * stream, and that decoder's value is returned.
 */
package com.midenex.commlib.coders.plist;

import com.midenex.commlib.coders.BaseDecoder;
import com.midenex.plist.PLISTTags;
import com.midenex.plist.decode.PLISTArrayDecoder;
import com.midenex.plist.decode.PLISTDataDecoder;
import com.midenex.plist.decode.PLISTDateDecoder;
import com.midenex.plist.decode.PLISTDecodable;
import com.midenex.plist.decode.PLISTIntegerDecoder;
import com.midenex.plist.decode.PLISTObjectDecoder;
import com.midenex.plist.decode.PLISTRealDecoder;
import com.midenex.plist.decode.PLISTStream;
import com.midenex.plist.decode.PLISTStringDecoder;

public class PLISTDecoder extends BaseDecoder {

	@Override
	public Object decode(String data) {
		// Trimming first means surrounding whitespace or newlines do not fail the bracket test
		// below.
		data = data.trim();
		if (data.startsWith("<") && data.endsWith(">")) {
			PLISTDecodable pd = null;
			PLISTStream stream = new PLISTStream(data);
			// Only the opening tag is read here; the decoder built below receives the stream after
			// this read.
			PLISTTags tag = stream.readControlTag();
			switch (tag) {
			case ARRAY_BEGIN:
				pd = new PLISTArrayDecoder(stream);
				break;
			case DICT_BEGIN:
				pd = new PLISTObjectDecoder(stream);
				break;
			case DATA_BEGIN:
				pd = new PLISTDataDecoder(stream);
				break;
			case DATE_BEGIN:
				pd = new PLISTDateDecoder(stream);
				break;
			case INTEGER_BEGIN:
				pd = new PLISTIntegerDecoder(stream);
				break;
			case REAL_BEGIN:
				pd = new PLISTRealDecoder(stream);
				break;
			case STRING_BEGIN:
				pd = new PLISTStringDecoder(stream);
				break;
			// Literal tags need no decoder and return at once, so decode can return null as well
			// as a Boolean.
			case TRUE:
				return true;
			case FALSE:
				return false;
			case NULL:
				return null;
			default:
				// Any other tag ends decoding with a RuntimeException that names the tag's value.
				throw new RuntimeException("Wrong PLIST init tag: " + tag.getValue());
			}
			return pd.getValue();
		} else {
			throw new RuntimeException("Wrong PLIST format!");
		}
	}

}
