package com.midenex.commlib.util;

import com.midenex.commlib.annotations.MappedObject;
import com.midenex.commlib.annotations.MappedProperty;
import com.midenex.commlib.coders.MapObject;

import java.lang.reflect.Field;

public class ClassLoaderUtil {

	private ClassLoaderUtil(){}

	
	/**
	 * The thread's context loader is tried first, so classes of a web application are found.
	 * Returns null when neither loader finds the class.
	 */
	public static Class<?> loadClass(String path){
		//Intentar cargar con el class loader del hilo
		Class<?> clazz = null;
		try {
			clazz = Thread.currentThread().getContextClassLoader().loadClass(path);
		} catch (ClassNotFoundException e) {
		}
		if (clazz!=null)
			return clazz;

		//Intentar con el class loader del sistema
		try {
			clazz = ClassLoader.getSystemClassLoader().loadClass(path);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		return clazz;
	}

	/**
	 * Loads a class that decoded data names, but only one whose instances the encoders write with
	 * their class name: a class with @MappedObject or @MappedProperty fields, or a MapObject.
	 */
	public static Class<?> loadMappedClass(String path){
		Class<?> clazz = loadClass(path);
		// A null result (class not found) passes through, so callers must check for it.
		if (clazz == null || isMapped(clazz))
			return clazz;
		throw new IllegalArgumentException("Not a mapped class: " + path);
	}

	public static boolean isMapped(Class<?> clazz){
		if (clazz.isAnnotationPresent(MappedObject.class) || MapObject.class.isAssignableFrom(clazz))
			return true;
		// Only fields declared on the class itself count; annotated fields in a superclass do not.
		for (Field field : clazz.getDeclaredFields())
			if (field.isAnnotationPresent(MappedProperty.class))
				return true;
		return false;
	}

}
