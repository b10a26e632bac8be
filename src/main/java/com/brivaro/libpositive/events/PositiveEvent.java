/*
 * An immutable pair of an event type and a request flag. Being Serializable lets Messages put it
 * into an Intent as a serializable extra, which the receiver reads back as this same class.
 */
package com.brivaro.libpositive.events;

import java.io.Serializable;

/**
 * A service event sent to the payment app as the ServiceEvent extra.
 */
public class PositiveEvent implements Serializable {

    public enum EventType { BATCH_UPLOAD, AUTO_REBOOT, AUTO_REC, AUTO_START, CLEAR_DATABASE }

    private final EventType type;
    private final boolean request;

    public PositiveEvent(EventType type, boolean request) {
        this.type = type;
        this.request = request;
    }

    public EventType getType() {
        return type;
    }

    public boolean isRequest() {
        return request;
    }
}
