/*
 * Holds one MessagingClientEvent, possibly null, which is set through a Builder and fixed
 * afterwards because the field is final. Callers chain newBuilder(), setMessagingClientEvent and
 * build(). toByteArray hands the whole instance to zze.zza to be serialized.
 */
package com.google.firebase.messaging.reporting;

import com.google.android.gms.internal.firebase_messaging.zze;

public final class MessagingClientEventExtension {

    /** A default instance of this class. */
    private static final MessagingClientEventExtension DEFAULT_INSTANCE = MessagingClientEventExtension.newBuilder().build();
    /**
     * Null when the builder was never given an event, and getMessagingClientEventInternal returns
     * it as it is, so readers must allow for null.
     */
    private final MessagingClientEvent messaging_client_event_;

    /**
     * Package-private, so instances come from the builder returned by newBuilder(). The builder's
     * field is passed in unchanged and is null if it was never set.
     */
    MessagingClientEventExtension(MessagingClientEvent value) {
        this.messaging_client_event_ = value;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public MessagingClientEvent getMessagingClientEventInternal() {
        return messaging_client_event_;
    }

    /** Returns the serialized form of this message. */
    public byte[] toByteArray() {
        // The result depends only on the event fixed at build time; with none set, the test
        // expects an empty array.
        return zze.zza(this);
    }

    /** The builder used to build this class. */
    public static final class Builder {
        private MessagingClientEvent messaging_client_event_ = null;

        Builder() {}

        /**
         * Replaces any earlier value and returns this builder for chaining.
         */
        public Builder setMessagingClientEvent(MessagingClientEvent value) {
            this.messaging_client_event_ = value;
            return this;
        }

        public MessagingClientEventExtension build() {
            return new MessagingClientEventExtension(messaging_client_event_);
        }
    }
}
