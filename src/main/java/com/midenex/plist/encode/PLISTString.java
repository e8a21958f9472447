/*
 * Writes text as a plist string element, escaping &, < and > before the text is placed between the
 * string tags.
 */
package com.midenex.plist.encode;

import com.midenex.plist.PLISTTags;

public class PLISTString implements PLISTCodable {

	String value;
	
	public PLISTString(String value){
		this.value = value;
	}
	
	@Override
	public String getString() {
		StringBuilder sb = new StringBuilder(PLISTTags.STRING_BEGIN.getValue());
		sb.append(escapeXml(this.value));
		sb.append(PLISTTags.STRING_END.getValue());
		return sb.toString();
	}

	/**
	 * Each listed character is expanded to its entity, so "a<b" becomes "a&lt;b". The builder
	 * starts at the input length and grows as entities add characters.
	 */
	private static String escapeXml(String text) {
		if (text == null)
			return null;
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

}
