/*
 * Holds a date as a Long of epoch milliseconds, converting to and from java.util.Date.
 */
package com.midenex.commlib.util;

import com.midenex.commlib.annotations.MappedObject;

import java.util.Date;

@MappedObject
public class EncoderDate {

	private Long timestamp;
	
	public EncoderDate(){
		this(new Date());
	}
	
	public EncoderDate(Date date){
		setDate(date);
	}
	
	public void setDate(Date date){
		timestamp = date.getTime();
	}
	
	public Date getDate(){
		// Builds a fresh Date on each call, so changing it leaves timestamp untouched.
		Date d = new Date();
		d.setTime(timestamp);
		return d;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
	
}
