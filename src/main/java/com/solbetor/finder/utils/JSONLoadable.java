package com.solbetor.finder.utils;

/**
 * A request for the JSON loaders: the body to post and whether it may be sent.
 */
public interface JSONLoadable {

    String getPostString();

    boolean isValid();
}
