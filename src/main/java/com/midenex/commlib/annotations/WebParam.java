/*
 * Runtime-retained annotation on method parameters with a mandatory name and a required flag that
 * defaults to false.
 */
package com.midenex.commlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface WebParam {
	String name();

	boolean required() default false;

}
