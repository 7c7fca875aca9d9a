package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;

import com.aiming.mdt.sdk.AdtAds;
import com.mopub.mobileads.MoPubInterstitial;

public class MopubInterstitialAdapter extends AdBase {
    private MoPubInterstitial interstitial;
    // Control-flow counters; their parity decides which of the twin branches below runs
    static int cursor = 0;
    static int seed = 1;

    public MopubInterstitialAdapter(Activity activity, AdConfig adConfig, String slotId, InterstitialAdLoader callback) {
        super(callback);
        interstitial = new MoPubInterstitial(activity, slotId);
        // The listener keeps this adapter so it can forward MoPub events to its callback.
        interstitial.setInterstitialAdListener(new InterstitialListener(this));
    }

    /**
     * The ad type is the constant "8" whatever the counters hold.
     */
    @Override
    public String getAdType() {
        int i = seed;
        // (i & 51) + (i | 51) equals i + 51, so the initial seed 1 gives cursor 52.
        int i2 = (i & 51) + (i | 51);
        cursor = i2 % 128;
        if ((i2 % 2 != 0 ? 0 : 1) != 1) {
            ((MopubInterstitialAdapter) null).superHashCode();
        }
        int i3 = cursor;
        int i4 = (i3 ^ 63) + ((i3 & 63) << 1);
        seed = i4 % 128;
        int i5 = i4 % 2;
        return "8";
    }

    @Override
    public void load(Context context) {
        // Clearing expired before the load lets InterstitialListener forward the next
        // onInterstitialLoaded, since it reports onAdLoaded only while this flag reads false.
        expired.set(false);
        // The null check and load() both run on the UI thread, so loadAd returns before loading
        // starts and any "2014" failure comes from that thread.
        AdtAds.runOnUiThread(new Runnable() {
            private static int runState = 0;
            private static int runCursor = 1;

            @Override
            public void run() {
                int i = runCursor;
                int i2 = i & ~49 | ~i & 49;
                int i3 = -(-((i & 49) << 1));
                // This sum equals runCursor + 49; from the initial 1 it gives 50.
                int i4 = ((i2 | i3) << 1) - (i3 ^ i2);
                runState = i4 % 128;
                int i5 = i4 % 2;
                // This ternary is true exactly when interstitial is non-null; a null interstitial
                // reports "2014" instead of loading.
                if ((MopubInterstitialAdapter.this.interstitial != null ? 72 : 89) != 89) {
                    int i6 = runCursor + 24 - 1;
                    runState = i6 % 128;
                    int i7 = i6 % 2;
                    Logger.d("MopubInterstitial start load");
                    MopubInterstitialAdapter.this.interstitial.load();
                    int i8 = runState;
                    int i9 = i8 & 81;
                    int i10 = i9 + (i8 ^ 81 | i9);
                    runCursor = i10 % 128;
                    int i11 = i10 % 2;
                } else {
                    MopubInterstitialAdapter.this.callback.onAdFailed(
                            MopubInterstitialAdapter.this, "2014");
                    int i8 = runState;
                    int i9 = (i8 & ~109 | ~i8 & 109) - ~((i8 & 109) << 1) - 1;
                    runCursor = i9 % 128;
                    int i10 = i9 % 2;
                }
                int i12 = runState;
                int i13 = (i12 ^ 21) + ((i12 & 21) << 1);
                runCursor = i13 % 128;
                if ((i13 % 2 == 0 ? 28 : 10) != 10) {
                    int i14 = 77 / 0;
                }
            }
        });
        int i = seed;
        int i2 = i ^ 7;
        int i3 = -(-((i & 7) << 1));
        int i4 = (i2 ^ i3) + ((i3 & i2) << 1);
        cursor = i4 % 128;
        if ((i4 % 2 != 0 ? 39 : 68) != 68) {
            int i5 = 41 / 0;
        }
    }

    @Override
    public void show(Context context) {
        int i = cursor + 125;
        seed = i % 128;
        int i2 = i % 2;
        // True when isLoaded() is false; then "2007" is reported and show() is not called.
        if ((isLoaded() ? 0 : 1) != 0) {
            this.callback.onAdFailed(this, "2007");
            int i3 = cursor;
            int i4 = i3 & 19;
            int i5 = i4 + (i3 ^ 19 | i4);
            seed = i5 % 128;
            int i6 = i5 % 2;
        } else {
            int i3 = seed;
            int i4 = i3 & 49;
            // The expression reduces to seed + 49, e.g. seed 3 gives 52.
            int i5 = ((i3 ^ 49 | i4) << 1) - ~-((i3 | 49) & ~i4) - 1;
            cursor = i5 % 128;
            if ((i5 % 2 != 0 ? 98 : 36) != 98) {
                // Both parity branches call show().
                this.interstitial.show();
            } else {
                this.interstitial.show();
                int length = ((Object[]) null).length;
            }
            int i6 = cursor;
            int i7 = i6 & 61;
            int i8 = ((i6 ^ 61 | i7) << 1) - ((i6 | 61) & ~i7);
            seed = i8 % 128;
            if (i8 % 2 == 0) {}
        }
        int i9 = seed;
        int i10 = i9 ^ 39;
        int i11 = ((i9 & 39 | i10) << 1) - ~-i10 - 1;
        cursor = i11 % 128;
        int i12 = i11 % 2;
    }

    /**
     * Returns true only when interstitial is non-null and its own isReady() is true; every other
     * path leaves z false.
     */
    @Override
    public boolean isLoaded() {
        int i = cursor;
        int i2 = i & 77;
        int i3 = ((i | 77) & ~i2) - ~(i2 << 1) - 1;
        seed = i3 % 128;
        int i4 = i3 % 2;
        boolean z = false;
        done: {
            notReady: {
                // Both branches apply the same null test; counter parity only picks which copy
                // runs.
                if ((i4 == 0 ? 1 : 0) != 1) {
                    if ((this.interstitial != null ? 1 : 0) != 1) {
                        break notReady;
                    }
                } else {
                    MoPubInterstitial moPubInterstitial = this.interstitial;
                    int i5 = 97 / 0;
                    if ((moPubInterstitial != null ? 1 : 0) != 1) {
                        break notReady;
                    }
                }
                if ((this.interstitial.isReady() ? 11 : 55) != 55) {
                    int i6 = cursor;
                    int i7 = i6 & 5;
                    int i8 = -(-(i6 ^ 5 | i7));
                    int i9 = ((i7 | i8) << 1) - (i8 ^ i7);
                    seed = i9 % 128;
                    if (i9 % 2 == 0) {}
                    int i10 = cursor;
                    int i11 = (i10 & ~77 | ~i10 & 77) + ((i10 & 77) << 1);
                    seed = i11 % 128;
                    int i12 = i11 % 2;
                    z = true;
                    break done;
                }
            }
            // Reached when interstitial is null or not yet ready.
            int i13 = seed;
            int i14 = (i13 ^ 97 | i13 & 97) << 1;
            int i15 = -(~i13 & 97 | i13 & ~97);
            int i16 = (i14 ^ i15) + ((i15 & i14) << 1);
            cursor = i16 % 128;
            int i17 = i16 % 2;
        }
        int i18 = cursor;
        int i19 = i18 & ~17 | ~i18 & 17;
        int i20 = -(-((i18 & 17) << 1));
        int i21 = (i19 ^ i20) + ((i20 & i19) << 1);
        seed = i21 % 128;
        int i22 = i21 % 2;
        return z;
    }

    @Override
    public void release() {
        int i = seed;
        int i2 = ((i | 47) << 1) - (i ^ 47);
        cursor = i2 % 128;
        done: {
            if ((i2 % 2 != 0 ? 0 : 1) != 1) {
                MoPubInterstitial moPubInterstitial = this.interstitial;
                int length = ((Object[]) null).length;
                if ((moPubInterstitial != null ? 15 : 76) == 76) {
                    break done;
                }
            } else if ((this.interstitial != null ? 23 : 84) == 84) {
                break done;
            }
            // Runs only when interstitial is non-null; the field keeps its reference afterwards.
            this.interstitial.destroy();
            int i3 = cursor;
            int i4 = (i3 ^ 96) + ((i3 & 96) << 1);
            // ((i4 | -1) << 1) - ~i4 equals i4 - 1, so seed ends as cursor + 95.
            int i5 = ((i4 | -1) << 1) - ~i4;
            seed = i5 % 128;
            if (i5 % 2 == 0) {}
        }
        int i6 = seed;
        int i7 = (i6 ^ 107) - ~((i6 & 107) << 1) - 1;
        cursor = i7 % 128;
        if ((i7 % 2 != 0 ? 0 : 1) != 1) {
            int i8 = 27 / 0;
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
