/*
 * Orders SortModel items by their sort-letter strings, compared lexicographically with
 * String.compareTo.
 */
package com.gallalio.zuoke.wencheka.ui.addAndEdit;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {
    @Override
    public int compare(SortModel o1, SortModel o2) {
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
