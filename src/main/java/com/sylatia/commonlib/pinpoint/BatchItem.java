/*
 * Outermost JSON object of an event; Gson writes its endpointId field.
 */
package com.sylatia.commonlib.pinpoint;

public class BatchItem {

    private EndpointId endpointId;

    public void setEndpointId(EndpointId endpointId) {
        this.endpointId = endpointId;
    }
}
