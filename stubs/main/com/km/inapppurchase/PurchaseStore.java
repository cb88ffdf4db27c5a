package com.km.inapppurchase;

import android.content.Context;

/**
 * Stand-in for the maker's purchase record. Nothing is bought through the billing stand-in, so the
 * paid flag stays false unless a test sets it with its own call; it lives only as long as the
 * process.
 */
public class PurchaseStore {
    private static volatile boolean purchased;

    public static boolean isPurchased(Context context) {
        return purchased;
    }

    public static void setPurchased(Context context, boolean value) {
        purchased = value;
    }
}
