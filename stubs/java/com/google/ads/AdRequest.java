/*
 * Stand-in for the AdMob SDK's AdRequest (the old com.google.ads SDK is not served here).
 * Written from this app's calls only: the app builds an empty request and hands it to AdView.
 */
package com.google.ads;

/**
 * Empty here; the SDK's request holds keywords and test settings.
 */
public class AdRequest {
}
