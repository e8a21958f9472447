package com.midenex.commlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * By default, whan serializing objects that have cycling references, the
 * mapper will throw an exception and the serialization will fail. If you know
 * that cyclings in the hieranchy are normal in your project, annotate all the
 * classes that allows cycling with @AllowedObjectTreeCycle. If the mapper find a
 * cycle and the class has no the @AllowedObjectTreeCycle annotation, it will
 * skip the value.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AllowedObjectTreeCycle {

}
