/*
 * Stream helpers: one copies raw bytes from an input stream to an output stream, the other reads a
 * text stream fully into one string.
 */
package com.ixbeza.nikipoo.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class BufferManager {

    /**
     * Copies in 1024-byte chunks until read returns -1. Any exception ends the copy silently, so a
     * caller cannot tell a partial copy from a complete one, and neither stream is closed here.
     */
    public static void copyStream(InputStream is, OutputStream os) {
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                // Read bytes from input stream
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;

                // Write bytes to output stream
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns an empty string for a null stream. readLine drops line terminators, so lines are
     * joined with no separator: a, newline, b becomes ab. The stream is closed even if reading
     * throws, and decoding uses the platform default charset.
     */
    public static String streamToString(final InputStream inputStream) throws IOException {

        String resultString = "";
        if (inputStream != null) {
            StringBuilder stringBuilder = new StringBuilder();

            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = bufferedReader.readLine()) != null)
                    stringBuilder.append(line);

                bufferedReader.close();
            } finally {
                inputStream.close();
            }
            resultString = stringBuilder.toString();
        }
        return resultString;
    }
}
