/*
 * Writes Java maps, lists and single values as XML text in the form that XMLDecoder reads. A map
 * becomes an object element with one child per key, and a list becomes an array element with one
 * item per entry. toObjectNode and toArrayNode recurse into each other, create all nodes from one
 * shared Document and pass the same uniqueObjects set to checkSerializedObject. documentToString
 * then serializes the root element as UTF-8.
 */
package com.midenex.commlib.coders.xml;

import com.midenex.commlib.coders.BaseEncoder;
import com.midenex.commlib.util.BundleProvider;
import com.midenex.commlib.util.EncoderDate;
import com.sun.org.apache.xerces.internal.dom.DocumentImpl;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLEncoder extends BaseEncoder {

	private Element toObjectNode(Map<Object, Object> objects, Set<Integer> uniqueObjects, Document document) {

		Element rootElement = document.createElement("object");

		if (objects != null) {

			Set<Object> s = objects.keySet();
			Iterator<Object> i = s.iterator();

			while (i.hasNext()) {

				Object k = i.next();

				Object value = objects.get(k);

				// Each key's toString is used directly as a tag name, so a key that is not a valid
				// XML name makes createElement throw a DOMException.
				String key = k.toString();

				Element em = document.createElement(key);

				if (value == null) {

					em.appendChild(document.createTextNode("")); // null for XML

				} else if (value instanceof String) {

					em.appendChild(document.createTextNode(value.toString()));

				} else if (value instanceof Number) {

					em.appendChild(document.createTextNode(value.toString()));

				} else if (value instanceof Boolean) {

					em.appendChild(document.createTextNode(value.toString()));

				} else if (value instanceof Date) {

					// Dates are wrapped in EncoderDate and written as a nested object via
					// generateObjectTypeObject; XMLDecoder turns that object back into a Date.
					em.appendChild(toObjectNode(generateObjectTypeObject(new EncoderDate((Date) value)), uniqueObjects,
							document));

				} else if (value instanceof List<?>) {

					// A list or object that checkSerializedObject rejects is written as empty
					// text, which XMLDecoder reads back as null.
					if (checkSerializedObject(value, uniqueObjects)) {

						List<Object> val = (List<Object>) value;

						em.appendChild(toArrayNode(val, uniqueObjects, document));
					} else
						em.appendChild(document.createTextNode(""));

				} else if (value instanceof Object) {

					if (checkSerializedObject(value, uniqueObjects)) {

						em.appendChild(toObjectNode(generateObjectTypeObject(value), uniqueObjects, document));
					} else
						em.appendChild(document.createTextNode(""));

				} else {

					throw new IllegalArgumentException("Cannot add " + value.getClass().getName() + " to the object");

				}

				rootElement.appendChild(em);
			}
		}

		return rootElement;
	}

	/**
	 * Null elements are kept as empty item elements, so list positions survive the round trip.
	 */
	private Element toArrayNode(List<Object> objects, Set<Integer> uniqueObjects, Document document) {

		Element rootElement = document.createElement("array");

		if (objects != null) {

			for (Object value : objects) {

				Element em = document.createElement("item");

				if (value == null) {

					em.appendChild(document.createTextNode("")); // null for XML

				} else if (value instanceof String) {

					em.appendChild(document.createTextNode(value.toString()));

				} else if (value instanceof Number) {

					em.appendChild(document.createTextNode(value.toString()));

				} else if (value instanceof Boolean) {

					em.appendChild(document.createTextNode(value.toString()));

				} else if (value instanceof Date) {

					em.appendChild(toObjectNode(generateObjectTypeObject(new EncoderDate((Date) value)), uniqueObjects,
							document));

				} else if (value instanceof List<?>) {

					if (checkSerializedObject(value, uniqueObjects)) {

						em.appendChild(toArrayNode((List<Object>) value, uniqueObjects, document));

					} else {

						em.appendChild(document.createTextNode(""));
					}

				} else if (value instanceof Object) {

					if (checkSerializedObject(value, uniqueObjects)) {

						em.appendChild(toObjectNode(generateObjectTypeObject(value), uniqueObjects, document));

					} else {

						em.appendChild(document.createTextNode(""));
					}

				} else {

					throw new IllegalArgumentException("Cannot add " + value.getClass().getName() + " to the object");
				}

				rootElement.appendChild(em);
			}

		}

		return rootElement;
	}

	@Override
	public String encode(Map<Object, Object> objects, Set<Integer> uniqueObjects) {

		// Each call builds a new Document, fills it with the root node and serializes it.
		Document document = new DocumentImpl();
		document.appendChild(toObjectNode(objects, uniqueObjects, document));

		return documentToString(document);
	}

	@Override
	public String encode(List<Object> objects, Set<Integer> uniqueObjects) {

		Document document = new DocumentImpl();
		document.appendChild(toArrayNode(objects, uniqueObjects, document));

		return documentToString(document);
	}

	private static String documentToString(Document document) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// The flag comes from the SERVLET_LOG_RESPONSE_FORMATTED context property and sets only
		// indentation in the output.
		boolean formated = BundleProvider
				.getContextPropertyBoolean(BundleProvider.ContextProperties.SERVLET_LOG_RESPONSE_FORMATTED);

		OutputFormat of = new OutputFormat("XML", "UTF-8", formated);
		XMLSerializer serializer = new XMLSerializer(baos, of);

		try {
			serializer.asDOMSerializer();
			serializer.serialize(document.getDocumentElement());
			return new String(baos.toByteArray(), "UTF8");
		} catch (IOException e) {
			// On IOException the trace is printed and an empty string is returned.
			e.printStackTrace();
		}

		return "";
	}

	@Override
	public String encode(Number number) {

		// Single scalars are returned as bare text, with no enclosing element.
		return number.toString();
	}

	@Override
	public String encode(Boolean bool) {

		return bool.toString();
	}

	@Override
	public String encode(String s) {

		return s;
	}

	@Override
	public String encodeNull() {

		// Null encodes as the same empty text used for null values inside elements.
		return "";
	}

	@Override
	public String encode(Date d) {

		// A lone Date is passed on as an EncoderDate wrapper rather than encoded directly.
		return encode(new EncoderDate(d));
	}

	@Override
	public String encode(Document d) {

		// The base-class helpers turn the Document into a map plus a unique set, which is then
		// encoded as an object element.
		return encode(generateObjectTypeObject(d), generateUniqueSet(d));

	}

	@Override
	public String encode(Calendar c) {
		// A Calendar is encoded as the Date it holds.
		return encode(c.getTime());
	}

	@Override
	public String encode(Enum<?> enums) {
		// An enum becomes its constant name as bare text.
		return enums.name();
	}
}
