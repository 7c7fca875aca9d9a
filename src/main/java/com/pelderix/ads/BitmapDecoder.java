/*
 * Turns raw image bytes into a Bitmap, rejecting null or empty input before BitmapFactory is
 * called.
 */
package com.pelderix.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDecoder {
    /** The decoded image, or null when the bytes are missing or no image. */
    public static Bitmap decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // BitmapFactory returns null for bytes it cannot decode, so null covers both missing data
        // and non-image data.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
