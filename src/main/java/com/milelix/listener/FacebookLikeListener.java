/*
 * Callbacks for a like action: a post id on success, cancellation, or error text.
 */
package com.milelix.listener;

public interface FacebookLikeListener {

    void onSuccess(String postId);

    void onCancel();

    void onError(String exception);
}
