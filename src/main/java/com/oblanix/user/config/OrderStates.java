/*
 * String constants for an order's finished state and for the user's receipt, cancel and review
 * actions.
 */
package com.oblanix.user.config;

public class OrderStates {
    public static final String STATE_OVER = "over";

    public static final String ACTION_RECEIPT = "user_receipt";
    public static final String ACTION_CANCEL = "user_cancel";
    public static final String ACTION_REVIEW = "user_review";
}
