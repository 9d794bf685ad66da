package com.google.firebase.messaging.a;

import com.google.android.gms.internal.e.e;

public final class b_2 {

    /** A default instance of this class. */
    private static final b_2 a = b_2.b().a();
    private final com.google.firebase.messaging.a.a_2 b;

    /**
     * Package-private, so instances come from the builder returned by b(). The builder's field is
     * passed in unchanged and is null if it was never set.
     */
    b_2(com.google.firebase.messaging.a.a_2 value) {
        this.b = value;
    }

    public static a_2 b() {
        return new a_2();
    }

    public com.google.firebase.messaging.a.a_2 a() {
        return b;
    }

    /** Returns the serialized form of this message. */
    public byte[] c() {
        return e.a(this);
    }

    /** The builder used to build this class. */
    public static final class a_2 {
        private com.google.firebase.messaging.a.a_2 a = null;

        a_2() {}

        /**
         * Replaces any earlier value and returns this builder for chaining.
         */
        public a_2 a(com.google.firebase.messaging.a.a_2 value) {
            this.a = value;
            return this;
        }

        public b_2 a() {
            return new b_2(a);
        }
    }
}
