// Stand-in for the event message of Firebase Messaging's reporting, which is not served under this name; it has no fields.
package com.google.firebase.messaging.a;

public final class a_2 {
}
