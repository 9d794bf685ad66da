// Stand-in for Google Mobile Ads, which is not served: a plain ad service that loads blank ads and shows nothing.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
