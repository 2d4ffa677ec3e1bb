/*
 * Builds and caches the table mapping for an entity class by reflecting over its fields. getTable
 * looks the class up in a static map; on a miss, createTable walks the class and then each
 * superclass up to Object, turning every supported, non-transient field into a Column keyed by its
 * column name. The first field with @Id becomes the key, and its autoIncrement flag goes into the
 * Table. The table name comes from the @Table annotation, or else from the canonical class name
 * with dots replaced by underscores.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.table;

import com.gallalio.zuoke.wencheka.tools.db.library.annotations.Id;
import com.gallalio.zuoke.wencheka.tools.db.library.converters.ColumnConverterFactory;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 根据实体类配置数据库表映射关系
 */
public class TableFactory {

    /**
     * Shared by all callers and only touched inside the synchronized getTable, so lookups and
     * inserts never interleave.
     */
    private static Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

    /**
     * Each class is built once and later calls return the same Table; if createTable throws,
     * nothing is cached and the next call tries again.
     */
    public static synchronized Table getTable(Class<?> entityType) {

        Table table = tables.get(entityType);

        if (table == null) {
            table = createTable(entityType);
            tables.put(entityType, table);
        }
        return table;
    }

    private static Table createTable(Class<?> entityType) {

        String tableName = getTableName(entityType);
        Column id = null;
        boolean autoIncrement = true;
        Map<String, Column> columnMap = new HashMap<String, Column>();

        Class<?> tempClass = entityType;
        // Subclass fields are visited before superclass fields, so when both map to the same
        // column name the subclass field keeps it.
        while (!Object.class.equals(tempClass)) {
            Field[] fields = tempClass.getDeclaredFields();
            for (Field field : fields) {
                // Transient fields and field types the converter factory does not support never
                // become columns.
                if (ColumnUtils.isTransient(field) ||
                        !ColumnConverterFactory.isSuport(field.getType())) {

                    continue;
                }
                String columnName = ColumnUtils.getColumnName(field);
                if (!columnMap.containsKey(columnName)) {
                    Column column = new Column(field, columnName);
                    // Only the first @Id field met becomes the key; a later @Id field is still
                    // added, but only as an ordinary column.
                    if (id == null && ColumnUtils.isId(field)) {
                        autoIncrement = column.getColumnField().getAnnotation(Id.class).autoIncrement();
                        id = column;
                    }
                    // Lets later reflective reads and writes reach private fields.
                    field.setAccessible(true);

                    columnMap.put(columnName, column);
                }
            }
            tempClass = tempClass.getSuperclass();
        }
        // An entity without any @Id field is rejected; the message tells the developer to annotate
        // a field with @Id.
        if (id == null) {
            throw new RuntimeException(entityType.getName()+"类中必须要有Id，用@id在类中的字段上注释，表示该字段为id字段");
        }
        return new Table(entityType, tableName, columnMap, id, autoIncrement);
    }

    public static String getTableName(Class<?> entityType) {
        com.gallalio.zuoke.wencheka.tools.db.library.annotations.Table table =
                entityType.getAnnotation(com.gallalio.zuoke.wencheka.tools.db.library.annotations.Table.class);
        // Example: class com.a.User without @Table maps to table com_a_User, and nested class
        // Outer.Inner in com.a maps to com_a_Outer_Inner.
        return table != null ? table.name() :
                entityType.getCanonicalName().replace('.', '_');
    }
}
