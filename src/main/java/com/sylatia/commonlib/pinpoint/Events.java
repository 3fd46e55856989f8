/*
 * Wraps a single EventId, serialised as the events object.
 */
package com.sylatia.commonlib.pinpoint;

public class Events {

    private EventId eventId;

    public void setEventId(EventId eventId) {
        this.eventId = eventId;
    }
}
