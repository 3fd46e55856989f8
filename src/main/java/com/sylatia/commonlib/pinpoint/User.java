package com.sylatia.commonlib.pinpoint;

/**
 * The endpoint's user; the SDK sends it with no attributes.
 */
public class User {
}
