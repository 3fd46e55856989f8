/*
 * No setter or constructor sets isActive, so it is false unless filled reflectively.
 */
package com.sylatia.sdk.model;

/**
 * Whether the back end has the game's project active.
 */
public class ProjectStatus {

    private boolean isActive;

    public boolean getIsActive() {
        return isActive;
    }
}
