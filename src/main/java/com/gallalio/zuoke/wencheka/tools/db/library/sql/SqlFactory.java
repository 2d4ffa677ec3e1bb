/*
 * Starts a new SELECT builder for one entity class's table.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.sql;

public class SqlFactory {

    public static Sql find(Class<?> entityType) {
        return new Sql(entityType);
    }
}
