/*
 * Chainable query modifiers: each call returns IFind, so limit, offset, grouping and ordering can
 * be strung together.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.sql;

public interface IFind {

    IFind limit(int limit);

    IFind offset(int offset);

    IFind groupBy(String groupByColumn);

    IFind orderBy(String orderByColumn, boolean desc);
}
