/*
 * Title and image pair; the SDK example prints each and waits for the first title to be non-empty.
 */
package com.sylatia.sdk.model;

/**
 * A benefit icon of the subscription: its title and its image.
 */
public class ShazingBenefit {

    private final String title;
    private final String image;

    public ShazingBenefit(String title, String image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
