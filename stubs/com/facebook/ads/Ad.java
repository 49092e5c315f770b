// Stand-in for Facebook Audience Network's Ad: the ad handed to a listener's callbacks.
package com.facebook.ads;

public interface Ad {
}
