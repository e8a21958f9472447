package com.midenex.plist.decode;

import com.midenex.plist.PLISTTags;

public class PLISTStream {
	
	private String text;
	private int currentIndex = 0;
	
	public PLISTStream(String text) {
		this.text = text.trim();
	}
	
	public PLISTTags readControlTag() {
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
		currentIndex += tag.getValue().length();
		return tag;
	}
	
	public String readContentToTag(PLISTTags tag) {
		while (text.substring(currentIndex, currentIndex + 1).matches("\\s") ||
				text.substring(currentIndex, currentIndex + 1).equals("\t")) {
			currentIndex++;
		}
		int tagIndex = text.indexOf(tag.getValue(), currentIndex);
		if (tagIndex < 0) {
			throw new RuntimeException("Wrong PLIST format!");
		}
		String content = text.substring(currentIndex, tagIndex).trim();
		currentIndex = tagIndex + tag.getValue().length();
		return content;
	}

}
