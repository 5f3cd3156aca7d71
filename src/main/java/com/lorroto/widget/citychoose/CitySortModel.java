package com.lorroto.widget.citychoose;

/** A city name and the letter it is listed under ("#" when its pinyin starts with no letter A-Z). */
public class CitySortModel {
    private String name;
    /**
     * Defaults to "#". It must stay non-empty, because SortAdapter reads its first character.
     */
    private String sortLetters = "#";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
