// Stand-in for Google Mobile Ads' native AdLoader: a request fills at once with an app install ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * Answers on the next main-loop turn with no network request: a filled app install ad when a
     * listener for one is set, else onAdFailedToLoad(3).
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (builder.appInstallListener == null) {
                builder.adListener.onAdFailedToLoad(3);
            } else {
                builder.appInstallListener.onAppInstallAdLoaded(
                        new NativeAppInstallAd(builder.adListener));
            }
        });
    }

    public static class Builder {
        NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        AdListener adListener = new AdListener();

        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
