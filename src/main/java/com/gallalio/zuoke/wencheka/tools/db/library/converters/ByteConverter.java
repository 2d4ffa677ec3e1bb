/*
 * Widens a byte to an int for an INTEGER column and narrows any stored Number with byteValue, so a
 * stored 300 reads back as 44.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.converters;

class ByteConverter extends BaseConverter {

    @Override
    public Integer toSqlValue(Object value) {
        return ((Number) value).intValue();
    }

    @Override
    public Byte toJavaValue(Object value) {
        return ((Number) value).byteValue();
    }

    @Override
    public DBType getDBType() {
        return DBType.INTEGER;
    }
}
