/*
 * Pairs the Demographic with a User; serialised as the endpoint's JSON object.
 */
package com.sylatia.commonlib.pinpoint;

public class Endpoint {

    private Demographic demographic;
    private User user;

    public void setDemographic(Demographic demographic) {
        this.demographic = demographic;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
