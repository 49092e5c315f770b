// Stand-in for Facebook Audience Network's AdOptionsView: the "AdChoices" icon of a native ad (plain, empty FrameLayout).
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }

    /**
     * The color is ignored here, while the SDK tints the icon.
     */
    public void setIconColor(int color) {
    }

    public void setSingleIcon(boolean singleIcon) {
    }

    public void setIconSizeDp(int sizeDp) {
    }
}
