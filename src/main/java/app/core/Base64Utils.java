/*
 * Decodes a Base64 string using Android's default flags and reads the bytes as UTF-8 text. Blank
 * or whitespace-only input returns "" without decoding, and if the pre-KitKat charset lookup
 * fails, the stack trace is printed and "" is returned.
 */
package app.core;

import android.os.Build;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class Base64Utils {

    public static String decodeBase64(String base64) {
        if (base64.trim().length() == 0) {
            return "";
        }

        // Base64.decode throws IllegalArgumentException on malformed input, and that exception
        // propagates to the caller.
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        String text = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                text = new String(data, StandardCharsets.UTF_8);
            } else {
                text = new String(data, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return text;
    }

}
