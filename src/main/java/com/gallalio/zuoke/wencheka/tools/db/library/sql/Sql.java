/*
 * Builds the text and bind arguments of a SELECT through chained calls; each method mutates and
 * returns the same instance. Comparison values are collected in bindValues in call order and
 * appear as ? placeholders, so getSqlText and getBindValues must be used together, as
 * DBExecutor.executeQuery does. Clauses are always emitted in SQL order, whatever order the
 * builder methods were called in.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.sql;

import com.gallalio.zuoke.wencheka.tools.db.library.sql.function.IFunction;
import com.gallalio.zuoke.wencheka.tools.db.library.table.TableFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A SELECT on one entity's table. Values go into the bind list, never into the text.
 */
public class Sql implements ISql, IWhere, IFind, ISelect {

    private final Class<?> entityType;
    private String columns = "*";
    /**
     * Each condition is appended with a leading space, which is why getSqlText adds " WHERE" with
     * no trailing space.
     */
    private final StringBuilder where = new StringBuilder();
    private final List<Object> bindValues = new ArrayList<Object>();
    private String groupBy;
    private String orderBy;
    /**
     * -1 means not set for both limit and offset.
     */
    private int limit = -1;
    private int offset = -1;

    public Sql(Class<?> entityType) {
        this.entityType = entityType;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * A connective is written only when a condition already exists, so the first condition never
     * gets one, and a null connective never adds one.
     */
    private Sql condition(String connective, String text) {
        if (where.length() > 0 && connective != null)
            where.append(' ').append(connective);
        where.append(' ').append(text);
        return this;
    }

    /**
     * The value is added before the text, keeping bindValues in the same order as the ?
     * placeholders.
     */
    private Sql condition(String connective, String column, String op, Object value) {
        bindValues.add(value);
        return condition(connective, column + " " + op + " ?");
    }

    @Override
    public Sql where(String conditionExpr) {
        return condition("AND", conditionExpr);
    }

    @Override
    public Sql where(String conditionExpr, Object[] conditionExprArgs) {
        // The array's values are appended in order and must match the ? placeholders inside
        // conditionExpr one for one.
        bindValues.addAll(Arrays.asList(conditionExprArgs));
        return condition("AND", conditionExpr);
    }

    @Override
    public Sql where(String column, String op, Object value) {
        return condition("AND", column, op, value);
    }

    @Override
    public Sql and(String column, String op, Object value) {
        return condition("AND", column, op, value);
    }

    /**
     * No AND or OR is added even after earlier conditions: where("a", "=", 1).expr("b", "=", 2)
     * yields " a = ? b = ?".
     */
    @Override
    public Sql expr(String column, String op, Object value) {
        return condition(null, column, op, value);
    }

    @Override
    public Sql or(String column, String op, Object value) {
        return condition("OR", column, op, value);
    }

    @Override
    public Sql limit(int limit) {
        this.limit = limit;
        return this;
    }

    @Override
    public Sql offset(int offset) {
        this.offset = offset;
        return this;
    }

    @Override
    public Sql groupBy(String groupByColumn) {
        this.groupBy = groupByColumn;
        return this;
    }

    @Override
    public Sql orderBy(String orderByColumn, boolean desc) {
        // Replaces any earlier ordering; only one ORDER BY term is kept.
        this.orderBy = desc ? orderByColumn + " DESC" : orderByColumn;
        return this;
    }

    /**
     * Replaces the default "*" or any earlier selection.
     */
    @Override
    public Sql select(String... columns) {
        StringBuilder sb = new StringBuilder();
        for (String column : columns)
            sb.append(sb.length() > 0 ? ", " : "").append(column);
        this.columns = sb.toString();
        return this;
    }

    @Override
    public Sql select(IFunction... columns) {
        StringBuilder sb = new StringBuilder();
        for (IFunction column : columns)
            sb.append(sb.length() > 0 ? ", " : "").append(column.getSqlText());
        this.columns = sb.toString();
        return this;
    }

    /**
     * E.g. where("age", ">", 18).or("name", "=", "x").orderBy("age", true).limit(10) gives "SELECT
     * * FROM <table> WHERE age > ? OR name = ? ORDER BY age DESC LIMIT 10" with binds [18, "x"].
     */
    @Override
    public String getSqlText() {
        StringBuilder sb = new StringBuilder("SELECT ").append(columns)
                .append(" FROM ").append(TableFactory.getTableName(entityType));
        if (where.length() > 0)
            sb.append(" WHERE").append(where);
        if (groupBy != null)
            sb.append(" GROUP BY ").append(groupBy);
        if (orderBy != null)
            sb.append(" ORDER BY ").append(orderBy);
        // With only an offset set this writes "LIMIT -1 OFFSET n"; SQLite treats a negative limit
        // as no limit.
        if (limit >= 0 || offset >= 0)
            sb.append(" LIMIT ").append(limit);
        if (offset >= 0)
            sb.append(" OFFSET ").append(offset);
        return sb.toString();
    }

    @Override
    public List<Object> getBindValues() {
        // Returns the live list, so changes through it alter the arguments bound for this query.
        return bindValues;
    }
}
