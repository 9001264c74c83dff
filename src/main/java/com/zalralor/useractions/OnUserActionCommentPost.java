/*
 * Callback told when a comment has been posted, given the item.
 */
package com.zalralor.useractions;

public interface OnUserActionCommentPost {
    void onCommentPostedSuccessfully(String item);
}
