package com.solbetor.finder.objects.request;

import com.solbetor.finder.utils.JSONLoadable;

import java.util.Date;

/**
 * A legacy loader request that carries the time it was made. The time is renewed when the request
 * is sent again after a re-init.
 */
public abstract class StandardRequestObject implements JSONLoadable {

    protected String deviceTime = String.valueOf(new Date().getTime());

    public void resetTime() {
        deviceTime = String.valueOf(new Date().getTime());
    }
}
