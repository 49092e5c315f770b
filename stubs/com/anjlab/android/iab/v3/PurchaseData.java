// Stand-in for anjlab's (Android In-App Billing v3) PurchaseData: the fields of one purchase record.
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseData {

    public String orderId;
    public String packageName;
    public String productId;
    public Date purchaseTime;
    public PurchaseState purchaseState;
    public String purchaseToken;
    public boolean autoRenewing;
}
