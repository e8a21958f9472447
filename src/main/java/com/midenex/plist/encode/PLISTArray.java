/*
 * Builds a plist array. Each added value is wrapped in its PLISTCodable encoder and kept in
 * insertion order. getString then writes every element's own fragment, in that order, between the
 * array tags.
 */
package com.midenex.plist.encode;

import com.midenex.plist.PLISTTags;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class PLISTArray implements PLISTCodable{
	private Vector<PLISTCodable> plistValues = null;
	public PLISTArray(){
		plistValues = new Vector<PLISTCodable>();
	}
	
	/**
	 * A null encoder is dropped rather than stored, so nothing is written for it. The typed
	 * overloads below always pass a new wrapper, so their values are never dropped here.
	 */
	public void addValue(PLISTCodable value){
		if (value!=null)
			plistValues.add(value);
	}
	
	public void addValue(String value){
		addValue(new PLISTString(value));
	}
	
	public void addValue(Number value){
		addValue(new PLISTNumber(value));
	}
	
	public void addValue(Date value){
		addValue(new PLISTDate(value));
	}
	
	public void addValue(Boolean value){
		addValue(new PLISTBoolean(value));
	}
	
	public void addValue(byte[] value){
		addValue(new PLISTData(value));
	}
	
	
	@Override
	public String getString() {
		StringBuilder sb = new StringBuilder(PLISTTags.ARRAY_BEGIN.getValue());
		Iterator<PLISTCodable> iValues = plistValues.iterator();
		PLISTCodable value;
		// The Vector keeps insertion order, so for example adding "a" and then 1 writes the string
		// element before the integer element.
		while (iValues.hasNext()){			
			value = iValues.next();
			sb.append(value.getString());
		}
		sb.append(PLISTTags.ARRAY_END.getValue());
		return sb.toString();
	}

}
