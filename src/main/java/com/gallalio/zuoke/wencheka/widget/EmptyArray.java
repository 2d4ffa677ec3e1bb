/*
 * Holds one shared zero-length Object array; the private constructor blocks instantiation.
 */
package com.gallalio.zuoke.wencheka.widget;

final class EmptyArray {
    public static final Object[] OBJECT = new Object[0];
    private EmptyArray() {}
}
