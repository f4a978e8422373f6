// Stand-in for Firebase's RemoteMessage: a cloud message's sender and data.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(data);
    }

    /** The sender, e.g. a topic "/topics/name"; null when the message names none. */
    public String getFrom() {
        return from;
    }

    /** The data entries. */
    public Map<String, String> getData() {
        return data;
    }
}
