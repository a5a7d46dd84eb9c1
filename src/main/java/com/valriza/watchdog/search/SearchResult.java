package com.valriza.watchdog.search;

/**
 * Name and number of each phonebook search hit, by position. Slots never filled read as null.
 */
public class SearchResult {

    private String[] names;
    private String[] numbers;

    public SearchResult(int capacity) {
        names = new String[capacity];
        numbers = new String[capacity];
    }

    /**
     * Hits past the capacity are not kept.
     */
    void set(int index, String name, String number) {
        if (index < names.length) {
            names[index] = name;
            numbers[index] = number;
        }
    }

    public String getName(int index) {
        return names[index];
    }

    public String getNumber(int index) {
        return numbers[index];
    }
}
