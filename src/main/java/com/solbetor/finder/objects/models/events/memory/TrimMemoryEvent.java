package com.solbetor.finder.objects.models.events.memory;

import android.content.Context;

/**
 * Posted when the system asks to trim memory; the context is the component that received the
 * request and the level is the one passed to onTrimMemory.
 */
public class TrimMemoryEvent {

    private final Context context;
    private final int trimLevel;

    public TrimMemoryEvent(Context context, int trimLevel) {
        this.context = context;
        this.trimLevel = trimLevel;
    }

    public Context getContext() {
        return context;
    }

    public int getTrimLevel() {
        return trimLevel;
    }
}
