package com.gallalio.zuoke.wencheka.tools.db.library.converters;

/**
 * SQLite column types; the constant name is the type text used in CREATE TABLE.
 */
public enum DBType {
    INTEGER, BIGINT, REAL, TEXT, BLOB
}
