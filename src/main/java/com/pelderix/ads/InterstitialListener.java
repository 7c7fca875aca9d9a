package com.pelderix.ads;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

class InterstitialListener implements MoPubInterstitial.InterstitialAdListener {
    // Control-flow counters; their parity decides which of the twin branches below runs
    private static int listenerState = 0;
    private static int eventCount = 1;
    final MopubInterstitialAdapter adapter;

    InterstitialListener(MopubInterstitialAdapter adapter) {
        this.adapter = adapter;
    }

    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
        // eventCount + 86 - 1, so the initial 1 gives 86.
        int i = eventCount + 86;
        int i2 = 1;
        int i3 = i - 1;
        listenerState = i3 % 128;
        // onAdLoaded is forwarded only while adapter.expired reads false; both branches apply that
        // same test.
        done: {
            if ((i3 % 2 != 0 ? 88 : 34) != 34) {
                boolean loaded = this.adapter.expired.get();
                ((InterstitialListener) null).superHashCode();
                if ((!loaded ? 1 : 0) != 1) {
                    break done;
                }
            } else if ((!this.adapter.expired.get() ? 0 : 1) != 0) {
                break done;
            }
            this.adapter.callback.onAdLoaded(this.adapter);
            int i4 = eventCount;
            int i5 = i4 & ~89 | ~i4 & 89;
            int i6 = (i4 & 89) << 1;
            int i7 = (i5 ^ i6) + ((i6 & i5) << 1);
            listenerState = i7 % 128;
            int i8 = i7 % 2;
        }
        int i9 = eventCount;
        int i10 = i9 & 97;
        // This equals -(eventCount ^ 97), which is negative, and Java's % keeps the sign, so with
        // eventCount 1 listenerState becomes -96.
        int i11 = i10 - ~-(-(i9 ^ 97 | i10)) - 1;
        listenerState = i11 % 128;
        if ((i11 % 2 == 0 ? 0 : i2) != 0) {
            ((InterstitialListener) null).superHashCode();
        }
    }

    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
        Logger.d("mopub errorCode:" + moPubErrorCode.toString());
        // Every MoPub error maps to "2001"; the specific code is only logged.
        this.adapter.callback.onAdFailed(this.adapter, "2001");
        int i = listenerState;
        int i2 = (i & 94) + (i | 94) + 0 - 1;
        eventCount = i2 % 128;
        if ((i2 % 2 == 0 ? 44 : 12) != 12) {
            int length = ((Object[]) null).length;
        }
    }

    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
        int i = eventCount;
        int i2 = ((i | 86) << 1) - (i ^ 86);
        // ~i2 + (i2 << 1) equals i2 - 1, so listenerState becomes eventCount + 85.
        int i3 = ~i2 + ((i2 & ~0) << 1);
        listenerState = i3 % 128;
        int i4 = i3 % 2;
        int i5 = 0;
        // Both branches forward the click with the adapter.
        if ((i4 != 0 ? 0 : 1) != 1) {
            this.adapter.callback.onAdClicked(this.adapter);
            int length = ((Object[]) null).length;
        } else {
            this.adapter.callback.onAdClicked(this.adapter);
        }
        int i6 = eventCount;
        int i7 = i6 & 59;
        int i8 = -(-(i6 | 59));
        int i9 = (i7 ^ i8) + ((i8 & i7) << 1);
        listenerState = i9 % 128;
        if ((i9 % 2 == 0 ? 1 : i5) != 1) {
            ((InterstitialListener) null).superHashCode();
        }
    }

    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
        int i = eventCount;
        int i2 = (i ^ 117 | i & 117) << 1;
        int i3 = -(~i & 117 | i & ~117);
        int i4 = (i2 & i3) + (i3 | i2);
        listenerState = i4 % 128;
        // Both branches forward onAdClosed, which takes no adapter argument.
        if ((i4 % 2 != 0 ? 0 : 1) != 0) {
            this.adapter.callback.onAdClosed();
        } else {
            this.adapter.callback.onAdClosed();
            int i5 = 28 / 0;
        }
    }

    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
        // The shown event is not forwarded to the callback; only the counter moves.
        int i = eventCount + 115;
        listenerState = i % 128;
        int i2 = i % 2;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
