// Stand-in for the MoPub error codes.
package com.mopub.mobileads;

/**
 * Only three of MoPub's error codes exist here.
 */
public enum MoPubErrorCode {
    NO_FILL, NETWORK_FAILURE, UNSPECIFIED
}
