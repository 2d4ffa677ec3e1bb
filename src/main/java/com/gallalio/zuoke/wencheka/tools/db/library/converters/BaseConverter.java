/*
 * Pass-through converter base: both directions return the value unchanged, so subclasses only
 * supply the column type.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.converters;

abstract class BaseConverter implements IColumnConverter {

    @Override
    public Object toSqlValue(Object value) {
        return value;
    }

    @Override
    public Object toJavaValue(Object value) {
        return value;
    }
}
