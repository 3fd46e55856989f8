/*
 * Carries duration, a long that Gson writes as a JSON number.
 */
package com.sylatia.commonlib.pinpoint;

public class Metrics {

    private long duration;

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
