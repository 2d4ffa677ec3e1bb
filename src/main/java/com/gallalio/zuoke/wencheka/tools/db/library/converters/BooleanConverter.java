package com.gallalio.zuoke.wencheka.tools.db.library.converters;

/**
 * Stores true as 1 and false as 0. On reading, only an Integer equal to 1 becomes true.
 */
class BooleanConverter implements IColumnConverter {

    @Override
    public Integer toSqlValue(Object datekv1) {
        return ((Boolean) datekv1) ? 1 : 0;
    }

    @Override
    public Boolean toJavaValue(Object datekv1) {
        return ((Integer) datekv1) == 1;
    }

    @Override
    public DBType getDBType() {
        return DBType.INTEGER;
    }
}
