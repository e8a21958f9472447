package com.midenex.commlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used only when the WebCommunication.readObject is used. If the object has a
 * variable with @Oneway annotation, the object will be serialized as a oneway
 * object
 */

@Target({ ElementType.TYPE, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Oneway {

}
