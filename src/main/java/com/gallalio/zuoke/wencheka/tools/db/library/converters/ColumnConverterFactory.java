/*
 * Maps each supported Java field type to the converter that translates its values to and from
 * SQLite storage. The map is filled once in the static initializer and only read afterwards. A
 * primitive type and its wrapper share one converter instance, so int and Integer fields are
 * stored alike, though only the wrapper field can hold null.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.converters;

import java.util.HashMap;
import java.util.Map;

/**
 * Converter for each supported field type. Fields of other types are not columns.
 */
public class ColumnConverterFactory {

    private static final Map<Class<?>, IColumnConverter> converters = new HashMap<Class<?>, IColumnConverter>();

    static {
        IColumnConverter integer = new IntegerConverter();
        IColumnConverter lng = new LongConverter();
        IColumnConverter dbl = new DoubleConverter();
        IColumnConverter bool = new BooleanConverter();
        IColumnConverter byt = new ByteConverter();
        converters.put(String.class, new StringConverter());
        converters.put(int.class, integer);
        converters.put(Integer.class, integer);
        converters.put(long.class, lng);
        converters.put(Long.class, lng);
        converters.put(double.class, dbl);
        converters.put(Double.class, dbl);
        converters.put(boolean.class, bool);
        converters.put(Boolean.class, bool);
        converters.put(byte.class, byt);
        converters.put(Byte.class, byt);
        converters.put(byte[].class, new ByteArrayConverter());
        converters.put(java.sql.Date.class, new DateConverter());
    }

    /**
     * Exact class match, so a subclass, or java.util.Date rather than java.sql.Date, is not
     * supported.
     */
    public static boolean isSuport(Class<?> fieldType) {
        return converters.containsKey(fieldType);
    }

    /**
     * Returns null for any type isSuport rejects.
     */
    public static IColumnConverter getConverter(Class<?> fieldType) {
        return converters.get(fieldType);
    }
}
