/*
 * Attribute-less field marker kept at runtime, so reflection can only test whether a field carries
 * it.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Transient {
}
