/*
 * Encoding helpers: Base64 for text, for Basic authorization headers and for JPEG bitmaps, Base64
 * back to a bitmap, and a SHA-1 digest written as lowercase hex. Each method works only on its
 * arguments; the one instance field is the log tag.
 */
package com.dalmeza.appointment.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressWarnings("deprecation")
public class Base64Utility {

    /**
     * The simple class name, used only as the tag when encodeToBase64 logs a failure.
     */
    private final String LOG_TAG = getClass().getSimpleName();

    /**
     * Base64.DEFAULT inserts line breaks into long output and ends it with a newline. Below FROYO,
     * byteArr stays null and new String(null) throws; the catch logs this, as it does a null str,
     * and "" is returned, so despite the throws clause nothing escapes.
     */
    public String encodeToBase64(String str) throws Exception {

        byte[] byteArr = null;
        String strBase64 = "";

        try {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                byteArr= android.util.Base64.encode(str.getBytes(), Base64.DEFAULT);
            }
            strBase64 = new String(byteArr);
        } catch (Exception e) {
            Logger.StaticLogger.dispLog(LOG_TAG, "Error to convert Base64 String" + e.toString());
        }
        return strBase64;
    }

    // Encode to base64 String
    public String encodeToBase64Auth(String email, String password) {
        String str = email + ":"+ password;

        // NO_WRAP keeps the header on one line in the standard alphabet that Basic auth decodes;
        // getBytes() uses the platform charset, so non-ASCII credentials may encode differently
        // per device.
        return "Basic " + android.util.Base64.encodeToString(str.getBytes(), android.util.Base64.NO_WRAP);
    }

    public String encodeToBase64AuthToken(String email, String password, String token) {
        String str = email + ":"+ password + ":"+ token ;


        return "Basic " + android.util.Base64.encodeToString(str.getBytes(), android.util.Base64.NO_WRAP);
    }

    /**
     * ISO-8859-1 yields exactly one byte per char, so length() is also the byte count; chars
     * outside Latin-1 become '?'. The 20-byte digest comes back as 40 hex characters.
     */
    public String encodeToSHA1(String textToConvert)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        final MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        messageDigest.update(textToConvert.getBytes("iso-8859-1"), 0,
                textToConvert.length());
        byte[] sha1hash = messageDigest.digest();
        return convertToHex(sha1hash);
    }

    /**
     * The do-while runs twice per byte, high nibble first: two_halfs tests 0 < 1, then 1 < 1. For
     * byte 0xA3 the first pass gives 10, appended as 'a', and the second gives 3, appended as '3'.
     * The & 0x0F strips sign extension, so negative bytes still give 0 to 15.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    // for image to base64 conversion
    public String encodeTobase64(Bitmap image){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(imageBytes,Base64.DEFAULT);
        return imageEncoded;
    }

    // for base64 to image conversion
    public Bitmap decodeBase64(String image){
        // Malformed input throws IllegalArgumentException, and bytes that are not an image make
        // decodeByteArray return null.
        byte[] decodedByte = Base64.decode(image, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}
