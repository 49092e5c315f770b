// Stand-in for Google Mobile Ads' AdSize: a banner size in dp (-1 full width, -2 auto height).
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * Width and height are dropped here, while the SDK's AdSize keeps them.
     */
    public AdSize(int width, int height) {
    }
}
