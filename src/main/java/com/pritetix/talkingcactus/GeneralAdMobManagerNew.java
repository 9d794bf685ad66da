/*
 * Loads and shows full-screen interstitial ads across the app. It tracks the latest started or
 * resumed activity through activity callbacks, and observes the process lifecycle so each return
 * to the foreground calls showAd. showAd shows a loaded ad over that activity after a short
 * loading dialog, or starts a load when none is ready. Showing an ad, dismissing it or failing to
 * show it each start the next load. adLoaded and interstitialAd are written by the SDK's load
 * callback and read by the show path.
 */
package com.pritetix.talkingcactus;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class GeneralAdMobManagerNew implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * When true the test ad unit ID is used, otherwise the production one.
     */
    private static final boolean useTestAds = false;
    /**
     * Static, yet set again by every constructor call.
     */
    private static String adUnitId;
    private final MyApplication application;
    /**
     * Last activity seen started or resumed. No callback clears it, so it can refer to one that
     * has since finished; showAd checks for that.
     */
    private Activity activity;
    private InterstitialAd interstitialAd;
    /**
     * True only between a successful load and either a show or a new load request. interstitialAd
     * keeps the last ad even after this turns false.
     */
    private boolean adLoaded;
    private boolean adsEnabled = true;

    public GeneralAdMobManagerNew(MyApplication application) {
        adUnitId = useTestAds ?
                "ca-app-pub-3940256099942544/1033173712" :
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        this.application = application;
        // Registering here means activity is set only for activities that start after this manager
        // is built.
        this.application.registerActivityLifecycleCallbacks(this);
        // The process lifecycle sends ON_START when the app's first activity starts or the app
        // comes back from the background, not for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        MobileAds.initialize(application.getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAd();
        Log.d("AppOpenManager", "onStart");
    }

    private boolean isNetworkAvailable() {
        // With no activity or no connectivity service the network is taken as available, so the
        // load is tried and any failure arrives in onAdFailedToLoad.
        if(activity==null) return true;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager==null) return true;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void loadNewAd(){
        Log.d(GeneralAdMobManagerNew.class.getName(), "void loadNewAd");
        // adLoaded is cleared first, so showAd will not reuse the previous ad while a new one
        // loads, even when loading is skipped below.
        this.adLoaded = false;
        if(!adsEnabled) return;

        if(!isNetworkAvailable()) return;
// Create an ad request.

        InterstitialAd.load(application, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        Log.d(GeneralAdMobManagerNew.class.getName(), "onAdLoaded");
                        adLoaded = true;
                        interstitialAd = ad;
                        // Each of the three outcomes below starts the next load, so a fresh ad is
                        // requested after every show attempt.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                loadNewAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                loadNewAd();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                loadNewAd();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // A failed load is only logged; the next showAd call finds nothing loaded
                        // and starts another load.
                        Log.i(GeneralAdMobManagerNew.class.getName(), "onAdFailedToLoad Error=" + error.toString());
                    }
                });
    }

    public void showAd(){
        if(this.activity==null) return;
        if(this.activity.isDestroyed()) return;
        if(interstitialAd!=null && adLoaded){
            // A non-cancelable loading dialog covers the half-second wait before the ad appears.
            final ProgressDialog dialog = ProgressDialog.show(this.activity, activity.getString(R.string.loading), activity.getString(R.string.please_wait), true);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The worker thread waits 500 ms. It then hands the show to the UI thread
                        // only if the activity is still running and its window is visible, and
                        // otherwise only closes the dialog.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (activity != null && !activity.isFinishing() && activity.getWindow().getDecorView().getRootView().isShown()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread because the activity can finish
                                // between the worker's check and this runnable; any exception from
                                // show is ignored.
                                if(dialog!=null && dialog.isShowing() && !activity.isFinishing() && activity.getWindow().getDecorView().getRootView().isShown()){
                                    try {
                                        dialog.dismiss();
                                        Log.d(GeneralAdMobManagerNew.class.getName(), "showAd");
                                        Log.d(GeneralAdMobManagerNew.class.getName(), "mInterstitialAd.show");
                                        interstitialAd.show(activity);
                                        // The shown ad is not shown again; a new one must load
                                        // first.
                                        adLoaded = false;
                                    } catch (Exception e) {}
                                } else
                                    dialog.dismiss();
                            }
                        });
                    } else
                        // Dialog.dismiss may be called from any thread.
                        dialog.dismiss();

                }
            }).start();

        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            // Nothing is ready, so a load is started for a later call to use.
            loadNewAd();
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Both the started and the resumed callbacks update the target, so showAd uses the
        // activity in the foreground.
        this.activity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
