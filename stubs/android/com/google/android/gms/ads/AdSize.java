// Stand-in for Google Mobile Ads (an ad service): loads nothing.
package com.google.android.gms.ads;

/**
 * Only one size here; the SDK has several.
 */
public enum AdSize {
    SMART_BANNER
}
