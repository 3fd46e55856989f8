/*
 * Read by ConsumableEventQueue: the BatchItem is serialised, POSTed to path and retried until
 * tries is used up. Fields are final, and nothing checks their values. A tries of 0 or below still
 * yields one attempt, and a null callback leaves outcomes unreported.
 */
package com.sylatia.commonlib.pinpoint;

import com.sylatia.commonlib.Callback;

/**
 * A BatchItem queued for the path it is POSTed to, with the number of tries it gets before it is
 * dropped and the callback told of the outcome (may be null).
 */
public class BatchItemContainer {

    private final BatchItem batchItem;
    private final String path;
    private final int tries;
    private final Callback callback;

    public BatchItemContainer(BatchItem batchItem, String path, int tries, Callback callback) {
        this.batchItem = batchItem;
        this.path = path;
        this.tries = tries;
        this.callback = callback;
    }

    public BatchItem getBatchItem() {
        return batchItem;
    }

    public String getPath() {
        return path;
    }

    public int getTries() {
        return tries;
    }

    public Callback getCallback() {
        return callback;
    }
}
