package com.sylatia.commonlib;

/**
 * Result of an HTTP request sent by CommonNetworkBroker. Each call arrives on the main thread.
 */
public interface CallbackNetwork {

    /**
     * A 2xx answer; the result is the response body as a String.
     */
    void success(Object result);

    /**
     * Any status that none of the other methods covers.
     */
    void failure(int statusCode, String reasonPhrase);

    /**
     * The server could not be reached.
     */
    void networkFailure();

    /**
     * A 5xx answer.
     */
    void serverFailure();

    /**
     * A 401 or 403 answer.
     */
    void authFailure();
}
