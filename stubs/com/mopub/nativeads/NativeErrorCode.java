// Stand-in for the MoPub native error codes.
package com.mopub.nativeads;

public enum NativeErrorCode {
    /**
     * Only two of MoPub's many error codes exist here.
     */
    NETWORK_NO_FILL, UNSPECIFIED
}
