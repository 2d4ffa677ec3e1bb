/*
 * Stores a java.sql.Date as its epoch-millisecond long in a BIGINT column and rebuilds the Date
 * from that long on reading.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.converters;

import java.sql.Date;

class DateConverter implements IColumnConverter {

    @Override
    public Long toSqlValue(Object value) {
        Date date = (Date) value;
        return date.getTime();
    }

    @Override
    public Date toJavaValue(Object value) {
        // The stored value has to arrive as a Long; any other numeric type fails this cast.
        Long time = (Long) value;
        return new Date(time);
    }

    @Override
    public DBType getDBType() {
        return DBType.BIGINT;
    }
}
