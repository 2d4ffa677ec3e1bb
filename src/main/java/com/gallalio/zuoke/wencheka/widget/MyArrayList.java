package com.gallalio.zuoke.wencheka.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * An ArrayList whose add(list, item) appends a row only if an equal one is not there yet, so a
 * page that overlaps the previous one adds no duplicate rows.
 */
public class MyArrayList<E> extends ArrayList<E> {

    public boolean add(List<E> list, E item) {
        return !list.contains(item) && list.add(item);
    }
}
