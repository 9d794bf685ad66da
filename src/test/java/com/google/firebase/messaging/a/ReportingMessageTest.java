package com.google.firebase.messaging.a;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ReportingMessageTest {
    @Test
    public void serializesTheEventAsFieldOneOnlyWhenSet() {
        assertArrayEquals(new byte[0], b_2.b().a().c());
        assertArrayEquals(new byte[]{0x0a, 0x00}, b_2.b().a(new a_2()).a().c());
    }
}
