/*
 * Turns an InputStream into one String by copying decoded characters in fixed-size chunks.
 */
package com.dalmeza.appointment.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InputStreamUtil {

    /**
     * Reads the whole stream as UTF-8 text, line breaks included, and closes it.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        StringBuilder result = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
            // Chunked reads keep every line break exactly as sent, where readLine would drop them.
            char[] buffer = new char[4096];
            int count;
            while ((count = bufferedReader.read(buffer)) != -1) {
                result.append(buffer, 0, count);
            }
        } finally {
            // Closing the reader also closes the wrapped stream, and the finally block does it
            // even when a read throws.
            bufferedReader.close();
        }
        return result.toString();
    }
}
