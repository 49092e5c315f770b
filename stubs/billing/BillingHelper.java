// Stand-in for the billing wrapper (anjlab's BillingProcessor): answers unpaid, never reports a purchase by itself.
package billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.PurchaseState;

public class BillingHelper {

    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface BillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final Context context;
    private BillingHandler handler;
    private boolean initialized;

    /**
     * licenseKey and merchantId are ignored, so a signature is only checked for presence, never
     * verified against the key as anjlab's BillingProcessor does.
     */
    public BillingHelper(Context context, String licenseKey, String merchantId, BillingHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Always true in this stub; the library checks whether the device can bind the Play billing
     * service.
     */
    public static boolean isServiceAvailable(Context context) {
        return true;
    }

    public void initialize() {
        initialized = true;
        if (handler != null) handler.onBillingInitialized();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isSubscriptionSupported() {
        return true;
    }

    // No store is behind this stand-in: a purchase never starts and the handler hears an error.
    public boolean subscribe(Activity activity, String productId) {
        if (handler != null) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    new IllegalStateException("Billing unavailable"));
        }
        return false;
    }

    // A record is valid when it is complete, purchased, signed and for this app.
    public boolean isValidPurchaseInfo(PurchaseInfo purchaseInfo) {
        if (purchaseInfo == null || purchaseInfo.purchaseData == null) return false;
        PurchaseData data = purchaseInfo.purchaseData;
        return !TextUtils.isEmpty(purchaseInfo.signature)
                && !TextUtils.isEmpty(data.orderId)
                && !TextUtils.isEmpty(data.productId)
                && !TextUtils.isEmpty(data.purchaseToken)
                && data.purchaseTime != null
                && data.purchaseState == PurchaseState.PurchasedSuccessfully
                && context.getPackageName().equals(data.packageName);
    }

    public void release() {
        initialized = false;
        handler = null;
    }
}
