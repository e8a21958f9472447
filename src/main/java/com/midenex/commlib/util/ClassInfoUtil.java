package com.midenex.commlib.util;

import com.midenex.commlib.annotations.SkipMapping;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ClassInfoUtil {

	private ClassInfoUtil() {
	}

	/**
	 * Hashtable locks each get and put, but the check-then-put in the getters is not atomic. Two
	 * threads may both build a class's fields, and the later put wins.
	 */
	private static final Map<Class, Field[]> cacheRecursiveClassFields = new Hashtable<Class, Field[]>();
	private static final Map<Class, Field[]> cacheClassFields = new Hashtable<Class, Field[]>();

	public static Field[] getClassFields(Class<?> clazz) {

		//Obtener fieds de cache
		Field[] fields = cacheClassFields.get(clazz);
		if (fields != null){
			// The cached array itself is returned and shared by all callers, so writing into it
			// changes later results.
			return fields;
		}

		//Se y no estan en cache se optienen normalmente
		fields = clazz.getDeclaredFields();
		
		//Se filtran los fields que tengan el nnotation
		List<Field> result = new ArrayList<Field>();
		for (Field field : fields) {
			if (!field.isAnnotationPresent(SkipMapping.class))
				result.add(field);
		}

		//Se obtienen
		fields = result.toArray(new Field[0]);

		//Se setea accesible
		for (Field field : fields) {
			// Done before caching so every cached Field can already read and write private
			// members.
			field.setAccessible(true);
		}

		//Y ya accesibles se colocan en cache
		cacheClassFields.put(clazz, fields);

		//Y se retornan
		return fields;
	}

	public static Field[] getRecursiveClassFields(Class<?> clazz) {

		//Primero se busca cacheado
		Field[] fields = cacheRecursiveClassFields.get(clazz);
		if (fields != null){
			return fields;
		}

		//Se setea el array
		fields = new Field[]{};
		
		//Pero si no se obtiene normalmente
		for (Class<?> superClass = clazz; superClass != null; superClass = superClass
				.getSuperclass()) {
			Field[] superFields = superClass.getDeclaredFields();
			fields = concatFields(fields, superFields);
		}

		//Se filtran los fields que tengan el nnotation
		List<Field> result = new ArrayList<Field>();
		for (Field field : fields) {
			// SkipMapping is honoured on inherited fields too.
			if (!field.isAnnotationPresent(SkipMapping.class))
				result.add(field);
		}

		//se obtiene
		fields = result.toArray(new Field[0]);

		//Se setea accesible
		for (Field field : fields) {
			field.setAccessible(true);
		}

		//Y ya accesibles se colocan en cache
		cacheRecursiveClassFields.put(clazz, fields);

		//Y se retornan
		return fields;
	}

	private static Field[] concatFields(Field[] first, Field[] second) {
		Field[] total = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, total, first.length, second.length);
		return total;
	}
	
}
