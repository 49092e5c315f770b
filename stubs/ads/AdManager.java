// Stand-in for the app's interstitial ad manager (ads.AdManager): shows nothing and holds nothing.
package ads;

import android.content.Context;

public class AdManager {

    public static AdManager instance = new AdManager();

    public void show(Context context, int bookNumber) {
    }

    public void release() {
    }
}
