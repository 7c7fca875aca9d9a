// Stand-in for the AdMob mediation adapter: a marker class that keys the network extras of a
// request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
