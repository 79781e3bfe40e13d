/*
 * Builds Google Mobile Ads banner and native express views, puts them into layout containers, and
 * keeps their visibility in line with AppUtils.isBannerAdsNeedToShow. The two init methods create
 * and configure a view, start loading it, and keep it in a static field. The two add methods move
 * a given view into a container and remember it in a second pair of static fields.
 * onRemoveAdsClick re-checks the same flag and shows or hides whichever of the four remembered
 * views are non-null, so only views that went through an init or add method are updated there.
 */
package com.lorreto.climatelive.weatherforecast.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.utility.others.AppUtils;
import com.lorreto.climatelive.weatherforecast.weather.Const;
import com.lorreto.climatelive.weatherforecast.weather.RemoveAdsClickListener;

/**
 * All ad references are static and shared by every instance, so calling onRemoveAdsClick on any
 * instance affects the most recent view stored by each method.
 */
public class Advertisements implements RemoveAdsClickListener {
    ////    ------------------------------------------	ADS PROCESS	----------------------------------------------------	////

    private static AdView adView;
    private static NativeExpressAdView nativeAdView;
    /**
     * Set by the add methods; they can hold the same objects as adView and nativeAdView when
     * callers pass init results into the add methods.
     */
    private static AdView adsBannerAdsToContainer;
    private static NativeExpressAdView adsNativeExpressAdView;

    /**
     * A null ad returns before anything changes; any exception during placement is swallowed and
     * the method simply returns.
     */
    public static void addNativeAdsToContainer(Context mContext, ViewGroup containerForAds, NativeExpressAdView adView) {
        try {
            if (adView == null)
                return;

            adsNativeExpressAdView = adView;

            // Android allows a view only one parent, and addView throws if the ad is still
            // attached elsewhere, so the old parent is cleared first.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeAllViews();
            }
            containerForAds.setVisibility(View.VISIBLE);
            // Clearing first leaves the container holding just this ad; calling twice with two ads
            // keeps only the second.
            containerForAds.removeAllViews();
            containerForAds.addView(adView);

            // The container stays VISIBLE even when the ad itself is set to GONE.
            if (AppUtils.isBannerAdsNeedToShow(mContext)) {
                adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void addBannerAdsToContainer(Context mContext, ViewGroup containerForAds, AdView adView) {
        if (adView == null)
            return;

        adsBannerAdsToContainer = adView;

        try {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeAllViews();
            }

            // Add AdsView to containerForAds
            containerForAds.setVisibility(View.VISIBLE);
            containerForAds.removeAllViews();
            containerForAds.addView(adView);

            if (AppUtils.isBannerAdsNeedToShow(mContext)) {
                adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    public static NativeExpressAdView initNativeAdsLockScreenLeft(Context mContext, AdListener adListener) {
        // Width 338 and height 140 in density-independent pixels.
        AdSize adSize = new AdSize(338, 140);
        nativeAdView = new NativeExpressAdView(mContext);
        nativeAdView.setAdSize(adSize);
        nativeAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        nativeAdView.setAdListener(adListener);
        // Loading is asynchronous; load results go to the given adListener while visibility is
        // decided below.
        nativeAdView.loadAd(Const.AD_REQUEST);

        nativeAdView.setVisibility(View.GONE);

        if (AppUtils.isBannerAdsNeedToShow(mContext)) {
            nativeAdView.setVisibility(View.VISIBLE);
        } else {
            nativeAdView.setVisibility(View.GONE);
        }

        return nativeAdView;
    }

    public static AdView initBannerAd(Context mContext, AdListener adListener) {
        adView = new AdView(mContext);
        // BANNER is the standard 320x50 dp size.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdListener(adListener);
        adView.loadAd(Const.AD_REQUEST);

        adView.setVisibility(View.GONE);

        if (AppUtils.isBannerAdsNeedToShow(mContext)) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }

        return adView;
    }

    /**
     * Each view is handled in its own try block, so a failure on one does not stop the others from
     * updating; only the native view's failure is printed.
     */
    @Override
    public void onRemoveAdsClick(Context mContext) {
        try {
            if (adView != null) {
                if (AppUtils.isBannerAdsNeedToShow(mContext)) {
                    adView.setVisibility(View.VISIBLE);
                } else {
                    adView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }

        try {
            if (nativeAdView != null) {
                if (AppUtils.isBannerAdsNeedToShow(mContext)) {
                    nativeAdView.setVisibility(View.VISIBLE);
                } else {
                    nativeAdView.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (adsBannerAdsToContainer != null) {
                if (AppUtils.isBannerAdsNeedToShow(mContext)) {
                    adsBannerAdsToContainer.setVisibility(View.VISIBLE);
                } else {
                    adsBannerAdsToContainer.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
        }

        try {
            if (adsNativeExpressAdView != null) {
                if (AppUtils.isBannerAdsNeedToShow(mContext)) {
                    adsNativeExpressAdView.setVisibility(View.VISIBLE);
                } else {
                    adsNativeExpressAdView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }
}
