package com.midenex.plist.encode;

import com.midenex.plist.PLISTTags;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PLISTDate implements PLISTCodable {

	// one per PLISTDate, since SimpleDateFormat is not thread-safe
	private final SimpleDateFormat ISO8601FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ssZ");
	private Date date;

	public PLISTDate(Date date) {
		this.date = date;
	}

	@Override
	public String getString() {

		StringBuilder sb = new StringBuilder(PLISTTags.DATE_BEGIN.getValue());
		String result = ISO8601FORMAT.format(date);
		// turn the "+hhmm" zone offset into "+hh:mm"
		result = result.substring(0, result.length() - 2) + ":"
				+ result.substring(result.length() - 2);
		sb.append(result);
		sb.append(PLISTTags.DATE_END.getValue());

		return sb.toString();
	}
}
