// Stand-in for anjlab's (Android In-App Billing v3) PurchaseInfo: a purchase record (JSON) with its signature.
package com.anjlab.android.iab.v3;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class PurchaseInfo {

    public final String responseData;
    public final String signature;
    public final PurchaseData purchaseData;

    public PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
        this.purchaseData = parseResponseData();
    }

    // The record as the store sends it; null when it is not valid JSON.
    PurchaseData parseResponseData() {
        try {
            JSONObject json = new JSONObject(responseData);
            PurchaseData data = new PurchaseData();
            data.orderId = json.optString("orderId");
            data.packageName = json.optString("packageName");
            data.productId = json.optString("productId");
            data.purchaseTime = new Date(json.optLong("purchaseTime", 0));
            data.purchaseState = PurchaseState.values()[json.optInt("purchaseState", 1)];
            data.purchaseToken = json.getString("purchaseToken");
            data.autoRenewing = json.optBoolean("autoRenewing");
            return data;
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }
}
