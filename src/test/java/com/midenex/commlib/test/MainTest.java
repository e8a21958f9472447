/*
 * Round-trip tests for several Encoder/Decoder pairs held in shared static fields. Each test
 * encodes a value, decodes it, encodes the decoded value again and compares the two encodings.
 * Primitives and dates must match exactly; users, lists and maps need only equal length. mainTest
 * runs every test over the JSON, XML, PLIST and binary pairs, and passes true for binary so log
 * prints hex bytes. A separate main prints a JSON-encoded Date outside JUnit.
 */
package com.midenex.commlib.test;

import com.midenex.commlib.coders.Decoder;
import com.midenex.commlib.coders.Encoder;
import com.midenex.commlib.coders.amf.AMFDecoder;
import com.midenex.commlib.coders.amf.AMFEncoder;
import com.midenex.commlib.coders.binary.BinaryDecoder;
import com.midenex.commlib.coders.binary.BinaryEncoder;
import com.midenex.commlib.coders.json.JSONDecoder;
import com.midenex.commlib.coders.json.JSONEncoder;
import com.midenex.commlib.coders.plist.PLISTDecoder;
import com.midenex.commlib.coders.plist.PLISTEncoder;
import com.midenex.commlib.coders.xml.XMLDecoder;
import com.midenex.commlib.coders.xml.XMLEncoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class MainTest {
	
	static Encoder jsonEncoder = new JSONEncoder();
	static Decoder jsonDecoder = new JSONDecoder();
	
	static Encoder xmlEncoder = new XMLEncoder();
	static Decoder xmlDecoder = new XMLDecoder();
	
	static Encoder plistEncoder = new PLISTEncoder();
	static Decoder plistDecoder = new PLISTDecoder();
	
	static Encoder binaryEncoder = new BinaryEncoder();
	static Decoder binaryDecoder = new BinaryDecoder();
	
	static Encoder amfEncoder = new AMFEncoder();
	static Decoder amfDecoder = new AMFDecoder();
	
	/**
	 * Flat record of string fields. The constructor takes them in a different order from their
	 * declarations, so callers must follow the parameter list, not the field list.
	 */
	private static class Office{
		public String phone;
		public String city_name;
		public String city_name_en;
		public String name;
		public String name_en;
		public String office_code;
		public String et;
		public String post_code;
		public String time_priority;
		public String work_begin;
		public String work_end;
		public String work_begin_saturday;
		public String work_end_saturday;
		public String quarter_name;
		public String cargo;
		public String longitude;
		public String latitude;
		public String street_name;
		public String num;
		public String vh;
		public String bl;
		public String other;
		public String id;
		
		public Office(String phone,
		String city_name,
		String other,
		String vh,
		String post_code,
		String name_en,
		String time_priority,
		String street_name,
		String work_end,
		String quarter_name,
		String cargo,
		String id,
		String num,
		String office_code,
		String work_begin,
		String bl,
		String name,
		String city_name_en,
		String work_end_saturday,
		String longitude,
		String latitude,
		String et,
		String work_begin_saturday){
			this.phone = phone;
			this.city_name = city_name;
			this.city_name_en = city_name_en;
			this.name = name;
			this.name_en = name_en;
			this.office_code = office_code;
			this.et = et;
			this.post_code = post_code;
			this.time_priority = time_priority;
			this.work_begin = work_begin;
			this.work_end = work_end;
			this.work_begin_saturday = work_begin_saturday;
			this.work_end_saturday = work_end_saturday;
			this.quarter_name = quarter_name;
			this.cargo = cargo;
			this.longitude = longitude;
			this.latitude = latitude;
			this.street_name = street_name;
			// vh, bl and num get a fixed text prefix only when non-null; a null argument stays
			// null, and toString then treats it as absent.
			this.vh = vh;
			if(vh!=null)
				this.vh = "\u0420\u0406\u0421\u2026."+this.vh;
			this.bl = bl;
			if(bl!=null)
				this.bl = "\u0420\u00b1\u0420\u00bb."+this.bl;
			this.other = other;
			this.id = id;
			this.num = num;
			if(num!=null)
				this.num = "\u0432\u201e\u2013"+this.num;
		}
		
		/**
		 * Builds one line of semicolon-separated columns: city, fixed text, phone, then postcode,
		 * name and optional address parts joined by commas, then working hours, more fixed text,
		 * longitude and latitude.
		 */
		public String toString(){
			String r = city_name+";\u0420\u045f\u0420\u2019\u0420\u040e\u0420\u00a7\u0420\u045f\u0420\u040e;";
			r = r+this.phone+" ;";
			r = r+this.post_code+" ";
			r = r+this.name+", ";
			r = r+check(quarter_name);
			r = r+check(bl);
			// num is printed after bl when bl has a value, and again after street_name when that
			// has one; with neither present, num is left out.
			if(!checkIfNull(bl))
				r = r+check(num);
			r = r+check(vh);
			r = r+check(street_name);
			if(!checkIfNull(street_name))
				r = r+check(num);
			r = r+check(other);
			r = r+work_begin+"-"+work_end+" \u0420\u040e\u0421\u0409\u0420\u00b1\u0420\u0455\u0421\u201a\u0420\u00b0 "+work_begin_saturday+"-"+work_end_saturday+";";
			r = r+"\u0420\u0454\u0421\u0453\u0421\u0402\u0420\u0451\u0420\u00b5\u0421\u0402\u0421\u0403\u0420\u0454\u0420\u0451 \u0421\u0453\u0421\u0403\u0420\u00bb\u0421\u0453\u0420\u0456\u0420\u0451;";
			r = r+this.longitude+";";
			r = r+this.latitude;
			return r;
		}
		
		/**
		 * Returns the part followed by ", ", or an empty string when checkIfNull finds it absent;
		 * for example "Center" becomes "Center, ".
		 */
		private static String check(String r){
			if(checkIfNull(r))
				return "";
			return r+", ";
		}
		
		private static boolean checkIfNull(String r){
			// Absent means null, empty, or the text null. The null test must come first, since
			// r.equals would throw on a null r.
			return (r==null) ||  r.equals("null") || r.equals("");
		}
	}
	
	
	
	/**
	 * Standalone entry, not run by JUnit, that prints the JSON form of the current time.
	 */
	public static void main(String[] args) throws IOException, ClassNotFoundException {
		JSONEncoder jd = new JSONEncoder();
		String s = jd.encode(new java.util.Date());
		System.out.println(s);
	}
	
	/**
	 * Runs each test kind over the four format pairs. The first failed assertion ends the method,
	 * so later pairs and kinds go unchecked in that run.
	 */
	@Test
	public void mainTest(){
		testPrimitive(jsonEncoder,jsonDecoder,"JSON",false);
		testPrimitive(xmlEncoder,xmlDecoder,"XML",false);
		testPrimitive(plistEncoder,plistDecoder,"PLIST",false);
		testPrimitive(binaryEncoder,binaryDecoder,"BINARY",true);
		
		testObject(jsonEncoder,jsonDecoder,"JSON",false);
		testObject(xmlEncoder,xmlDecoder,"XML",false);
		testObject(plistEncoder,plistDecoder,"PLIST",false);
		testObject(binaryEncoder,binaryDecoder,"BINARY",true);
		

		testPrimitiveList(jsonEncoder,jsonDecoder,"JSON",false);
		testPrimitiveList(xmlEncoder,xmlDecoder,"XML",false);
		testPrimitiveList(plistEncoder,plistDecoder,"PLIST",false);
		testPrimitiveList(binaryEncoder,binaryDecoder,"BINARY",true);
		
		testObjectList(jsonEncoder,jsonDecoder,"JSON",false);
		testObjectList(xmlEncoder,xmlDecoder,"XML",false);
		testObjectList(plistEncoder,plistDecoder,"PLIST",false);
		testObjectList(binaryEncoder,binaryDecoder,"BINARY",true);
		
		testMap(jsonEncoder,jsonDecoder,"JSON",false);
		testMap(xmlEncoder,xmlDecoder,"XML",false);
		testMap(plistEncoder,plistDecoder,"PLIST",false);
		testMap(binaryEncoder,binaryDecoder,"BINARY",true);
	}

	private void testPrimitive(Encoder encoder,Decoder decoder,String type,boolean bytes) {
		System.out.println("TEST PRIMITIVE "+type);
		// 3432400000 exceeds the int maximum of 2147483647, so this checks a true 64-bit value.
		// The (long) cast unboxes through Long, so decode must return a Long; an Integer would
		// throw ClassCastException.
		long longNum = 3432400000l;
		String s = encoder.encode(longNum);
		log(s,bytes);
		longNum=(long)decoder.decode(s);
		String s1 = encoder.encode(longNum);
		log(s1,bytes);
		Assert.assertEquals(s, s1);
		
		longNum = -10;
		s = encoder.encode(longNum);
		log(s,bytes);
		longNum=(long)decoder.decode(s);
		s1 = encoder.encode(longNum);
		log(s1,bytes);
		Assert.assertEquals(s, s1);
		
		String text = "asd";
		s = encoder.encode(text);
		log(s,bytes);
		text = (String)decoder.decode(s);
		s1 = encoder.encode(text);
		log(s1,bytes);
		Assert.assertEquals(s, s1);
		
		boolean bool = true;
		s = encoder.encode(bool);
		log(s,bytes);
		bool = (boolean)decoder.decode(s);
		s1 = encoder.encode(bool);
		log(s1,bytes);
		Assert.assertEquals(s, s1);
		
		double num = 12.12;
		s = encoder.encode(num);
		log(s,bytes);
		num = (double)decoder.decode(s);
		s1 = encoder.encode(num);
		log(s1,bytes);
		
		// Uses the current time, so the assertion holds only if the format keeps enough precision
		// for the re-encoded date to match exactly.
		java.util.Date date = new java.util.Date();
		s = encoder.encode(date);
		log(s,bytes);
		date=(java.util.Date)decoder.decode(s);
		s1 = encoder.encode(date);
		log(s1,bytes);
		Assert.assertEquals(s, s1);
	}
	
	private void testObject(Encoder encoder,Decoder decoder,String type,boolean bytes){
		System.out.println("TEST OBJECT "+type);
		User tmp = new User();
		tmp.setAge(12l);
		tmp.setMoney(12.12);
		// A null field goes into the encoded user, so the round trip also covers null values.
		tmp.setNullObject(null);
		tmp.setPassword("asd");
		tmp.setUsername("dsa");
		
		String tmpS = encoder.encode(tmp);
		log(tmpS,bytes);
		User tmp1 = (User) decoder.decode(tmpS);
		String tmpS1 = encoder.encode(tmp1);
		log(tmpS1,bytes);
		// Only lengths are compared, so a re-encoding with fields in another order still passes,
		// while any change in content length fails.
		Assert.assertEquals(tmpS.length(), tmpS1.length());
	}
	
	private void testPrimitiveList(Encoder encoder,Decoder decoder,String type,boolean bytes){
		System.out.println("TEST PRIMITIVE LIST "+type);
		List<Long> tmp = new ArrayList<Long>();
		tmp.add(123l);
		tmp.add(124l);
		tmp.add(125l);
		
		String tmpS = encoder.encode(tmp);
		log(tmpS,bytes);
		// The raw List cast checks no elements; only the re-encoded length below has to match.
		List<Long> tmp1 = (List) decoder.decode(tmpS);
		String tmpS1 = encoder.encode(tmp1);
		log(tmpS1,bytes);
		Assert.assertEquals(tmpS.length(), tmpS1.length());
	}
	
	private void testObjectList(Encoder encoder,Decoder decoder,String type,boolean bytes){
		System.out.println("TEST OBJECT LIST "+type);
		// Double-brace initialization: an anonymous ArrayList subclass fills itself in an instance
		// initializer. It declares serialVersionUID because ArrayList is Serializable, and the
		// encoder receives this subclass as the runtime class.
		List<User> users = new ArrayList<User>(){
			private static final long serialVersionUID = 3865705153196162213L;

			{
				this.add(new User("u1","u1"));
				this.add(new User("u2","u2"));
				this.add(new User("u3","u3"));
			}
			
		};
		
		String tmpS = encoder.encode(users);
		log(tmpS,bytes);
		List<User> users1 = (List) decoder.decode(tmpS);
		String tmpS1 = encoder.encode(users1);
		log(tmpS1,bytes);
		Assert.assertEquals(tmpS.length(), tmpS1.length());
	}
	
	private void testMap(Encoder encoder,Decoder decoder,String type,boolean bytes){
		System.out.println("TEST MAP "+type);
		Map<String,Object> innerMap = new HashMap<String,Object>();
		innerMap.put("num1", "asd");
		innerMap.put("num2", 123);
		
		// The anonymous HashMap subclass can read innerMap only because that local is never
		// reassigned, which makes it effectively final.
		Map<String,Object> users = new HashMap<String,Object>(){
			private static final long serialVersionUID = -7728210558267513928L;

			{
				this.put("map", innerMap);
				this.put("ivan1", new User("u1","u1"));
				this.put("ivan2", new User("u2","u2"));
				this.put("ivan3", new User("u3","u3"));
			}
			
		};
		
		String tmpS = encoder.encode(users);
		log(tmpS,bytes);
		Map<String,Object> users1 = (Map<String,Object>) decoder.decode(tmpS);
		String tmpS1 = encoder.encode(users1);
		log(tmpS1,bytes);
		// HashMap order is not fixed, so comparing lengths rather than text lets the decoded map
		// re-encode its keys in another order.
		Assert.assertEquals(tmpS.length(), tmpS1.length());
	}
	
	/**
	 * Prints s as text or, when bytes is true, as space-separated two-digit uppercase hex of its
	 * bytes in the platform default charset.
	 */
	private static void log(String s,boolean bytes){
		if(bytes){
			byte[] bts = s.getBytes();
			for(byte b:bts)
		     	System.out.print(Integer.toHexString(0x100 | b & 0xff).substring(1).toUpperCase()+" ");
			System.out.println();
		} else
			System.out.println(s);
	}

}
