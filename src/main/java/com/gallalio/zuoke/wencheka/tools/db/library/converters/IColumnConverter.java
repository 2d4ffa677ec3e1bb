/*
 * Contract pairing a column type with conversions between Java values and SQL values.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.converters;

public interface IColumnConverter {

    DBType getDBType();

    Object toSqlValue(Object value);

    Object toJavaValue(Object value);

}
