/*
 * Checks the serialized bytes. An extension built with no event yields an empty array, and one
 * wrapping an event whose project number is 1 yields a fixed four-byte sequence.
 */
package com.google.firebase.messaging.reporting;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ReportingMessageTest {
    @Test
    public void serializesTheEventAsFieldOneOnlyWhenSet() {
        assertArrayEquals(new byte[0], MessagingClientEventExtension.newBuilder().build().toByteArray());
        assertArrayEquals(new byte[]{0x0a, 0x02, 0x08, 0x01}, MessagingClientEventExtension.newBuilder()
                .setMessagingClientEvent(MessagingClientEvent.newBuilder().setProjectNumber(1).build()).build().toByteArray());
    }
}
