/*
 * One usage event, filled through setters and read only by Gson when the BatchItem is serialised.
 * Its identity fields match the values CommonServiceBroker's subclasses provide. timestamp is a
 * String, as CommonNetworkBroker.getUTCTimestamp produces. The two booleans always appear in the
 * JSON, false when unset, while unset Strings and metrics are left out.
 */
package com.sylatia.commonlib.pinpoint;

public class EventId {

    private String userId;
    private String androidId;
    private String familyId;
    /**
     * The JSON key is sdkKey even though the setter is setSDKKey.
     */
    private String sdkKey;
    private String customEvent;
    private boolean inTrial;
    private String triggeringGame;
    private boolean hasActiveSubscription;
    private String eventType;
    private String clientSdkVersion;
    private String timestamp;
    private Metrics metrics;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setSDKKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void setCustomEvent(String customEvent) {
        this.customEvent = customEvent;
    }

    public void setInTrial(boolean inTrial) {
        this.inTrial = inTrial;
    }

    public void setTriggeringGame(String triggeringGame) {
        this.triggeringGame = triggeringGame;
    }

    public void setHasActiveSubscription(boolean hasActiveSubscription) {
        this.hasActiveSubscription = hasActiveSubscription;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setClientSdkVersion(String clientSdkVersion) {
        this.clientSdkVersion = clientSdkVersion;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setMetrics(Metrics metrics) {
        this.metrics = metrics;
    }
}
