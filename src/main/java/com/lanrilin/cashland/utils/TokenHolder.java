package com.lanrilin.cashland.utils;

public class TokenHolder {

    /**
     * Starts as "" and setToken ignores null, so getToken never returns null.
     */
    private static String token = "";
    private static int counter;

    public static String getToken() {
        return token;
    }

    // Null tokens are ignored and the previous token is kept
    public static void setToken(String token) {
        if (token != null)
            TokenHolder.token = token;
    }
}
