/*
 * Groups an Endpoint with its Events; Gson writes both under their field names.
 */
package com.sylatia.commonlib.pinpoint;

public class EndpointId {

    private Endpoint endpoint;
    private Events events;

    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public void setEvents(Events events) {
        this.events = events;
    }
}
