/*
 * Reads XML text back into Java values. decode parses the text into a DOM and walks a root named
 * array or object with getList or getObject. Text that is not XML falls back to
 * parseStringAsSimpleType. The walkers recurse into each other for nested content. An array holds
 * item elements. An object becomes a HashMap, or, when it has an objectType child, an instance of
 * the mapped class whose fields are set by reflection.
 */
package com.midenex.commlib.coders.xml;

import com.midenex.commlib.coders.BaseDecoder;
import com.midenex.commlib.util.ClassInfoUtil;
import com.midenex.commlib.util.ClassLoaderUtil;
import com.midenex.commlib.util.EncoderDate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLDecoder extends BaseDecoder {

	@Override
	public Object decode(String s) {

		Document doc = null;
		try {
			// getDocument throws SAXException for malformed XML and returns null on configuration
			// or I/O failure; both lead to the simple-type fallback, so input such as 42 is not an
			// error.
			doc = getDocument(s);
		} catch (SAXException ex) {
			doc = null;
		}
		
		//not valid XML - treat as a simple type
		if (doc == null) {
			
			return parseStringAsSimpleType(s);
		}

		// Only the document's first child is checked; a root named anything other than array or
		// object ends in an IllegalArgumentException.
		Node firstBorn = doc.getFirstChild();
		if (firstBorn.getNodeName().equals("array"))
			return getList((Element) firstBorn);
		else if (firstBorn.getNodeName().equals("object")) return getObject((Element) firstBorn);

		throw new IllegalArgumentException("Invalid format: " + s);
	}

	/**
	 * Each element child must be named item, and whitespace text between items is skipped by the
	 * node-type test. The first element inside an item decides how it is read: with none, its text
	 * is a simple value; object and array recurse; any other name adds nothing to the list.
	 */
	private static List getList(Element rootBorn) {

		if (rootBorn == null) return null;

		List list = new ArrayList();
		NodeList items = rootBorn.getChildNodes();
		for (int i = 0; i < items.getLength(); i++) {

			if (items.item(i).getNodeType() == Node.ELEMENT_NODE) {

				Element item = (Element) items.item(i);
				if (!item.getNodeName().equals("item")) {

					throw new IllegalArgumentException("Invalid array format: " + item.getNodeName());
				}
				Element sub = (Element) getNodeByType(item.getChildNodes(), Node.ELEMENT_NODE);
				if (sub == null) {

					list.add(parseStringAsSimpleType(item.getTextContent()));
				} else if (sub.getNodeName().equals("object")) {

					list.add(getObject(sub));
				} else if (sub.getNodeName().equals("array")) {

					list.add(getList(sub));
				}
			}
		}

		return list;
	}

	/**
	 * Used for an object with no objectType child. Each element child becomes an entry keyed by
	 * its tag name and is read with the same rules as a list item. A repeated tag name keeps only
	 * the last value.
	 */
	private static Map<String, Object> getMap(Element rootBorn) {

		if (rootBorn == null) return null;

		Map<String, Object> map = new HashMap<String, Object>();
		NodeList items = rootBorn.getChildNodes();
		for (int i = 0; i < items.getLength(); i++) {

			if (items.item(i).getNodeType() == Node.ELEMENT_NODE) {

				Element item = (Element) items.item(i);

				String key = item.getNodeName();

				Element sub = (Element) getNodeByType(item.getChildNodes(), Node.ELEMENT_NODE);
				if (sub == null) {

					map.put(key, parseStringAsSimpleType(item.getTextContent()));

				} else if (sub.getNodeName().equals("object")) {

					map.put(key, getObject(sub));
				} else if (sub.getNodeName().equals("array")) {

					map.put(key, getList(sub));
				}
			}
		}
		return map;
	}

	/**
	 * Element children are indexed by tag name, so the last one wins on a repeat. The text of
	 * objectType is passed to ClassLoaderUtil.loadMappedClass, and the class is built with its
	 * public no-argument constructor.
	 */
	@SuppressWarnings("unchecked")
	private static Object getObject(Element rootBorn) {

		if (rootBorn == null) return null;

		NodeList properties = rootBorn.getChildNodes();

		Map<String, Element> mapProperties = new HashMap<>();

		for (int i = 0; i < properties.getLength(); i++) {

			Node element = properties.item(i);
			if (element.getNodeType() == Node.ELEMENT_NODE) {

				mapProperties.put(element.getNodeName(), (Element) element);
			}
		}

		// without an objectType element the properties are returned as a map
		Element eObjectType = mapProperties.get("objectType");

		if (eObjectType == null) {
			return getMap(rootBorn);
		}

		String objectType = eObjectType.getTextContent();

		Class clazz = ClassLoaderUtil.loadMappedClass(objectType);

		Object instance = null;

		try {
			Constructor constructor = clazz.getConstructor();

			if (constructor == null) {

				throw new RuntimeException("Class " + clazz.toString() + " must have an empty constructor");
			}

			instance = constructor.newInstance();

			// Only fields with a matching child element are assigned; all others keep the values
			// the constructor gave them.
			Field fields[] = ClassInfoUtil.getRecursiveClassFields(clazz);

			for (Field field : fields) {

				String variableName = field.getName();

				Element element = mapProperties.get(variableName);

				if (element != null) {

					Class variableClass = field.getType();

					// NULL
					if (element.getTextContent().equals("")) {

						field.set(instance, null);
					}
					// Types
					else if (variableClass == Integer.class || variableClass == Integer.TYPE) {

						// Malformed text makes parseInt throw NumberFormatException, an
						// IllegalArgumentException, which the catch below wraps in a
						// RuntimeException.
						field.set(instance, Integer.parseInt(element.getTextContent()));
					} else if (variableClass == Long.class || variableClass == Long.TYPE) {

						field.set(instance, Long.parseLong(element.getTextContent()));
					} else if (variableClass == Double.class || variableClass == Double.TYPE) {

						field.set(instance, Double.parseDouble(element.getTextContent()));
					} else if (variableClass == String.class) {

						field.set(instance, element.getTextContent());
					} else if (variableClass == Boolean.class || variableClass == Boolean.TYPE) {

						// parseBoolean gives true only for "true" in any letter case; any other
						// text becomes false.
						field.set(instance, Boolean.parseBoolean(element.getTextContent()));
					}
					// List or Object
					else {

						// Only a field declared exactly as List reads a nested array. Any other
						// type is read as a nested object from its first child element. For
						// example, a Date field holding an EncoderDate object comes back as a Date
						// through the check at the end.
						if (variableClass == List.class) {

							Element eList = (Element) getNodeByType(element.getChildNodes(), Node.ELEMENT_NODE);
							field.set(instance, getList(eList));

						} else {

							Element eObject = (Element) getNodeByType(element.getChildNodes(), Node.ELEMENT_NODE);
							field.set(instance, getObject(eObject));
						}
					}
				}
			}

		} catch (SecurityException e) {

			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {

			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {

			throw new RuntimeException(e);
		} catch (InstantiationException e) {

			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {

			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {

			throw new RuntimeException(e);
		}

		// The class comparison is exact, so only EncoderDate itself is unwrapped, reversing the
		// wrapping that XMLEncoder applies to dates.
		if (instance.getClass() == EncoderDate.class) {

			return ((EncoderDate) instance).getDate();
		}

		return instance;
	}

	/**
	 * Returns the first child of the given node type, or null when there is none.
	 */
	private static Node getNodeByType(NodeList nodes, short type) {

		for (int i = 0; i < nodes.getLength(); i++) {

			if (nodes.item(i).getNodeType() == type) {

				return nodes.item(i);

			}
		}
		return null;
	}

	private static Document getDocument(String data) throws SAXException {

		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations to prevent external entity expansion
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream is = new ByteArrayInputStream(data.getBytes("UTF8"));
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();
			return doc;

		} catch (ParserConfigurationException e) {

			// Configuration and I/O errors are printed and yield null, which decode treats like
			// non-XML input.
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return null;
	}
}
