/*
 * Builds a plist dict from named values, using typed addValue overloads that wrap each value in
 * its encoder. getString writes every entry as a key element followed by the value's own fragment,
 * all between the dict tags. Entries live in a Hashtable, so the output order follows its
 * iteration order, not insertion order.
 */
package com.midenex.plist.encode;

import com.midenex.plist.PLISTTags;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class PLISTObject implements PLISTCodable{

	private Map<String,PLISTCodable> plistValues = null;
	
	public PLISTObject(){
		// Hashtable rejects null keys, so a null name makes put throw. Adding a name that already
		// exists replaces its earlier value.
		plistValues = new Hashtable<String,PLISTCodable>();
	}
	
	
	public void addNull(String name){
		plistValues.put(name, PLISTNull.getInstance());
	}
	/**
	 * A null encoder is stored as the shared PLISTNull, so the key still appears, followed by a
	 * null tag. PLISTArray instead drops null encoders.
	 */
	public void addValue(String name,PLISTCodable value){
		if (value!=null)
			plistValues.put(name, value);
		else{
			addNull(name);
		}
	}
	
	/**
	 * This wraps even null values, so a null String becomes a PLISTString, written as
	 * {@code <string>null</string>}, and not a PLISTNull.
	 */
	public void addValue(String name,String value){
		addValue(name,new PLISTString(value));
	}
	
	public void addValue(String name,Number value){
		addValue(name,new PLISTNumber(value));
	}
	
	public void addValue(String name,Date value){
		addValue(name,new PLISTDate(value));
	}
	
	public void addValue(String name,Boolean value){
		addValue(name,new PLISTBoolean(value));
	}
	
	public void addValue(String name,byte[] value){
		addValue(name,new PLISTData(value));
	}
	
	
	/**
	 * Encodes a dict key name, escaping &, < and > so the name cannot break the surrounding
	 * markup.
	 */
	private static class PLISTKey implements PLISTCodable{
		private String value;
		
		public PLISTKey(String value){
			this.value = value;
		}

		@Override
		public String getString() {
			StringBuilder sb = new StringBuilder(PLISTTags.KEY_BEGIN.getValue());
			sb.append(escapeXml(value));
			sb.append(PLISTTags.KEY_END.getValue());
			return sb.toString();
		}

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
	@Override
	public String getString() {
		StringBuilder sb = new StringBuilder(PLISTTags.DICT_BEGIN.getValue());
		Iterator<String> iValues = plistValues.keySet().iterator();
		String keyName;
		PLISTCodable key;
		PLISTCodable value;
		while (iValues.hasNext()){
			keyName = iValues.next();
			// A new key encoder is built for each entry. The looked-up value is never null here,
			// because null encoders were stored as PLISTNull and Hashtable cannot hold nulls.
			key = new PLISTKey(keyName);
			value = plistValues.get(keyName);
			sb.append(key.getString());
			sb.append(value.getString());
		}
		sb.append(PLISTTags.DICT_END.getValue());
		return sb.toString();
	}
}
