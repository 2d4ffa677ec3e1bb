package com.gallalio.zuoke.wencheka.tools.db.library.converters;

import java.sql.Date;

/**
 * Stores a java.sql.Date as epoch milliseconds in a BIGINT. Reading expects a Long.
 */
class DateConverter implements IColumnConverter {

    @Override
    public Long toSqlValue(Object datekv1) {
        Date date = (Date) datekv1;
        return date.getTime();
    }

    @Override
    public Date toJavaValue(Object datekv1) {
        Long time = (Long) datekv1;
        return new Date(time);
    }

    @Override
    public DBType getDBType() {
        return DBType.BIGINT;
    }
}
