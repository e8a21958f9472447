package com.midenex.commlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MappedObject {

	/**
	 * When set to true, all the members of a class will be mapped to an object
	 * even when they haven't the @MappedProperty annotation.
	 * 
	 * Fields annotated with @SkipMapping will be ignored.
	 */
	boolean forced() default false;

	/**
	 * When set to true, if an object has variables that are array or objects
	 * they will be sent recursively to the client, else, they will be set to
	 * null
	 * 
	 * Fields annotated with @SkipMapping will be ignored.
	 */
	boolean recursive() default false;

}
