/*
 * Lists the fixed markup tokens of the plist XML format, each holding its exact literal text.
 * getTag turns a token read from the document back into its constant by a linear search over tags,
 * and PLISTStream uses it to name and skip each control tag.
 */
package com.midenex.plist;

import java.util.ArrayList;
import java.util.List;

public enum PLISTTags {
	
	STRING_BEGIN("<string>"),
	STRING_END("</string>"),
	INTEGER_BEGIN("<integer>"),
	INTEGER_END("</integer>"),
	REAL_BEGIN("<real>"),
	REAL_END("</real>"),
	DATA_BEGIN("<data>"),
	DATA_END("</data>"),
	DATE_BEGIN("<date>"),
	DATE_END("</date>"),
	DICT_BEGIN("<dict>"),
	DICT_END("</dict>"),
	KEY_BEGIN("<key>"),
	KEY_END("</key>"),
	ARRAY_BEGIN("<array>"),
	ARRAY_END("</array>"),
	TRUE("<true/>"),
	FALSE("<false/>"),
	NULL("<null/>");
	
	private String value;
	
	PLISTTags(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return this.value;
	}
	
	public static List<PLISTTags> tags = new ArrayList<PLISTTags>() {{
		add(PLISTTags.STRING_BEGIN);
		add(PLISTTags.STRING_END);
		add(PLISTTags.INTEGER_BEGIN);
		add(PLISTTags.INTEGER_END);
		add(PLISTTags.REAL_BEGIN);
		add(PLISTTags.REAL_END);
		add(PLISTTags.DATA_BEGIN);
		add(PLISTTags.DATA_END);
		add(PLISTTags.DATE_BEGIN);
		add(PLISTTags.DATE_END);
		add(PLISTTags.DICT_BEGIN);
		add(PLISTTags.DICT_END);
		add(PLISTTags.KEY_BEGIN);
		add(PLISTTags.KEY_END);
		add(PLISTTags.ARRAY_BEGIN);
		add(PLISTTags.ARRAY_END);
		add(PLISTTags.TRUE);
		add(PLISTTags.FALSE);
		add(PLISTTags.NULL);
	}};
	
	/**
	 * Matches the whole text exactly, so "<true />" or "<dict attr>" does not match and throws;
	 * search cost grows with the 19 entries.
	 */
	public static PLISTTags getTag(String value) {
		for (PLISTTags tag:tags) {
			if (tag.getValue().equals(value)) {
				return tag;
			}
		}
		throw new RuntimeException("Wrong tag name: " + value);
	}

}
