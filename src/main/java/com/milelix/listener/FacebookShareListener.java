/*
 * Callbacks for a share action: a post id on success, cancellation, or error text.
 */
package com.milelix.listener;

public interface FacebookShareListener {

    void onSuccess(String postId);

    void onCancel();

    void onError(String exception);
}
