/*
 * Reads key/value lines from a class-loader resource or a given stream. Each key goes into the
 * list in file order, and its value goes into the Properties. Lines whose trimmed text starts with
 * '#' or '!' are skipped. The stream is read to its end, so a second read finds no lines.
 */
package com.normenix.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Properties;

public class FileUtil {
    public FileUtil(String path) {
        // A missing resource leaves input null, and read reports this later as an IOException.
        input = ClassLoader.getSystemResourceAsStream(path);
    }

    public FileUtil(InputStream input) {
        this.input = input;
    }

    public void read(List list, Properties properties)
            throws IOException {
        String name = "";
        String value = "";

        if (input == null) {
            throw new IOException(errorMessage);
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(input));
        String currentLine;
        int split;

        while ((currentLine = in.readLine()) != null) {
            if (currentLine.trim().indexOf('#') == 0
                    || currentLine.trim().indexOf('!') == 0) {
                continue;
            }

            // The line is split at its first '='; a line starting with '=' or having none becomes
            // a whole-line name with an empty value. Blank lines are not skipped, so they add an
            // empty name.
            if ((split = currentLine.indexOf('=')) > 0) {
                name = currentLine.substring(0, split).trim();
                value = currentLine.substring(split + 1).trim();
            } else {
                name = currentLine.trim();
                value = "";
            }

            // A name seen twice is listed twice, while the Properties keeps only the last value.
            list.add(name);
            properties.setProperty(name, value);
        }
    }

    private InputStream input;
    private static final String errorMessage = "";
}
