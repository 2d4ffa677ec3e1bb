/*
 * Holds the mapping of one entity class, as returned by TableFactory.getTable, and builds its
 * CREATE TABLE statement.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.table;

import java.util.Map;

/**
 * The table of one entity class: its name, columns (keyed by column name) and id column.
 */
public class Table {

    private final Class<?> entityType;
    private final String tableName;
    private final Map<String, Column> columnMap;
    private final Column id;
    /**
     * Only honoured when the id column's type is INTEGER; see Column.getDefinition.
     */
    private final boolean autoIncrement;

    public Table(Class<?> entityType, String tableName, Map<String, Column> columnMap, Column id, boolean autoIncrement) {
        this.entityType = entityType;
        this.tableName = tableName;
        this.columnMap = columnMap;
        this.id = id;
        this.autoIncrement = autoIncrement;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, Column> getColumnMap() {
        return columnMap;
    }

    public Column getId() {
        return id;
    }

    /**
     * The id column is found by reference identity, so only it gets PRIMARY KEY, and columns
     * appear in the map's iteration order, e.g. "CREATE TABLE IF NOT EXISTS t (id INTEGER PRIMARY
     * KEY, name TEXT)".
     */
    public String getCreateSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        String sep = "";
        for (Column column : columnMap.values()) {
            sb.append(sep).append(column.getDefinition(column == id, autoIncrement));
            sep = ", ";
        }
        return sb.append(')').toString();
    }
}
