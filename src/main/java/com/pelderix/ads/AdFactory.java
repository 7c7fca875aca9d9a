/*
 * Turns the ordered rule list from AdReporter.getSortedRules into ad objects for four formats:
 * native, interstitial, video and app wall. Each builder walks the rules by position. A null rule
 * becomes that format's default ad, and a known type id becomes the matching network adapter.
 * Every ad created is tagged with its rule position through setIndex. Rules that yield no ad are
 * dropped, so an ad's index can differ from its place in the returned list. Each builder returns
 * null when there is no rule list. One shared instance is created in the static block and reached
 * through getInstance.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AdFactory {
    /**
     * Public and non-final, so any caller can reassign it after the static block sets it to 5.
     */
    public static int threshold;
    private static final AdFactory instance;

    static {
        threshold = 5;
        // The instance is built eagerly during class initialization, so getInstance does no lazy
        // setup and cannot return null.
        instance = new AdFactory();
    }

    public static AdFactory getInstance() {
        return instance;
    }

    public List<NativeAdBase> buildNativeAds(Context context, AdConfig adConfig, NativeAdLoader nativeAdLoader) {
        // The list may hold null entries, and each one stands for a slot that should get the
        // default ad.
        List<AdTypeRule> rules = AdReporter.getSortedRules(context, adConfig);
        // Only a null list gives a null result; an empty rule list falls through and returns an
        // empty, non-null list.
        if (rules == null) {
            Logger.d("sorted_mps empty");
            return null;
        }
        List<NativeAdBase> ads = new ArrayList<>();
        int size = rules.size();
        for (int i = 0; i < size; i++) {
            AdTypeRule adTypeRule = rules.get(i);
            if (adTypeRule == null) {
                // A slot without a rule gets the default ad
                NativeAdBase nativeAd = new MdtNativeAd(context, adConfig, nativeAdLoader);
                nativeAd.setIndex(i);
                ads.add(nativeAd);
            } else {
                String typeId = adTypeRule.getTypeId();
                // TextUtils.isEmpty is true for both null and an empty string, so a rule without a
                // type id produces nothing for its slot.
                if (!TextUtils.isEmpty(typeId)) {
                    NativeAdBase nativeAd;
                    // Type ids are compared as strings with equals. For example, the rules [null,
                    // "2", "5"] give an MdtNativeAd with index 0 and a FacebookNativeAd with index
                    // 1. Slot 2 is dropped, so the list has size 2.
                    switch (typeId) {
                        case "1":
                            nativeAd = new AdmobNativeAd(context, adConfig, adTypeRule.getUnitId(), nativeAdLoader);
                            break;
                        case "2":
                            nativeAd = new FacebookNativeAd(context, adConfig, adTypeRule.getUnitId(), nativeAdLoader);
                            break;
                        case "8":
                            nativeAd = new MoPubNativeLoader(context, adConfig, adTypeRule.getUnitId(), nativeAdLoader);
                            break;
                        default:
                            nativeAd = null;
                            break;
                    }
                    // The default branch leaves nativeAd null, which is how unknown type ids are
                    // skipped without throwing.
                    if (nativeAd != null) {
                        nativeAd.setIndex(i);
                        ads.add(nativeAd);
                    }
                }
            }
        }
        return ads;
    }

    /**
     * Same contract as buildNativeAds: null without rules, otherwise ads in rule order with
     * rule-list indexes.
     */
    public List<AdBase> buildInterstitialAds(Context context, AdConfig adConfig, InterstitialAdLoader adCallback) {
        List<AdTypeRule> rules = AdReporter.getSortedRules(context, adConfig);
        if (rules == null) {
            Logger.d("sorted_mps empty");
            return null;
        }
        List<AdBase> ads = new ArrayList<>();
        int size = rules.size();
        for (int i = 0; i < size; i++) {
            AdTypeRule adTypeRule = rules.get(i);
            if (adTypeRule == null) {
                // Unlike the network adapters, the house default is built without the Context.
                AdBase adBase = new HouseInterstitialAd(adConfig, adCallback);
                adBase.setIndex(i);
                ads.add(adBase);
            } else {
                String typeId = adTypeRule.getTypeId();
                if (!TextUtils.isEmpty(typeId)) {
                    AdBase adBase;
                    switch (typeId) {
                        case "1":
                            adBase = new AdmobInterstitial(context, adConfig, adTypeRule.getUnitId(), adCallback);
                            break;
                        case "2":
                            adBase = new FacebookInterstitialAdapter(context, adConfig, adTypeRule.getUnitId(), adCallback);
                            break;
                        case "8":
                            // This network needs an Activity; other contexts get no ad
                            if (context instanceof Activity) {
                                // The cast is guarded by the instanceof check above, so it cannot
                                // fail.
                                adBase = new MopubInterstitialAdapter((Activity) context, adConfig, adTypeRule.getUnitId(), adCallback);
                            } else {
                                adBase = null;
                            }
                            break;
                        default:
                            adBase = null;
                            break;
                    }
                    if (adBase != null) {
                        adBase.setIndex(i);
                        ads.add(adBase);
                    }
                }
            }
        }
        return ads;
    }

    /**
     * Video uses its own set of type ids: "6", "7", "3" and "4". Ids that map to native or
     * interstitial networks, such as "1", "2" or "8", fall to the default branch and produce no
     * video ad.
     */
    public List<VideoAdUnit> buildVideoAds(Context context, AdConfig adConfig, VideoAdLoader videoAdLoader) {
        List<AdTypeRule> rules = AdReporter.getSortedRules(context, adConfig);
        if (rules == null) {
            Logger.d("sorted_mps empty");
            return null;
        }
        List<VideoAdUnit> ads = new ArrayList<>();
        int size = rules.size();
        for (int i = 0; i < size; i++) {
            AdTypeRule adTypeRule = rules.get(i);
            if (adTypeRule == null) {
                // Every video unit, the default included, receives adConfig.isDanmaku(), so that
                // flag is read once per slot from the same config.
                VideoAdController videoAdController = new VideoAdController(adConfig,
                        adConfig.isDanmaku(), videoAdLoader);
                videoAdController.setIndex(i);
                ads.add(videoAdController);
            } else {
                String typeId = adTypeRule.getTypeId();
                if (!TextUtils.isEmpty(typeId)) {
                    VideoAdUnit adBase;
                    switch (typeId) {
                        case "6":
                            adBase = new AdColonyInterstitialAdapter(adConfig,
                                    adTypeRule.getUnitId(), adConfig.isDanmaku(), videoAdLoader);
                            break;
                        case "7":
                            adBase = new AppLovinInterstitial(adConfig, adTypeRule.getUnitId(),
                                    adConfig.isDanmaku(), videoAdLoader);
                            break;
                        case "3":
                            adBase = new UnityAdapter(adConfig, adTypeRule.getUnitId(),
                                    adConfig.isDanmaku(), videoAdLoader);
                            break;
                        case "4":
                            adBase = new VungleAdapter(adConfig, adTypeRule.getUnitId(),
                                    adConfig.isDanmaku(), videoAdLoader);
                            break;
                        default:
                            adBase = null;
                            break;
                    }
                    if (adBase != null) {
                        adBase.setIndex(i);
                        ads.add(adBase);
                    }
                }
            }
        }
        return ads;
    }

    public List<AppwallAdUnit> buildAppwallAds(Context context, AdConfig adConfig,
            AppwallAd adUnitCallback) {
        // Non-null rules are read but never turned into units in this method.
        List<AdTypeRule> rules = AdReporter.getSortedRules(context, adConfig);
        if (rules == null) {
            Logger.d("sorted_mps empty");
            return null;
        }
        List<AppwallAdUnit> adUnits = new ArrayList<>();
        int size = rules.size();
        for (int i = 0; i < size; i++) {
            // Only slots without a rule produce an ad unit here
            if (rules.get(i) == null) {
                // For example, the rules [ruleA, null, ruleB] give a single AppwallAd2 whose index
                // is 1, not 0.
                AppwallAdUnit adUnit = new AppwallAd2(adConfig, adUnitCallback);
                adUnit.setIndex(i);
                adUnits.add(adUnit);
            }
        }
        return adUnits;
    }
}
