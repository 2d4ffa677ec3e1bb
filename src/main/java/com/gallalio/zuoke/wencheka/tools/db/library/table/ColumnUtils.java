/*
 * Reads the annotations that decide how an entity field is mapped: whether it is left out, whether
 * it is the id, and which column name it gets.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.table;

import com.gallalio.zuoke.wencheka.tools.db.library.annotations.Id;
import com.gallalio.zuoke.wencheka.tools.db.library.annotations.Transient;

import java.lang.reflect.Field;

public class ColumnUtils {

    public static boolean isTransient(Field field) {
        return field.isAnnotationPresent(Transient.class);
    }

    public static boolean isId(Field field) {
        return field.isAnnotationPresent(Id.class);
    }

    /**
     * The @Column name when given, otherwise the field name.
     */
    public static String getColumnName(Field field) {
        com.gallalio.zuoke.wencheka.tools.db.library.annotations.Column column =
                field.getAnnotation(com.gallalio.zuoke.wencheka.tools.db.library.annotations.Column.class);
        // An @Column with an empty column() also falls back, so a field named user with
        // @Column(column = "") maps to column user.
        return column != null && column.column().length() > 0 ? column.column() : field.getName();
    }
}
