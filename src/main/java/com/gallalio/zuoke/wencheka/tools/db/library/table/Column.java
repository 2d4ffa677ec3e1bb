/*
 * Binds one reflected entity field to a table column. The converter chosen for the field's
 * declared type turns field values into SQL values for writes (getSqlValue), turns cursor cells
 * back into field values for reads (setValue), and gives the SQLite type used in the CREATE TABLE
 * definition (getDefinition). DBExecutor calls the first two for each row, and Table calls
 * getDefinition when it builds its create statement.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.table;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.gallalio.zuoke.wencheka.tools.db.library.annotations.Check;
import com.gallalio.zuoke.wencheka.tools.db.library.annotations.NotNull;
import com.gallalio.zuoke.wencheka.tools.db.library.annotations.Unique;
import com.gallalio.zuoke.wencheka.tools.db.library.converters.ColumnConverterFactory;
import com.gallalio.zuoke.wencheka.tools.db.library.converters.DBType;
import com.gallalio.zuoke.wencheka.tools.db.library.converters.IColumnConverter;

import java.lang.reflect.Field;

/**
 * One entity field mapped to one table column.
 */
public class Column {

    private final Field columnField;
    private final String columnName;
    private final IColumnConverter converter;

    public Column(Field field, String columnName) {
        this.columnField = field;
        this.columnName = columnName;
        // Looked up once from the field's declared type and shared by reads, writes and the column
        // definition.
        this.converter = ColumnConverterFactory.getConverter(field.getType());
    }

    public Field getColumnField() {
        return columnField;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * The field value for SQL; a null field stays null and skips the converter.
     */
    public Object getSqlValue(Object entity) {
        try {
            Object value = columnField.get(entity);
            return value == null ? null : converter.toSqlValue(value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the field from a non-NULL cursor cell, read as the column's type.
     */
    public void setValue(Object entity, Cursor cursor, int index) {
        Object value;
        // The cursor getter follows the converter's DB type: INTEGER reads an int, BIGINT a long,
        // REAL a double, BLOB bytes, and TEXT (the default branch) a string.
        switch (converter.getDBType()) {
            case INTEGER:
                value = cursor.getInt(index);
                break;
            case BIGINT:
                value = cursor.getLong(index);
                break;
            case REAL:
                value = cursor.getDouble(index);
                break;
            case BLOB:
                value = cursor.getBlob(index);
                break;
            default:
                value = cursor.getString(index);
        }
        try {
            // The converter turns the raw cursor value into the field's type before it is set.
            columnField.set(entity, converter.toJavaValue(value));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Column definition for CREATE TABLE, with the constraints from the field's annotations.
     */
    String getDefinition(boolean primaryKey, boolean autoIncrement) {
        // E.g. an INTEGER id column with autoIncrement becomes "id INTEGER PRIMARY KEY
        // AUTOINCREMENT".
        StringBuilder sb = new StringBuilder(columnName).append(' ').append(converter.getDBType().name());
        if (primaryKey) {
            sb.append(" PRIMARY KEY");
            // SQLite allows AUTOINCREMENT only on an INTEGER PRIMARY KEY, so other id types get
            // just PRIMARY KEY.
            if (autoIncrement && converter.getDBType() == DBType.INTEGER)
                sb.append(" AUTOINCREMENT");
        }
        if (columnField.isAnnotationPresent(NotNull.class))
            sb.append(" NOT NULL");
        if (columnField.isAnnotationPresent(Unique.class))
            sb.append(" UNIQUE");
        com.gallalio.zuoke.wencheka.tools.db.library.annotations.Column column =
                columnField.getAnnotation(com.gallalio.zuoke.wencheka.tools.db.library.annotations.Column.class);
        // The default is always escaped as a quoted string literal, e.g. defaultValue "0" becomes
        // DEFAULT '0'; an empty defaultValue adds no clause.
        if (column != null && column.defaultValue().length() > 0)
            sb.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(column.defaultValue()));
        Check check = columnField.getAnnotation(Check.class);
        // The check expression is placed in the SQL text as written.
        if (check != null)
            sb.append(" CHECK(").append(check.value()).append(')');
        return sb.toString();
    }
}
