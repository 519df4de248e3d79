package com.solbetor.finder.interfaces;

/**
 * Generic callback with a code and optional values.
 */
public interface Callback {

    void callback(int code, Object... values);
}
