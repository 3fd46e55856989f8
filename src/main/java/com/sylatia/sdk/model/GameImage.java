/*
 * One image string; the SDK example waits until getImage ends with ".png".
 */
package com.sylatia.sdk.model;

/**
 * An image of the game, shown in the subscription popup.
 */
public class GameImage {

    private final String image;

    public GameImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
