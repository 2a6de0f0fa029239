// Stand-in for the Facebook Audience Network SDK (an ad service): loads nothing.
package com.facebook.ads;

/**
 * Declares no members, unlike the SDK's Ad, which has destroy and getPlacementId.
 */
public interface Ad {
}
