// Stand-in for the Google consent SDK's ConsentForm: a plain dialog offering the enabled choices.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {

    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final List<String> labels = new ArrayList<>();
    private final List<ConsentStatus> choices = new ArrayList<>();

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener != null ? builder.listener : new ConsentFormListener() {
        };
        if (builder.personalized) add("Personalised ads", ConsentStatus.PERSONALIZED);
        if (builder.nonPersonalized) add("Non-personalised ads", ConsentStatus.NON_PERSONALIZED);
        // the ad-free choice leaves the status unknown
        if (builder.adFree) add("Ad-free", null);
    }

    private void add(String label, ConsentStatus status) {
        labels.add(label);
        choices.add(status);
    }

    /**
     * Loading fetches nothing here and only checks that at least one choice was enabled, unlike
     * the Google consent SDK, which loads its form page.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (choices.isEmpty()) listener.onConsentFormError("No consent option");
                else listener.onConsentFormLoaded();
            }
        });
    }

    /**
     * Shows a plain list dialog of the enabled choices and saves the picked status itself, unlike
     * the Google consent SDK, whose form is a web page.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(privacyUrl == null ? "Ad consent" : "Ad consent (" + privacyUrl + ")")
                .setCancelable(false)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConsentStatus choice = choices.get(which);
                        ConsentStatus status = choice == null ? ConsentStatus.UNKNOWN : choice;
                        ConsentInformation.getInstance(context).setConsentStatus(status);
                        listener.onConsentFormClosed(status, choice == null);
                    }
                })
                .show();
        listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalized, nonPersonalized, adFree;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
