/*
 * A SQL fragment that renders its own text, accepted by ISelect as a selected column.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.sql.function;

public interface IFunction {
    String getSqlText();
}
