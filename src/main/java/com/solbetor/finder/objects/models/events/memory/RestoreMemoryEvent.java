package com.solbetor.finder.objects.models.events.memory;

/**
 * Posted when a memory-heavy screen closes, so the home screen can rebuild its large images.
 */
public class RestoreMemoryEvent {
}
