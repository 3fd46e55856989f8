/*
 * Package-private fields, which FetchUserFromProvider fills from the provider's row.
 */
package com.sylatia.sdk.model;

/**
 * The user signed in to the companion app, and whether that user has access.
 */
public class User {

    String userId;
    String familyId;
    boolean access;
}
