/*
 * Passes doubles through unchanged and declares the column type REAL.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.converters;

class DoubleConverter extends BaseConverter {

    @Override
    public DBType getDBType() {
        return DBType.REAL;
    }
}
