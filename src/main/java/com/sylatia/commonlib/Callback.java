/*
 * ConsumableEventQueue calls one of these after an item is sent or dropped.
 */
package com.sylatia.commonlib;

/**
 * Result of an SDK request: the parsed result, or a failure.
 */
public interface Callback {

    void success(Object result);

    void failure(String error);
}
