package com.gallalio.zuoke.wencheka.tools.db.library.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 映射到表的字段，可以使用此注解指定字段名称和默认值
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /**
     * 数据库表列名
     */
    String column() default "";

    /**
     * 默认值
     */
    String defaultValue() default "";
}
