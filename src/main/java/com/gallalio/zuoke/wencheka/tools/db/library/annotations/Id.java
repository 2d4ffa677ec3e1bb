/*
 * Runtime field annotation that marks a primary key field.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表主键注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {

    boolean autoIncrement() default true;

}
