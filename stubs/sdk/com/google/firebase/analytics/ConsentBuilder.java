/**
 * Stand-in for the Firebase Analytics consent builder: four consent values (Kotlin properties
 * through the getters and setters) turned into the map that setConsent takes; unset ones are left out.
 */
package com.google.firebase.analytics;

import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;

import java.util.EnumMap;
import java.util.Map;

public class ConsentBuilder {

    private ConsentStatus analyticsStorage;
    private ConsentStatus adStorage;
    private ConsentStatus adUserData;
    private ConsentStatus adPersonalization;

    public ConsentStatus getAnalyticsStorage() {
        return analyticsStorage;
    }

    public void setAnalyticsStorage(ConsentStatus analyticsStorage) {
        this.analyticsStorage = analyticsStorage;
    }

    public ConsentStatus getAdStorage() {
        return adStorage;
    }

    public void setAdStorage(ConsentStatus adStorage) {
        this.adStorage = adStorage;
    }

    public ConsentStatus getAdUserData() {
        return adUserData;
    }

    public void setAdUserData(ConsentStatus adUserData) {
        this.adUserData = adUserData;
    }

    public ConsentStatus getAdPersonalization() {
        return adPersonalization;
    }

    public void setAdPersonalization(ConsentStatus adPersonalization) {
        this.adPersonalization = adPersonalization;
    }

    public Map<ConsentType, ConsentStatus> asMap() {
        Map<ConsentType, ConsentStatus> map = new EnumMap<>(ConsentType.class);
        if (analyticsStorage != null) map.put(ConsentType.ANALYTICS_STORAGE, analyticsStorage);
        if (adStorage != null) map.put(ConsentType.AD_STORAGE, adStorage);
        if (adUserData != null) map.put(ConsentType.AD_USER_DATA, adUserData);
        if (adPersonalization != null) map.put(ConsentType.AD_PERSONALIZATION, adPersonalization);
        return map;
    }
}
