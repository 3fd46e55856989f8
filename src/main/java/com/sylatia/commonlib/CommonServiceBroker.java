/*
 * Subclasses supply the identity, version and subscription values that match EventId's fields.
 * Each broker owns one mConsumableEventQueue, which POSTs every event the moment it is added.
 */
package com.sylatia.commonlib;

/**
 * Base of the SDK brokers: what the usage events are built from, and the queue that sends them.
 */
public abstract class CommonServiceBroker {

    protected final ConsumableEventQueue mConsumableEventQueue = new ConsumableEventQueue();

    public abstract String getAppVersion();

    public abstract String getTriggeringGame();

    public abstract String getSDKKey();

    public abstract String getUserId();

    public abstract String getAndroidId();

    public abstract String getFamilyId();

    public abstract boolean hasActiveSubscription();

    public abstract boolean isInTrial();
}
