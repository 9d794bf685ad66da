// Stand-in for the protocol-buffer encoder of Firebase Messaging's reporting, which is not served under this name.
package com.google.android.gms.internal.e;

import com.google.firebase.messaging.a.b_2;

import java.io.ByteArrayOutputStream;

public final class e {
    /** Encodes b_2 with its event as field 1, length-delimited and left out when unset; a_2 has no fields. */
    public static byte[] a(Object message) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (message instanceof b_2 && ((b_2) message).a() != null) {
            byte[] event = a(((b_2) message).a());
            out.write(1 << 3 | 2);
            for (int n = event.length; ; n >>>= 7) {
                if (n < 0x80) {
                    out.write(n);
                    break;
                }
                out.write(n & 0x7f | 0x80);
            }
            out.write(event, 0, event.length);
        }
        return out.toByteArray();
    }
}
