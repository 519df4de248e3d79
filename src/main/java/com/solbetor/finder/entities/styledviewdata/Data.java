package com.solbetor.finder.entities.styledviewdata;

import java.util.List;

/**
 * One configuration entry: {"Keys":[...],"Value":X}. Every key gets the same value;
 * ConfigurationsDataValueDeserializer decides X's class.
 */
public class Data {

    private List<String> keys;
    private Object value;

    public Data(List<String> keys, Object value) {
        this.keys = keys;
        this.value = value;
    }

    public List<String> getKeys() {
        return keys;
    }

    public Object getValue() {
        return value;
    }
}
