// Stand-in for the Google Mobile Ads SDK (an ad service): the adapter class that network extras are keyed by.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
