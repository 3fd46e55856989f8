/*
 * Device description sent inside an Endpoint. There are only setters because Gson reads the fields
 * when the event is serialised, writing each under its field name and leaving null ones out.
 * Renaming a field changes the JSON key the server receives.
 */
package com.sylatia.commonlib.pinpoint;

public class Demographic {

    private String make;
    private String model;
    private String modelVersion;
    private String timezone;
    private String locale;
    private String appVersion;
    private String platform;
    private String platformVersion;

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }
}
