/*
 * Stores booleans in an INTEGER column: true becomes 1 and false 0, and on reading only the
 * Integer 1 counts as true.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.converters;

class BooleanConverter implements IColumnConverter {

    @Override
    public Integer toSqlValue(Object value) {
        return ((Boolean) value) ? 1 : 0;
    }

    @Override
    public Boolean toJavaValue(Object value) {
        return ((Integer) value) == 1;
    }

    @Override
    public DBType getDBType() {
        return DBType.INTEGER;
    }
}
