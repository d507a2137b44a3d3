/*
 * Keeps an ordered list of values under one entry: setValue replaces the whole list with one
 * value, and the add methods append. getByName finds an entry in a map by case-insensitive key.
 */
package com.dalteria.ads.adapter;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class MultiValue {
    private final List values;

    public MultiValue() {
        this.values = new LinkedList();
    }


    public void setValue(Object value) {
        this.values.clear();
        this.values.add(value);
    }


    public void addValue(Object value) {
        this.values.add(value);
    }

    public void addValues(Collection values) {
        this.values.addAll(values);
    }


    /**
     * A primitive array such as int[] fails the cast with ClassCastException.
     */
    public void addValueArray(Object valueArray) {

        Object[] array = (Object[]) valueArray;
        for (int i = 0; i < array.length; i++) {
            this.values.add(array[i]);
        }
    }


    public List getValues() {
        return Collections.unmodifiableList(this.values);
    }


    /**
     * Returns the earliest value still held, or null when the list is empty.
     */
    public Object getValue() {
        return !this.values.isEmpty() ? this.values.get(0) : null;
    }

    /**
     * Scans keys linearly, so "Name" matches "name"; if several keys match, the map's iteration
     * order decides which wins.
     */
    public static MultiValue getByName(Map map, String name) {
        for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            if (key.equalsIgnoreCase(name)) {
                return (MultiValue) map.get(key);
            }
        }
        return null;
    }

}
