// Stand-in for the Mobile Ads SDK's interstitial ads: every load hands over an ad whose show()
// displays nothing.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest

class InterstitialAd private constructor() {
    /**
     * Shows nothing, and load above always succeeds at once, unlike the network-loaded SDK ad.
     */
    fun show(activity: Activity) {}

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, callback: InterstitialAdLoadCallback) =
            callback.onAdLoaded(InterstitialAd())
    }
}

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()
