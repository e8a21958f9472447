package com.midenex.commlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to exclude method calls from being intercepted by filters.
 * 
 * @see WebFilter
 */

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface IgnoreFilter {
	/**
	 * Lists the names of filters that are not applied to the annotated method. An empty list names
	 * none.
	 */
	String[] methodsNames() default {};
}
