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


    public void setValue(Object sv) {
        this.values.clear();
        this.values.add(sv);
    }


    public void addValue(Object sv) {
        this.values.add(sv);
    }

    public void addValues(Collection sv) {
        this.values.addAll(sv);
    }


    public void addValueArray(Object sv) {

        Object[] array = (Object[]) sv;
        for (int i = 0; i < array.length; i++) {
            this.values.add(array[i]);
        }
    }


    public List getValues() {
        return Collections.unmodifiableList(this.values);
    }


    public Object getValue() {
        return !this.values.isEmpty() ? this.values.get(0) : null;
    }

    public static MultiValue getByName(Map mv, String n) {
        for (Iterator iter = mv.keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            if (key.equalsIgnoreCase(n)) {
                return (MultiValue) mv.get(key);
            }
        }
        return null;
    }

}
