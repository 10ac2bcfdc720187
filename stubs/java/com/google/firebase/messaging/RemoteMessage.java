// Stand-in for Firebase's RemoteMessage (push service, not rebuilt): a pushed message read from
// the extras of the intent that started FirebaseMessagingService. The extra "from" is the sender,
// the extra "notification_body" (if any) the notification's body, and every other string extra
// belongs to the data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_NOTIFICATION_BODY = "notification_body";

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        Map<String, String> payload = new HashMap<>();
        String sender = null;
        String body = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                String value = extras.getString(key);
                if (value == null) {
                    continue;
                }
                if (EXTRA_FROM.equals(key)) {
                    sender = value;
                } else if (EXTRA_NOTIFICATION_BODY.equals(key)) {
                    body = value;
                } else {
                    // Every remaining string extra lands in the data map here, whereas Firebase
                    // leaves its own keys, such as collapse_key and message_type, out of it.
                    payload.put(key, value);
                }
            }
        }
        this.from = sender;
        this.data = Collections.unmodifiableMap(payload);
        this.notification = body == null ? null : new Notification(body);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
