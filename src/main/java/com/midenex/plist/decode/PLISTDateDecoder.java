package com.midenex.plist.decode;

import com.midenex.plist.PLISTTags;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PLISTDateDecoder extends AbstractPLISTDecodable {
	
	// one per decoder, since SimpleDateFormat is not thread-safe
	private final SimpleDateFormat ISO8601FORMAT =
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	public PLISTDateDecoder(PLISTStream stream) {
		super(stream);
	}

	/**
	 * content must end in "Z" or a "+hh:mm" offset, with whole seconds; anything else fails to
	 * parse and is rethrown unchecked.
	 */
	@Override
	public Object getValue() {
		String content = stream.readContentToTag(PLISTTags.DATE_END);
		// drop the colon of the zone offset ("+02:00" -> "+0200"), or write a UTC "Z" as "+0000", so
		// the 'Z' pattern accepts it
		content = content.endsWith("Z") ? content.substring(0, content.length() - 1) + "+0000"
				: content.substring(0, content.length() - 3) + content.substring(content.length() - 2);
		Date date = null;
		try {
			date = ISO8601FORMAT.parse(content);
		} catch (ParseException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return date;
	}

}
