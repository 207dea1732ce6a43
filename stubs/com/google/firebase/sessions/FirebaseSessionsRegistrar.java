// Stands in for Firebase Sessions' registrar: sessions are not reported here, so its components are none.
package com.google.firebase.sessions;

import components.ComponentContainer;

public final class FirebaseSessionsRegistrar {
    public static Object a(ComponentContainer container) {
        return null;
    }

    public static Object b(ComponentContainer container) {
        return null;
    }
}
