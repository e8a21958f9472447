package com.midenex.commlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to intercept method calls while setting up the processing of a call. See
 * the annotation attributes.
 */

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface WebFilter {
	/**
	 * An empty name is the default.
	 */
	String name() default "";

	/**
	 * These are the method names that the filter applies to.
	 */
	String[] methodsNames() default {};

	/**
	 * If the filter has the field loadOnRequest to a different value than 0,
	 * the filter will be processed with or without the call. For example if a
	 * filter checks the CSRF token every call.
	 */
	int loadOnRequest() default 0;
}
