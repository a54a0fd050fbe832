/*
 * Declares a single no-argument completion callback for implementers to receive.
 */
package com.elrozo.virtual.client.core;

public interface EMMInitCallback {
    void onCompelete();
}
