/*
 * Static helpers: the device's Android id (an empty string when there is none), an MD5 hex digest
 * and a Base64 encoding of UTF-8 text, and an e-mail format check against Android's EMAIL_ADDRESS
 * pattern.
 */
package com.elsatia.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;
import android.util.Patterns;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utility {

    /** 裝置id, 沒有時為空字串 */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String md5encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so "%032x" pads back to 32 hex digits. A digest
            // starting with 0x0f would otherwise print only 31.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this wrapping is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String b64encode(String text) {
        // NO_WRAP keeps the result on one line. Default Base64 flags insert line breaks into long
        // output.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static boolean checkEmailFormat(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
