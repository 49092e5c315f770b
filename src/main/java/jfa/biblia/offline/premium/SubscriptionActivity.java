/*
 * Shows the subscription screen and runs the purchase flow through BillingHelper, which calls back
 * into this activity as its BillingHandler. onCreate reads purchase flags from prefs to set up the
 * buy button, builds and initializes the billing client, and wires the buy and manage-subscription
 * links. A click subscribes only after onBillingInitialized has set billingReady. A valid purchase
 * then lands in onProductPurchased, which stores an encrypted record and flags in prefs and offers
 * a restart. onDestroy releases the client.
 */
package jfa.biblia.offline.premium;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseInfo;

import jfa.biblia.offline.HabitTenda;
import jfa.biblia.offline.BaseActivity;
import jfa.biblia.offline.R;
import jfa.biblia.offline.desfarasabed.ConvoLivrano;
import jfa.biblia.offline.store.PurchaseSync;

import billing.BillingHelper;

public class SubscriptionActivity extends BaseActivity implements BillingHelper.BillingHandler {

    /**
     * Static, but set on every onCreate from a string resource and read by both click listeners.
     */
    private static String productSku;
    private String deviceId;
    private BillingHelper billing;
    private int fontSize;
    private AppCompatActivity activity;
    /**
     * Stays false until BillingHelper reports initialization, so early taps on the buy button do
     * nothing.
     */
    private boolean billingReady;

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingInitialized() {

        billingReady = true;
    }

    @Override
    public void onBillingError(int arg0, Throwable arg1) {
        // Only logs and toasts; the buy button stays as it was, so the user can try again.
        if(tracker != null) tracker.trackEvent(context,"Subscription", "Result", "Error: "+arg1);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ycelebVozes),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProductPurchased(String sku, PurchaseInfo info) {
        // Without purchase info, or if BillingHelper rejects it, nothing is stored and the else
        // branch reports an error.
        if(info != null && billing.isValidPurchaseInfo(info)) {
            long time = info.purchaseData.purchaseTime.getTime();
            PurchaseData purchaseData = info.purchaseData;
            String orderId = purchaseData.orderId;
            String packageName = String.valueOf(purchaseData.packageName);
            String signature = info.signature;
            String purchaseTime = String.valueOf(time);
            PurchaseData purchaseData2 = info.purchaseData;
            String token = purchaseData2.purchaseToken;
            String state = String.valueOf(purchaseData2.purchaseState);
            boolean acknowledge = info.purchaseData.autoRenewing;
            // Nine fields joined by "|" in fixed order with deviceId first; autoRenewing becomes 1
            // or 0, so a renewing subscription gives a record ending in "|1".
            String purchaseInfo = deviceId + "|" + sku + "|" + orderId + "|" + packageName + "|" + purchaseTime + "|" + signature + "|" + token + "|" + state + "|" + (acknowledge? 1 : 0);

            SharedPreferences.Editor editor = prefs.edit();
            // The record goes through utils.encrypt before storing; readers must decrypt it first.
            editor.putString("purchaseInfo", utils.encrypt(purchaseInfo));
            editor.putBoolean("isPurchased", true);
            editor.putInt("removeAds", 1);
            // apply() updates the in-memory prefs at once, so the sync call below and later reads
            // already see isPurchased and removeAds.
            editor.apply();
            PurchaseSync.getInstance().update(context);
            if(tracker != null) tracker.trackEvent(context,"Subscription", "Result", "Success");
            showRestartDialog();
        }
        else {
            if(tracker != null) tracker.trackEvent(context,"Subscription", "Result", "Error: Invalid market");
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.ycelebVozes),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gracas_impios);

        HabitTenda.screenCounter=0;

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        activity = this;
        utils.applyTheme(context,getWindow());

        if(tracker != null) tracker.trackScreen(this, "Subscription");

        productSku = context.getResources().getString(R.string.lamargasPilat);

        String merchantId = context.getResources().getString(R.string.pconteveJabes);

        boolean isPurchased = prefs.getBoolean("isPurchased",false);
        // canbuy is stored as an int; any nonzero value counts as allowed.
        boolean canBuy = prefs.getInt("canbuy",0) != 0;

        deviceId = utils.getDeviceId(context);

        // The default comes from a string resource parsed with parseInt, so that resource must
        // hold a plain integer.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.sumbreirEntreta)));

        billing = new BillingHelper(context.getApplicationContext(), "YOUR_BASE64_LICENSE_KEY", merchantId, this);
        billing.initialize();

        Button buyNow = findViewById(R.id.buy);
        // The button is disabled when already purchased or when buying is not allowed; otherwise
        // it keeps its layout state.
        if(isPurchased)
            buyNow.setEnabled(false);
        else
        {
            if(!canBuy)
                buyNow.setEnabled(false);
        }
        buyNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each guard fails silently: offline, billing not ready, service unavailable or
                // subscriptions unsupported all leave the tap with no effect and no message.
                if(billing != null && utils.isOnline(context)) {
                    if(billingReady && BillingHelper.isServiceAvailable(context.getApplicationContext())) {
                        if(billing.isSubscriptionSupported() && billing.isInitialized()) {
                            billing.subscribe(activity, productSku);
                        }
                    }
                }
            }
        });

        TextView lnkCancelar = findViewById(R.id.ntomaramCativo);
        lnkCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(utils.isOnline(context)) {
                    // Opens the store's subscription management page for this SKU and package,
                    // only when online.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions?sku="+productSku+"&package=" + context.getPackageName()));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Nulling the field makes the buy listener's billing != null check fail after release.
        if (billing != null) {
            billing.release();
            billing = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale as text, so fontSize 2 gives "1.2f" and a scale of 1.2, while 15 gives
        // 1.15; parseFloat accepts the trailing f.
        String f = "1."+fontSize+"f";
        utils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(f));

        // Clears ExtraData each time the screen returns to the foreground.
        prefs.edit().putString("ExtraData","").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Schedules a relaunch of the app and exits so the purchase takes effect.
    private void showRestartDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout alert = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.disselh_instru, null);

        Button btOK = alert.findViewById(R.id.eprovemAldei);
        btOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(SubscriptionActivity.this, ConvoLivrano.class);
                int flag;
                // On Android 12 and newer a PendingIntent must declare mutability, so
                // FLAG_IMMUTABLE is added; FLAG_CANCEL_CURRENT replaces any earlier intent with
                // the same request code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;
                }
                else {
                    flag = PendingIntent.FLAG_CANCEL_CURRENT;
                }
                PendingIntent intent = PendingIntent.getActivity(SubscriptionActivity.this, 3432456, i, flag);
                AlarmManager am = (AlarmManager)SubscriptionActivity.this.getSystemService(Context.ALARM_SERVICE);
                // The alarm fires about 100 ms later and relaunches ConvoLivrano; System.exit then
                // ends the process so the new process starts with the updated prefs. If no
                // AlarmManager is returned, the app still exits without relaunch.
                if (am != null) am.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
                System.exit(0);
            }
        });

        dialog.setContentView(alert);
        // Not cancelable, so the OK button and its restart are the only way out of the dialog.
        dialog.setCancelable(false);

        // Shown only while the activity is alive, since showing a dialog on a finishing activity
        // fails.
        if(activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }
}
