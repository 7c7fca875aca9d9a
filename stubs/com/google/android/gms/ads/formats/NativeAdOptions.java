// Stand-in for Google Mobile Ads' native ad options.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {

    public static class Builder {

        /**
         * The stub builder ignores every option.
         */
        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            return this;
        }

        public Builder setRequestMultipleImages(boolean multipleImages) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
