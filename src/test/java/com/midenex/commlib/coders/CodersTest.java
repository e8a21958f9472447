package com.midenex.commlib.coders;

import com.midenex.binary.encoder.BinaryObject;
import com.midenex.commlib.annotations.AllowedObjectTreeCycle;
import com.midenex.commlib.annotations.MappedObject;
import com.midenex.commlib.annotations.MappedProperty;
import com.midenex.commlib.annotations.Oneway;
import com.midenex.commlib.annotations.SkipMapping;
import com.midenex.commlib.coders.amf.AMFDecoder;
import com.midenex.commlib.coders.amf.AMFEncoder;
import com.midenex.commlib.coders.binary.BinaryDecoder;
import com.midenex.commlib.coders.binary.BinaryEncoder;
import com.midenex.commlib.coders.json.JSONDecoder;
import com.midenex.commlib.coders.json.JSONEncoder;
import com.midenex.commlib.coders.json.JSONPDecoder;
import com.midenex.commlib.coders.json.JSONPEncoder;
import com.midenex.commlib.coders.plist.PLISTDecoder;
import com.midenex.commlib.coders.plist.PLISTEncoder;
import com.midenex.commlib.coders.xml.XMLDecoder;
import com.midenex.commlib.coders.xml.XMLEncoder;
import com.midenex.commlib.test.Admin;
import com.midenex.commlib.test.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Test;

public class CodersTest {

	public enum Color { RED, GREEN }

	@MappedObject(recursive = true)
	public static class Point {
		public Long x;
		public Double y;
		public String name;
		public Boolean flag;
		public Date when;
		public List<Object> tags;
		public Point child;
	}

	public static class Base {
		@MappedProperty
		String inherited = "i";
		String hidden = "h";
	}

	@MappedObject
	public static class Plain extends Base {
		String own = "o";
		@SkipMapping
		String skipped = "s";
	}

	@MappedObject(recursive = true)
	public static class Recursive extends Base {
		String own = "o";
	}

	@Oneway
	@MappedObject
	public static class Stamp {
		@Oneway
		Date at = new Date(1700000000000L);
		Date plain = new Date(1700000000000L);
	}

	@MappedObject(recursive = true)
	public static class Node {
		String name = "n";
		Node next;
	}

	@AllowedObjectTreeCycle
	@MappedObject
	public static class Shared {
		String name = "s";
	}

	public static class Bare {
		String value;
	}

	@MappedObject
	public static class Fixed {
		String value;

		public Fixed(String value) {
			this.value = value;
		}
	}

	@MappedObject
	public static class Kinds {
		Color color;
		byte[] data;
		ArrayList<Object> names;
	}

	private static final Encoder[] ENCODERS = { new JSONEncoder(), new JSONPEncoder(), new XMLEncoder(), new PLISTEncoder(), new BinaryEncoder(), new AMFEncoder() };
	private static final Decoder[] DECODERS = { new JSONDecoder(), new JSONPDecoder(), new XMLDecoder(), new PLISTDecoder(), new BinaryDecoder(), new AMFDecoder() };

	private static JSONObject json(Object o) {
		return new JSONObject(new JSONEncoder().encode(o));
	}

	@Test
	public void everyFormatRebuildsNestedObjectsAsTheirClass() {
		Point p = new Point();
		p.x = 7L;
		p.y = 2.5;
		p.name = "top";
		p.flag = true;
		p.when = new Date(1700000000000L);
		p.tags = new ArrayList<Object>(Arrays.asList("a", "b"));
		p.child = new Point();
		p.child.name = "inner";
		for (int i = 0; i < ENCODERS.length; i++) {
			String format = ENCODERS[i].getClass().getSimpleName();
			Point back = (Point) DECODERS[i].decode(ENCODERS[i].encode(p));
			Assert.assertEquals(format, 7L, back.x.longValue());
			Assert.assertEquals(format, 2.5, back.y, 0);
			Assert.assertEquals(format, "top", back.name);
			Assert.assertEquals(format, true, back.flag);
			Assert.assertEquals(format, p.when, back.when);
			Assert.assertEquals(format, p.tags, back.tags);
			Assert.assertEquals(format, "inner", back.child.name);
			Assert.assertNull(format, back.child.child);
		}
	}

	@Test
	public void amfRoundTripsScalarsListsAndMaps() {
		Encoder encoder = new AMFEncoder();
		Decoder decoder = new AMFDecoder();
		Assert.assertEquals(42, ((Number) decoder.decode(encoder.encode(42L))).longValue());
		Assert.assertEquals(3432400000L, ((Number) decoder.decode(encoder.encode(3432400000L))).longValue());
		Assert.assertEquals(12.12, decoder.decode(encoder.encode(12.12)));
		Assert.assertEquals("asd", decoder.decode(encoder.encode("asd")));
		Assert.assertEquals(true, decoder.decode(encoder.encode(true)));
		Date date = new Date();
		Assert.assertEquals(date, decoder.decode(encoder.encode(date)));
		Assert.assertEquals(Arrays.asList("a", "b"), decoder.decode(encoder.encode(Arrays.asList("a", "b"))));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("k", "v");
		map.put("list", Arrays.asList("x"));
		Assert.assertEquals(map, decoder.decode(encoder.encode(map)));
	}

	@Test
	public void plistWritesBytesAsDataAndDatesAsDate() {
		Map<String, Object> map = new HashMap<String, Object>();
		byte[] bytes = new byte[100];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (i * 7);
		map.put("bytes", bytes);
		map.put("when", new Date(1700000000000L));
		String plist = new PLISTEncoder().encode(map);
		Assert.assertTrue(plist, plist.contains("<data>") && plist.contains("<date>"));
		Map<?, ?> back = (Map<?, ?>) new PLISTDecoder().decode(plist);
		Assert.assertArrayEquals(bytes, (byte[]) back.get("bytes"));
		Assert.assertEquals(new Date(1700000000000L), back.get("when"));
		Assert.assertEquals(new Date(1700000000000L), new PLISTDecoder().decode("<date>2023-11-14T22:13:20Z</date>"));
		map.clear();
		map.put("a&b", "x < y & z");
		Assert.assertEquals(map, new PLISTDecoder().decode(new PLISTEncoder().encode(map)));
	}

	@Test
	public void enumEncodesAsItsName() {
		for (Encoder encoder : ENCODERS)
			Assert.assertEquals("RED", encoder.encode(Color.RED));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("color", Color.GREEN);
		Assert.assertEquals("GREEN", json(map).get("color"));
	}

	@Test
	public void scalarTextDecodesAsLongDoubleBooleanOrString() {
		Decoder decoder = new JSONDecoder();
		Assert.assertEquals(3432400000L, decoder.decode("3432400000"));
		Assert.assertEquals(5.0, decoder.decode("5.0"));
		Assert.assertEquals(false, decoder.decode("FALSE"));
		Assert.assertEquals("abc", decoder.decode("abc"));
		Assert.assertEquals("", decoder.decode(" "));
	}

	@Test
	public void mappedObjectReadsOwnFieldsAndRecursiveWalksTheSuperclass() {
		JSONObject plain = json(new Plain());
		Assert.assertEquals("o", plain.get("own"));
		Assert.assertFalse(plain.has("inherited"));
		Assert.assertFalse(plain.has("skipped"));
		Assert.assertEquals(Plain.class.getName(), plain.get("objectType"));

		JSONObject recursive = json(new Recursive());
		Assert.assertEquals("o", recursive.get("own"));
		Assert.assertEquals("i", recursive.get("inherited"));
		Assert.assertFalse(recursive.has("hidden"));
	}

	@Test
	public void forcedRecursiveReadsTheWholeHierarchyAndMapObjectItsOwnMap() {
		User limonka = new User("l", "p");
		Admin admin = new Admin("root", Arrays.asList(new User("s", "p")), limonka);
		admin.setUsername("boss");
		JSONObject o = json(admin);
		Assert.assertEquals("root", o.get("adminProperty"));
		Assert.assertEquals("boss", o.get("username"));
		Assert.assertEquals("l", o.getJSONObject("limonka").get("username"));
		Assert.assertEquals("s", o.getJSONArray("subUsers").getJSONObject(0).get("username"));

		JSONObject user = json(limonka);
		Assert.assertEquals("p", user.get("password"));
		Assert.assertEquals(User.class.getName(), user.get("objectType"));
	}

	@Test
	public void onewayLeavesOutTheTypeAndWritesDatesAsMillis() {
		JSONObject o = json(new Stamp());
		Assert.assertFalse(o.has("objectType"));
		Assert.assertEquals(1700000000000L, o.getLong("at"));
		Assert.assertEquals(1700000000000L, o.getJSONObject("plain").getLong("timestamp"));
	}

	@Test
	public void anObjectMetBeforeIsLeftOutUnlessItsClassAllowsCycles() {
		Node node = new Node();
		node.next = node;
		Assert.assertTrue(json(node).isNull("next"));

		Node shared = new Node();
		Assert.assertEquals(1, ((List<?>) new JSONDecoder().decode(new JSONEncoder().encode(Arrays.asList(shared, shared)))).size());
		Shared allowed = new Shared();
		Assert.assertEquals(2, ((List<?>) new JSONDecoder().decode(new JSONEncoder().encode(Arrays.asList(allowed, allowed)))).size());
	}

	@Test
	public void jsonWritesBytesAsBase64AndReadsTypedFieldsBack() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("bytes", new byte[] { 1, 2, (byte) 0xFF });
		Assert.assertEquals("AQL/", json(map).get("bytes"));
		Kinds kinds = new Kinds();
		kinds.color = Color.GREEN;
		kinds.data = new byte[] { 1, 2, (byte) 0xFF };
		kinds.names = new ArrayList<Object>(Arrays.asList("a"));
		Kinds back = (Kinds) new JSONDecoder().decode(new JSONEncoder().encode(kinds));
		Assert.assertEquals(Color.GREEN, back.color);
		Assert.assertArrayEquals(kinds.data, back.data);
		Assert.assertEquals(kinds.names, back.names);
	}

	@Test
	public void decodersCreateOnlyMappedClassesAndFailWhenTheyCannot() {
		Map<String, Object> bare = new HashMap<String, Object>();
		bare.put("objectType", Bare.class.getName());
		bare.put("value", "x");
		for (int i = 0; i < ENCODERS.length; i++) {
			for (Object o : new Object[] { bare, new Fixed("x") }) {
				try {
					DECODERS[i].decode(ENCODERS[i].encode(o));
					Assert.fail(ENCODERS[i].getClass().getSimpleName() + " " + o);
				} catch (RuntimeException e) {
					// refused, or the class cannot be created
				}
			}
		}
	}

	@Test
	public void encodersTakeNullElementsOtherNumbersAndBytes() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("list", Arrays.asList(null, "a"));
		Assert.assertTrue(json(map).getJSONArray("list").isNull(0));
		Assert.assertEquals(Arrays.asList("a"), new PLISTDecoder().decode(new PLISTEncoder().encode(Arrays.asList(null, "a"))));
		Assert.assertEquals(5L, new BinaryDecoder().decode(new BinaryEncoder().encode(5)));
		BinaryObject object = new BinaryObject();
		object.addBytes("bytes", new byte[] { 1, 2, (byte) 0xFF });
		Assert.assertEquals(Collections.singletonMap("bytes", "AQL/"), new BinaryDecoder().decode(new String(object.getBytes(), StandardCharsets.ISO_8859_1)));
	}

	@Test
	public void errorPaths() {
		try {
			new JSONEncoder().encode(new Bare());
			Assert.fail();
		} catch (IllegalArgumentException e) {
			Assert.assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid object"));
		}
		try {
			new PLISTDecoder().decode("not plist");
			Assert.fail();
		} catch (RuntimeException e) {
			Assert.assertEquals("Wrong PLIST format!", e.getMessage());
		}
		try {
			new BinaryDecoder().decode("\u007f\u0001");
			Assert.fail();
		} catch (RuntimeException e) {
			// an unknown type byte stops the decoder
		}
		try {
			new XMLDecoder().decode("<other/>");
			Assert.fail();
		} catch (IllegalArgumentException e) {
			Assert.assertTrue(e.getMessage().startsWith("Invalid format"));
		}
		try {
			new JSONDecoder().decode("{broken");
			Assert.fail();
		} catch (IllegalArgumentException e) {
			Assert.assertTrue(e.getMessage().startsWith("Invalid format"));
		}
	}

}
