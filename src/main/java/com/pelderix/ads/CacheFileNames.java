/*
 * Hashes a url into a stable file name, so the same url always finds the same cache file.
 */
package com.pelderix.ads;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The one url -> cache file name mapping, shared by ImageLoader (writer) and InterstitialActivity
 * (reader).
 */
public final class CacheFileNames {
    public static String toFileName(String url) {
        try {
            // String.valueOf turns a null url into "null", so null still gets a name. The digest
            // is printed as 32 lowercase hex digits, padded with zeros.
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest(String.valueOf(url).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            // If MD5 is unavailable, the name falls back to the decimal, possibly negative, String
            // hashCode.
            return String.valueOf(String.valueOf(url).hashCode());
        }
    }
}
