/*
 * Builds random strings of the requested length from RandomStringUtils: letters and digits,
 * letters only, or digits only; calls are independent, so duplicates are possible.
 */
package com.cx.automation.adk.idgenerator;

import org.apache.commons.lang.RandomStringUtils;

public class IdGenerator {
    public static String generateNumStrID(int idLength) {
        return RandomStringUtils.random(idLength, true, true);
    }

    public static String generateStrID(int idLength) {
        return RandomStringUtils.randomAlphabetic(idLength);
    }

    public static String generateNumID(int idLength) {
        return RandomStringUtils.random(idLength, false, true);
    }
}
