// Stand-in for anjlab's (Android In-App Billing v3) PurchaseState: the state of a purchase record.
package com.anjlab.android.iab.v3;

public enum PurchaseState {
    PurchasedSuccessfully, Canceled, Refunded, SubscriptionExpired
}
