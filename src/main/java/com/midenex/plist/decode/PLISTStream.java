/*
 * Holds the trimmed document and a cursor that every decoder on it shares. readControlTag skips
 * white space and consumes the next tag, while readContentToTag takes the text up to a given
 * closing tag and moves past it. Calls must follow document order, since each one starts where the
 * previous ended.
 */
package com.midenex.plist.decode;

import com.midenex.plist.PLISTTags;

public class PLISTStream {
	
	private String text;
	private int currentIndex = 0;
	
	public PLISTStream(String text) {
		this.text = text.trim();
	}
	
	public PLISTTags readControlTag() {
		// Running off the end of the text while skipping throws StringIndexOutOfBoundsException.
		while (text.substring(currentIndex, currentIndex + 1).matches("\\s") ||
				text.substring(currentIndex, currentIndex + 1).equals("\t")) {
			currentIndex++;
		}
		if (!text.startsWith("<", currentIndex)) {
			System.out.println("<###>\n" + currentIndex + "\n</###>");
			throw new RuntimeException("Wrong PLIST format!");
		}
		String tagText = text.substring(currentIndex, text.indexOf(">", currentIndex) + 1).trim();
		PLISTTags tag = PLISTTags.getTag(tagText);
		// Advancing by the constant's length equals tagText's length, since getTag matched it
		// exactly.
		currentIndex += tag.getValue().length();
		return tag;
	}
	
	// the text of a string is kept as it is; around any other content, white space is skipped
	public String readContentToTag(PLISTTags tag) {
		while (tag != PLISTTags.STRING_END && (text.substring(currentIndex, currentIndex + 1).matches("\\s") ||
				text.substring(currentIndex, currentIndex + 1).equals("\t"))) {
			currentIndex++;
		}
		// Finds the first occurrence, so content cannot itself contain the closing tag's text.
		int tagIndex = text.indexOf(tag.getValue(), currentIndex);
		if (tagIndex < 0) {
			throw new RuntimeException("Wrong PLIST format!");
		}
		String content = text.substring(currentIndex, tagIndex);
		content = tag == PLISTTags.STRING_END ? content : content.trim();
		currentIndex = tagIndex + tag.getValue().length();
		return content;
	}

}
