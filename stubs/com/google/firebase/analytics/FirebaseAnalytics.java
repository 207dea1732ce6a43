// Stands in for Firebase Analytics (analytics reporting is not rebuilt): events and user properties are kept in memory and logged, none is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private static Context app;
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final Map<String, String> userProperties = new ConcurrentHashMap<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        // One per application: a new process (a new Application) starts with no events.
        if (instance == null || app != context.getApplicationContext()) {
            instance = new FirebaseAnalytics();
            app = context.getApplicationContext();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        this.events.add(name);
        Log.d("FA", "Logging event: " + name + (params == null ? "" : " " + params));
    }

    public void setUserProperty(String name, String value) {
        if (value == null) {
            this.userProperties.remove(name);
        } else {
            this.userProperties.put(name, value);
        }
    }
}
