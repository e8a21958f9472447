/*
 * Turns any value into a String by dispatching on its runtime type to abstract per-type encode
 * methods that subclasses implement. Any other non-null object is first flattened into a map of
 * field names to values, read reflectively as the MappedObject, MappedProperty and Oneway
 * annotations direct, or taken from MapObject.serialize. While walking nested values, subclasses
 * call checkSerializedObject with a shared set of identity hashes, so an instance already seen in
 * the tree is left out unless AllowedObjectTreeCycle marks its class.
 */
package com.midenex.commlib.coders;

import com.midenex.commlib.annotations.AllowedObjectTreeCycle;
import com.midenex.commlib.annotations.MappedObject;
import com.midenex.commlib.annotations.MappedProperty;
import com.midenex.commlib.annotations.Oneway;
import com.midenex.commlib.util.ClassInfoUtil;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * Base para los codificadores
 */
public abstract class BaseEncoder implements Encoder {

	/**
	 * The order of the checks matters: Number through Enum must be tested before the Object test,
	 * which matches every non-null value, or they would be flattened to maps instead of getting
	 * their own encoder.
	 */
	@Override
	public String encode(Object o) {
		if (o instanceof List<?>) {
			// The root's identity goes into the visited set first, so a nested reference back to
			// the root is dropped rather than encoded again.
			return encode((List<Object>) o, generateUniqueSet(o));
		} else if (o instanceof Map<?, ?>) {
			return encode((Map<Object, Object>) o, generateUniqueSet(o));
		} else if (o instanceof Number) {
			return encode((Number) o);
		} else if (o instanceof Boolean) {
			return encode((Boolean) o);
		} else if (o instanceof String) {
			return encode((String) o);
		} else if (o instanceof Date) {
			return encode((Date) o);
		} else if (o instanceof Document) {
			return encode((Document) o);
		} else if (o instanceof Calendar) {
			return encode((Calendar) o);
		} else if (o instanceof Enum) {
		    return encode((Enum<?>) o);
		} else if (o instanceof Object) {
			return encode(generateObjectTypeObject(o), generateUniqueSet(o));
		} else if (o == null) {
			return encodeNull();
		} else {
			throw new IllegalArgumentException("Invalid object: " + o.getClass().getName());
		}
	}

	// Convierte cualquier objeto de usuario en un MAP para ser enviado a los encoders
	protected Map<Object, Object> generateObjectTypeObject(Object o) {
		Map<Object, Object> props = getProperties(o.getClass(), o, new HashMap<Object, Object>());
		// Agrego la clase si no tiene annotation oneway
		if ( !(o instanceof Map ) && o.getClass().getAnnotation(Oneway.class) == null) {
			// The fully qualified class name is what AMFEncoder.generateObject later reads to
			// rebuild an instance; a class marked Oneway gets no key and stays a plain map.
			props.put("objectType", o.getClass().getName());
		}
		return props;
	}

	// Recorre las variables recusrivamente (si son anotadas) para armar el MAP de datos
	private Map<Object, Object> getProperties(Class<?> clazz, Object o, Map<Object, Object> props) {
		if (clazz == null) {
			return props;
		} else if (clazz.equals(Object.class)) {
			return props;
		}
		// A Map is returned as is, replacing the accumulator, so its own entries become the
		// properties.
		if (o instanceof Map) {
			return (Map<Object, Object>) o;
		}

		MappedObject mappedObject = clazz.getAnnotation(MappedObject.class);
		if (mappedObject != null) {
			// Recursive plus forced reads the whole hierarchy's fields in one pass and stops,
			// without checking superclass annotations.
			if (mappedObject.recursive() && mappedObject.forced()) {
				Field fields[] = ClassInfoUtil.getRecursiveClassFields(clazz);

				for (Field f : fields) {
					try {
						// A Oneway Date is stored as milliseconds since the epoch, e.g. one second
						// after the epoch becomes 1000L.
						if (f.isAnnotationPresent(Oneway.class) && f.get(o) instanceof Date) {
							props.put(f.getName(), ((Date) f.get(o)).getTime());
						} else {
							props.put(f.getName(), f.get(o));
						}
					} catch (IllegalArgumentException e) {
						// An unreadable field is skipped after printing the trace, and the
						// remaining fields are still read.
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
				return getProperties(null, o, props);
			} else {
				// Only this class's fields are read before climbing to the superclass, which goes
				// through the same checks, so an unannotated superclass other than Object needs
				// MappedProperty fields or a MapObject instance, or an IllegalArgumentException is
				// thrown.
				if (mappedObject.recursive()) {
					Field fields[] = ClassInfoUtil.getClassFields(clazz);
					for (Field f : fields) {
						try {
							if (f.isAnnotationPresent(Oneway.class) && f.get(o) instanceof Date) {
								props.put(f.getName(), ((Date) f.get(o)).getTime());
							} else {
								props.put(f.getName(), f.get(o));
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
					return getProperties(clazz.getSuperclass(), o, props);
				}
				Field fields[] = ClassInfoUtil.getClassFields(clazz);
				for (Field f : fields) {
					try {
						if (f.isAnnotationPresent(Oneway.class) && f.get(o) instanceof Date) {
							props.put(f.getName(), ((Date) f.get(o)).getTime());
						} else {
							props.put(f.getName(), f.get(o));
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
				return getProperties(null, o, props);
			}
		} else {
			// Without MappedObject, only this class's fields carrying MappedProperty are read.
			boolean hasMappedProperty = false;

			Field fields[] = ClassInfoUtil.getClassFields(clazz);
			for (Field f : fields) {
				if (f.isAnnotationPresent(MappedProperty.class)) {
					try {
						hasMappedProperty = true;
						if (f.isAnnotationPresent(Oneway.class) && f.get(o) instanceof Date) {
							props.put(f.getName(), ((Date) f.get(o)).getTime());
						} else {
							props.put(f.getName(), f.get(o));
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
			if (hasMappedProperty) {
				return getProperties(null, o, props);
			} else {
				// With no mapped field, a MapObject supplies its entries through serialize; any
				// other object is rejected.
				if (o instanceof MapObject ) {
					Map<String, Object> mapObj = ((MapObject) o).serialize();
					props.putAll(mapObj);
					return getProperties(null, o, props);
				}
				throw new IllegalArgumentException("Invalid object: " + o.getClass().getName() + " with base: " + clazz.getName());
			}
		}
	}

	protected Set<Integer> generateUniqueSet(Object o) {
		Set<Integer> uniqueObjects = new HashSet<Integer>();
		uniqueObjects.add(getUniqueID(o));
		return uniqueObjects;
	}

	/**
	 * Returns true when o may be encoded: classes marked AllowedObjectTreeCycle always pass, and
	 * for a list only its first element's class is checked. Otherwise false means this instance
	 * was already in the set. o must be non-null.
	 */
	protected boolean checkSerializedObject(Object o, Set<Integer> uniqueObjects) {

		if (o instanceof List<?>) {
			if (((List<?>) o).size() > 0) {
				if (((List<?>) o).get(0) != null && ((List<?>) o).get(0).getClass().getAnnotation(AllowedObjectTreeCycle.class) != null) {
					return true;
				}
			}
		}

		if (o.getClass().getAnnotation(AllowedObjectTreeCycle.class) != null) {
			return true;
		}

		return uniqueObjects.add(getUniqueID(o));
	}

	private Integer getUniqueID(Object o) {
		// Identity hash, so two equal but distinct objects are both encoded while a repeated
		// instance is caught.
		return System.identityHashCode(o);
	}

	// ABSTRACT METHODS ---------------------------------------------------------------	
	public abstract String encode(Map<Object, Object> objects, Set<Integer> uniqueObjects);
	public abstract String encode(List<Object> objects, Set<Integer> uniqueObjects);
	public abstract String encode(Number number);
	public abstract String encode(Boolean bool);
	public abstract String encode(String value);
	public abstract String encode(Date date);
	public abstract String encode(Document document);
	public abstract String encode(Calendar calendar);
	public abstract String encode(Enum<?> enumValue);
	public abstract String encodeNull();
}
