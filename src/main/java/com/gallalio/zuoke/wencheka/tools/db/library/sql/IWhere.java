/*
 * Chainable WHERE builder taking raw condition text, text plus an argument array, or column,
 * operator and value triples that can be joined with and or or.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.sql;

public interface IWhere {

    IWhere where(String conditionExpr);

    IWhere where(String conditionExpr, Object[] conditionExprArgs);

    IWhere where(String column, String op, Object value);

    IWhere and(String column, String op, Object value);

    IWhere expr(String column, String op, Object value);

    IWhere or(String column, String op, Object value);
}
