package com.ixviro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class is use for storing user ids and login details
 *
 * @see Singleton class
 */


public class CustomSharedPreference {

    /**
     * Created on first use and then shared for the life of the process.
     */
    private static CustomSharedPreference ourInstance = null;

    private final SharedPreferences savePreferences;
    private final SharedPreferences.Editor editor;

    private final static String CREDENTIALS_LOGIN = "userCredentials";
    private final static String NOTIFICATION_PENDING_COUNT = "pendingCountNotifications";
    private final static String NOTIFICATION_PENDING_HISTORY = "pendingNotificationsHistory";
    private final static String NOTIFICATION_TOTAL_COUNT = "totalCountNotifications";
    private final static String IS_NIGHT_MODE = "IsNightMode";

    private final static String SUBSCRIPTIONS = "subscriptionsInApp";

    private final static String BRANCH_LINK_ID ="branchLinkId";
    private final static String BRANCH_TOUCH_ID ="branchTouchId";
    private final static String BRANCH_URL ="branchUrl";
    private final static String SPECIAL_USER_CODE ="specialUserCode";
    private final static String USER_TYPE ="articlyUserType";

    private final static String USER_CONSENT ="articlyUserConsent";

    private boolean isNightModeEnabled = false;

    private CustomSharedPreference(Context context) {
        // All values live in one private preferences file named "IxviroApp", shared by every
        // method here.
        savePreferences = context.getSharedPreferences("IxviroApp", Context.MODE_PRIVATE);
        // One editor is kept and reused for every write, and each setter commits straight away, so
        // no write waits on another.
        editor = savePreferences.edit();
    }

    /**
     * @param context The current context of the application
     * @return CustomSharedPreference object for the app
     */
    public static CustomSharedPreference getInstance(Context context) {

        // Only the first call creates the instance. Later calls ignore their context argument and
        // return the existing object.
        if (ourInstance == null)
            ourInstance = new CustomSharedPreference(context);

        return ourInstance;
    }

    /**
     * @param toJson is the json we want to save in generic way like any other object but conversion
     *               into json have to done first
     * @WorkDone user credentials are stored in form of json
     */
    public void saveCredentialsDetail(String toJson) {
        editor.putString(CREDENTIALS_LOGIN, toJson);
        // commit() writes to disk synchronously before returning, so a read straight after sees
        // the new value.
        editor.commit();
    }

    /**
     * @WorkDone gets the object of type json from sharedprefernce of login credentials
     */
    public String getCredentialsDetail() {
        return savePreferences.getString(CREDENTIALS_LOGIN, null);
    }

    /**
     * Clear login credentials
     */
    public void clearCredentialsDetail() {
        // Putting null removes the key, so getCredentialsDetail returns its null default
        // afterwards.
        editor.putString(CREDENTIALS_LOGIN, null);
        editor.commit();
    }

    /**
     * Clear stored user data and reset the user type
     */
    public void clearPref() {
        // Resets only login-related data. Night mode, consent and the branch values stay as they
        // are.
        clearSubscriptions();
        clearNotificationPendingCount();
        clearCredentialsDetail();
        clearNotificationCount();
        clearNotificationPendingHistory();
        // An empty code matches the default that getSpecialUserCode returns when the key is
        // absent.
        setSpecialUserCode("");
        // "articly" matches the default in getUserType, so a cleared user reads the same as a
        // fresh install.
        setUserType("articly");
    }

    /**
     * @return pending articles count
     * @WorkDone returns pending articles count
     */
    public String getNotificationPendingCount() {
        return savePreferences.getString(NOTIFICATION_PENDING_COUNT, null);
    }

    /**
     * @param toJson is the json we want to save in generic way like any other object but conversion
     *               into json have to done first
     * @WorkDone pending articles count
     */
    public void setNotificationPendingCount(String toJson) {
        editor.putString(NOTIFICATION_PENDING_COUNT, toJson);
        editor.commit();
    }

    /**
     * Clear pending articles count
     */
    public void clearNotificationPendingCount() {
        editor.putString(NOTIFICATION_PENDING_COUNT, null);
        editor.commit();
    }

    /**
     * @return pending notification history
     */
    public String getNotificationPendingHistory() {
        return savePreferences.getString(NOTIFICATION_PENDING_HISTORY, null);
    }

    /**
     * @param toJson is the json we want to save in generic way like any other object but conversion
     *               into json have to done first
     * @WorkDone pending articles history
     */
    public void setNotificationPendingHistory(String toJson) {
        editor.putString(NOTIFICATION_PENDING_HISTORY, toJson);
        editor.commit();
    }

    /**
     * Clear pending notification history
     */
    public void clearNotificationPendingHistory() {
        editor.putString(NOTIFICATION_PENDING_HISTORY, null);
        editor.commit();
    }

    /**
     * @return User notification views count
     */
    public String getNotificationCount() {
        return savePreferences.getString(NOTIFICATION_TOTAL_COUNT, null);
    }

    /**
     * @param toJson is the json we want to save in generic way like any other object but conversion
     *               into json have to done first
     * @WorkDone user notification history views count
     */
    public void setNotificationCount(String toJson) {
        editor.putString(NOTIFICATION_TOTAL_COUNT, toJson);
        editor.commit();
    }

    /**
     * Clear notification history views count
     */
    public void clearNotificationCount() {
        editor.putString(NOTIFICATION_TOTAL_COUNT, null);
        editor.commit();
    }

    public boolean isNightModeEnabled() {
        // Re-reads storage on every call, so the cached field follows the stored value rather than
        // the other way round.
        isNightModeEnabled = savePreferences.getBoolean(IS_NIGHT_MODE, false);
        return isNightModeEnabled;
    }

    /**
     * Flips the stored flag. For example, stored false becomes true, and a missing key counts as
     * false and becomes true.
     */
    public void setIsNightModeEnabled() {
        isNightModeEnabled = savePreferences.getBoolean(IS_NIGHT_MODE, false);
        editor.putBoolean(IS_NIGHT_MODE, !isNightModeEnabled);
        editor.commit();
    }

    public void setIsNightModeEnabled(boolean isNightModeEnabled) {
        this.isNightModeEnabled = isNightModeEnabled;
        editor.putBoolean(IS_NIGHT_MODE, isNightModeEnabled);
        editor.commit();
    }

    public void clearSubscriptions() {
        editor.putString(SUBSCRIPTIONS, null);
        editor.commit();
    }

    public String getSubscriptions() {
        return savePreferences.getString(SUBSCRIPTIONS, null);
    }

    public void setSubscriptions(String toJson) {
        editor.putString(SUBSCRIPTIONS, toJson);
        editor.commit();
    }

    public String getBranchLinkId(){

        // Branch values default to an empty string, never null, so callers can compare them
        // without a null check.
        return savePreferences.getString(BRANCH_LINK_ID,"");
    }

    public void setBranchLinkId(String branchLinkId) {
        editor.putString(BRANCH_LINK_ID, branchLinkId);
        editor.commit();
    }

    public String getBranchTouchId(){
        return savePreferences.getString(BRANCH_TOUCH_ID,"");
    }

    public void setBranchTouchId(String branchTouchId) {
        editor.putString(BRANCH_TOUCH_ID, branchTouchId);
        editor.commit();
    }

    public String getBranchUrl(){
        return savePreferences.getString(BRANCH_URL,"");
    }

    public void setBranchUrl(String branchUrl) {
        editor.putString(BRANCH_URL, branchUrl);
        editor.commit();
    }

    public String getSpecialUserCode(){ return savePreferences.getString(SPECIAL_USER_CODE,"");  }

    public void setSpecialUserCode(String specialUserCode) {
        editor.putString(SPECIAL_USER_CODE, specialUserCode);
        editor.commit();
    }

    /**
     * Falls back to "articly" when no user type has been stored.
     */
    public String getUserType(){ return savePreferences.getString(USER_TYPE,"articly");  }

    public void setUserType(String userType) {
        editor.putString(USER_TYPE, userType);
        editor.commit();
    }

    /**
     * Consent is false until setUserConsent stores true.
     */
    public Boolean getUserConsent() { return savePreferences.getBoolean(USER_CONSENT,false); }

    /**
     * The Boolean is unboxed by putBoolean, so a null argument throws instead of clearing the
     * value.
     */
    public void setUserConsent(Boolean userConsent) {
        editor.putBoolean(USER_CONSENT, userConsent);
        editor.commit();
    }

}
