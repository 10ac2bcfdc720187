/*
 * Shared string keys: shared-preference names for stored values, the global messaging topic name,
 * and local-broadcast actions such as REGISTRATION_COMPLETE, which the token service sends.
 */
package com.lanrilin.cashland.utils;

public class PrefKeys {

    /**
     * Copied from AppConstants.clientId when this class is initialized.
     */
    public static String hostPrefix = AppConstants.clientId;
    public static String TOKEN = "firebase_id";
    public static String IMEI = "device_id";
    public static String EMAIL = "hot_mail";

    // global topic to receive app wide push notifications
    public static final String TOPIC_GLOBAL = "global";

    // broadcast receiver intent filters
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";

    public static final String SHARED_PREF = "ah_firebase";

}
