// Stand-in for Google Mobile Ads, which is not served: a plain ad service that loads blank ads and shows nothing.
package com.google.android.gms.ads;

/**
 * Has no onAdClicked or onAdImpression, which the library's callback also offers.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
