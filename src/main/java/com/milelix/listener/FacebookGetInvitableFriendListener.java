/*
 * Callbacks for an invitable-friends query: the raw response text, error text, or cancellation.
 */
package com.milelix.listener;

public interface FacebookGetInvitableFriendListener {
    void onCompleted(String response);

    void onError(String error);

    void onCancel();
}
