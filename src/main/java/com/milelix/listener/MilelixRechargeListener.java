/*
 * A single callback that reports a recharge event as an integer action code.
 */
package com.milelix.listener;

/**
 *
 * Recharge listener
 */

public interface MilelixRechargeListener {

    void onRecharge(int action);
}
