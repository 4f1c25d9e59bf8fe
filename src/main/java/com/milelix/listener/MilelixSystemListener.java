/*
 * Callbacks for system events: a logout, or error text.
 */
package com.milelix.listener;

public interface MilelixSystemListener {
    void onLogOut();

    void onError(String exception);
}
