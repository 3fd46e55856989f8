/*
 * Each constant's lowercase name selects its system property, so a new constant needs its own
 * "sylatia.server.<name>" property set.
 */
package com.sylatia.commonlib;

import java.util.Locale;

/**
 * The back-end servers the SDK can talk to.
 */
public enum Environment {
    PRODUCTION,
    DEVELOPMENT;

    /**
     * The server's base URL, from the system property "sylatia.server.production" or
     * "sylatia.server.development". Null when it is not set.
     */
    public String getBaseUrl() {
        return System.getProperty("sylatia.server." + name().toLowerCase(Locale.ROOT));
    }
}
