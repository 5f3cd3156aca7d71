/*
 * Orders cities by sort letter alone, so two cities with the same letter compare equal whatever
 * their names.
 */
package com.lorroto.widget.citychoose;

import java.util.Comparator;

/** Orders cities by their letter, with "#" after Z. */
public class PinyinComparator implements Comparator<CitySortModel> {
    @Override
    public int compare(CitySortModel o1, CitySortModel o2) {
        boolean other1 = o1.getSortLetters().equals("#");
        boolean other2 = o2.getSortLetters().equals("#");
        if (other1 || other2) {
            // Boolean.compare puts false first: "A" against "#" gives -1, and two "#" entries give
            // 0.
            return Boolean.compare(other1, other2);
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
