/*
 * Encodes bytes with Java's standard Base64 alphabet, padded and without line breaks.
 */
package com.dorvilin.lavo.util;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
