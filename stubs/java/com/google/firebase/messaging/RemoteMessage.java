// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.RemoteMessage): a plain value class for one
// push message, made with its Builder (push delivery is not rebuilt).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final String to;
    private final String messageId;
    private final String messageType;
    private final String collapseKey;
    private final int ttl;
    private final long sentTime;
    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(Builder b) {
        from = b.from;
        to = b.to;
        messageId = b.messageId;
        messageType = b.messageType;
        collapseKey = b.collapseKey;
        ttl = b.ttl;
        // The time is stamped when build() runs, unlike Firebase, where a Builder-made message
        // carries no sent time and getSentTime returns 0.
        sentTime = System.currentTimeMillis();
        data = Collections.unmodifiableMap(new HashMap<>(b.data));
        notification = b.notification;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public int getTtl() {
        return ttl;
    }

    public long getSentTime() {
        return sentTime;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The notification part (title, body), or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {
        private final String title;
        private final String body;
        private final String clickAction;

        /**
         * This constructor is public here, unlike Firebase, where it is not public and a
         * notification part comes only from a received push.
         */
        public Notification(String title, String body, String clickAction) {
            this.title = title;
            this.body = body;
            this.clickAction = clickAction;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getClickAction() {
            return clickAction;
        }
    }

    public static final class Builder {
        private final String to;
        private String from;
        private String messageId;
        private String messageType;
        private String collapseKey;
        private int ttl;
        private final Map<String, String> data = new HashMap<>();
        private Notification notification;

        public Builder(String to) {
            this.to = to;
        }

        public Builder setFrom(String from) {
            this.from = from;
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setMessageType(String messageType) {
            this.messageType = messageType;
            return this;
        }

        public Builder setCollapseKey(String collapseKey) {
            this.collapseKey = collapseKey;
            return this;
        }

        public Builder setTtl(int ttl) {
            this.ttl = ttl;
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setNotification(Notification notification) {
            this.notification = notification;
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(this);
        }
    }
}
