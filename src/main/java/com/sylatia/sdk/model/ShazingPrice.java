/*
 * price has no setter, so only reflective deserialisation can fill it.
 */
package com.sylatia.sdk.model;

/**
 * The subscription price the back end gives for the phone's country, ready to show.
 */
public class ShazingPrice {

    private String price;

    public String getPrice() {
        return price;
    }
}
