// Stand-in for Google Mobile Ads' native NativeAd: never delivered by the stand-in AdLoader.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
