/*
 * Passes integers through unchanged and declares the column type INTEGER.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.converters;

class IntegerConverter extends BaseConverter {

    @Override
    public DBType getDBType() {
        return DBType.INTEGER;
    }
}
