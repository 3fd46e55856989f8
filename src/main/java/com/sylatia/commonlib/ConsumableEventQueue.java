/*
 * Keeps no queue of its own: add hands the container straight to CommonNetworkBroker, whose single
 * worker thread gives the ordering. Every non-success outcome, 4xx and auth failures included, is
 * retried at once with one try fewer, so a container with tries 3 makes at most three POSTs. The
 * BatchItem is turned into JSON again on each try.
 */
package com.sylatia.commonlib;

import com.google.gson.Gson;
import com.sylatia.commonlib.pinpoint.BatchItemContainer;

/**
 * Event queue that is consumed as items are added: each container's BatchItem is POSTed as JSON
 * to the container's path, and sent again after a failure until its tries are spent.
 */
public class ConsumableEventQueue {

    private final Gson mGson = new Gson();

    /**
     * A container with 0 or fewer tries is still sent once, and its first failure is then final.
     */
    public void add(BatchItemContainer container) {
        send(container, container.getTries());
    }

    private void send(final BatchItemContainer container, final int triesLeft) {
        final Callback callback = container.getCallback();
        CommonNetworkBroker.getInstance().sendPost(container.getPath(), mGson.toJson(container.getBatchItem()),
                new CallbackNetwork() {
                    @Override
                    public void success(Object result) {
                        if (callback != null) {
                            callback.success(result);
                        }
                    }

                    @Override
                    public void failure(int statusCode, String reasonPhrase) {
                        retry(statusCode + " " + reasonPhrase);
                    }

                    @Override
                    public void networkFailure() {
                        retry("network failure");
                    }

                    @Override
                    public void serverFailure() {
                        retry("server failure");
                    }

                    @Override
                    public void authFailure() {
                        retry("auth failure");
                    }

                    // Drops the item once its last try has failed.
                    private void retry(String error) {
                        // Retries go out with no delay, queued from the main thread where this
                        // callback runs.
                        if (triesLeft > 1) {
                            send(container, triesLeft - 1);
                        } else if (callback != null) {
                            callback.failure(error);
                        }
                    }
                });
    }
}
