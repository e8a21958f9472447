package com.midenex.commlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Result {
	/**
	 * The name of the variable that will be added to the resultset when the
	 * overwriteResults filter is used. If it is not set, the result will be
	 * <code>result:output</code>
	 */
	String key() default "result";

}
