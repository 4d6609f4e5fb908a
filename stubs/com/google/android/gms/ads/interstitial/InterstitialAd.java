// Stand-in for the Mobile Ads SDK's interstitial ad: only a field's type in MainActivity.
package com.google.android.gms.ads.interstitial;

public class InterstitialAd {
}
