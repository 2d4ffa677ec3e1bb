/*
 * Keeps byte arrays unchanged and declares the column type BLOB.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.converters;

class ByteArrayConverter extends BaseConverter {

    @Override
    public DBType getDBType() {
        return DBType.BLOB;
    }
}
