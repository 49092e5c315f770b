/*
 * Exercises the subscription screen and its purchase callback. Outcomes are judged only by the Buy
 * button's enabled state, toasts, dialogs, and the BiblePreferences entries isPurchased, removeAds
 * and purchaseInfo. Buy is enabled only after ActionHelper.init has run on the application, which
 * the tests call where they need it. onProductPurchased is called directly with records built
 * here. A refused purchase shows the ycelebVozes toast and writes nothing; an accepted one writes
 * all three entries and opens the restart dialog.
 */
package jfa.biblia.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;
import android.widget.Button;

import com.anjlab.android.iab.v3.PurchaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import helpers.ActionHelper;
import jfa.biblia.offline.premium.SubscriptionActivity;

/** The remove-ads subscription screen behind the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);

    private SubscriptionActivity open() {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The purchase JSON and signature are fixed except for packageName, so the package is the only
     * thing that tells the two purchases in onlyAValidPurchaseIsStored apart.
     */
    private static PurchaseInfo purchase(String packageName) {
        return new PurchaseInfo("{\"orderId\":\"GPA.1\",\"packageName\":\"" + packageName + "\",\"productId\":"
                + "\"remove_ads_subscription\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"tok\",\"autoRenewing\":true}", "sig");
    }

    // 20: Buy (allowed once the app's start found billing) reaches the billing stand-in, which answers unpaid
    @Test
    public void buyUnpaidShowsErrorAndStoresNothing() {
        // The cast requires the application object to be a HabitTenda.
        ActionHelper.INSTANCE.init((HabitTenda) app);
        Button buy = open().findViewById(R.id.buy);
        assertTrue(buy.isEnabled());
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.ycelebVozes), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isPurchased", false));
        assertFalse(prefs.contains("purchaseInfo"));
    }

    // 20: Buy is disabled before the app's start has checked billing
    @Test
    public void buyDisabledBeforeBillingIsChecked() {
        assertFalse(open().findViewById(R.id.buy).isEnabled());
    }

    // 20: a purchase for another app is refused; a valid one is stored, asks for a restart and disables Buy
    @Test
    public void onlyAValidPurchaseIsStored() {
        SubscriptionActivity activity = open();
        activity.onProductPurchased("remove_ads_subscription", purchase("other.app"));
        assertEquals(app.getString(R.string.ycelebVozes), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isPurchased", false));
        // No dialog appears after the refusal, so the restart prompt comes only with an accepted
        // purchase.
        assertNull(ShadowDialog.getLatestDialog());

        activity.onProductPurchased("remove_ads_subscription", purchase("jfa.biblia.offline"));
        assertTrue(prefs.getBoolean("isPurchased", false));
        assertEquals(1, prefs.getInt("removeAds", 0));
        // The stored record is the device id XOR-ed, Base64 text of deviceId|sku|order|package|time|...
        byte[] data = Base64.decode(prefs.getString("purchaseInfo", ""), Base64.NO_WRAP);
        String id = ActionHelper.INSTANCE.getDeviceId(app);
        byte[] key = (id.isEmpty() ? "jfa.biblia.offline" : id).getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) data[i] ^= key[i % key.length];
        // The fields are joined by '|' in this order: device id, sku, order id, package,
        // purchaseTime, signature, token, state text and a trailing 1.
        assertEquals(id + "|remove_ads_subscription|GPA.1|jfa.biblia.offline|1700000000000|sig|tok|PurchasedSuccessfully|1",
                new String(data, StandardCharsets.UTF_8));
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        assertNotNull(restart.findViewById(R.id.eprovemAldei));
        // Running init again after the purchase leaves Buy disabled, so a stored purchase is read
        // back when the app starts.
        ActionHelper.INSTANCE.init((HabitTenda) app);
        assertFalse(open().findViewById(R.id.buy).isEnabled());
    }
}
