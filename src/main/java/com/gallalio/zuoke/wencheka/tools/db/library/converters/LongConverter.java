/*
 * Passes longs through unchanged and declares the column type BIGINT.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.converters;

class LongConverter extends BaseConverter {

    @Override
    public DBType getDBType() {
        return DBType.BIGINT;
    }
}
