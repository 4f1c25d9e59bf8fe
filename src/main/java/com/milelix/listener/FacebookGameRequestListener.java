/*
 * Callbacks that report how a game request ended: success with its recipients, cancellation, or
 * error text.
 */
package com.milelix.listener;

import java.util.ArrayList;

public interface FacebookGameRequestListener {

    void onSuccess(String result, ArrayList<String> recipientsList);

    void onCancel();

    void onError(String exception);
}
