package com.ixviro.utils;

/**
 * App-wide constant values.
 */
public class Constants {

    public static class EXTRA_PARAMS {
        /** Display name of the push notification channel. */
        public static final String CHANNEL = "IxviroFCM";
    }
}
