/*
 * Passes strings through unchanged and declares the column type TEXT.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.converters;

class StringConverter extends BaseConverter {

    @Override
    public DBType getDBType() {
        return DBType.TEXT;
    }
}
