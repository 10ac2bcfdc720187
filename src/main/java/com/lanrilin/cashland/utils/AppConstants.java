/*
 * Holds two constants: a carriage-return line feed and a changeable client id.
 */
package com.lanrilin.cashland.utils;

public class AppConstants {
    private static final String LINE_FEED = "\r\n";
    public static String clientId = "YOUR_CLIENT_ID";
}
