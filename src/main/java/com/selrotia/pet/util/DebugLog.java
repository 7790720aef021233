package com.selrotia.pet.util;

/**
 * Logging stub; does nothing.
 */
public class DebugLog {
    /**
     * Discards the message, so calls cost nothing beyond building the string.
     */
    public static void log(String message) { }
}
