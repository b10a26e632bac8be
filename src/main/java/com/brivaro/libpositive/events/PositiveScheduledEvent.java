/*
 * Adds an action string and a trigger time to PositiveEvent's fields; all of them are serialized
 * together, so the whole event travels as one Intent extra.
 */
package com.brivaro.libpositive.events;

/**
 * A service event that the payment app schedules: the action to broadcast and when.
 */
public class PositiveScheduledEvent extends PositiveEvent {

    private final String action;
    private final long triggerTime;

    public PositiveScheduledEvent(EventType type, boolean request, String action, long triggerTime) {
        super(type, request);
        this.action = action;
        this.triggerTime = triggerTime;
    }

    public String getAction() {
        return action;
    }

    public long getTriggerTime() {
        return triggerTime;
    }
}
