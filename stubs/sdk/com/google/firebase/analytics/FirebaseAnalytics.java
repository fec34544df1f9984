/**
 * Stand-in for Firebase Analytics: nothing is sent anywhere; it records what it is given.
 * Test hooks: FirebaseAnalytics.LOGGED_EVENTS holds every logged event (name and a copy of its
 * params) in
 * order; FirebaseAnalytics.getUserId() and FirebaseAnalytics.getConsent() give the last values set.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAnalytics {

    /** Every event logged in this process, oldest first. Events may come from worker threads. */
    public static final List<Pair<String, Bundle>> LOGGED_EVENTS = Collections.synchronizedList(new ArrayList<>());

    private static FirebaseAnalytics instance;

    /** One id per process, standing for the id of this app installation. */
    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");
    private final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);
    private String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        LOGGED_EVENTS.add(Pair.create(name, params == null ? null : new Bundle(params)));
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
    }

    public synchronized Map<ConsentType, ConsentStatus> getConsent() {
        return new EnumMap<>(consent);
    }

    public String getFirebaseInstanceId() {
        return appInstanceId;
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CURRENCY = "currency";
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public enum ConsentType {
        AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED, DENIED
    }
}
