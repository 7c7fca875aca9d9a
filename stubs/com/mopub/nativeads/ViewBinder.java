// Stand-in for the MoPub native view binder: ids of the views an ad is rendered into.
package com.mopub.nativeads;

public class ViewBinder {
    public final int layoutId;
    public final int privacyInformationIconImageId;
    public final int callToActionId;

    ViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        privacyInformationIconImageId = builder.privacyInformationIconImageId;
        callToActionId = builder.callToActionId;
    }

    /**
     * Only three of the ids MoPub's builder accepts are kept; title, text and image ids are absent
     * here.
     */
    public static class Builder {
        final int layoutId;
        int privacyInformationIconImageId;
        int callToActionId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder privacyInformationIconImageId(int id) {
            privacyInformationIconImageId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
