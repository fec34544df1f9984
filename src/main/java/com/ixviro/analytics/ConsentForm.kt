package com.ixviro.analytics

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import com.ixviro.model.Consent
import com.ixviro.responseAPI.ResponseLogin
import com.ixviro.utils.AppLogger
import com.ixviro.utils.Commons
import com.ixviro.utils.CustomSharedPreference
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.ConsentBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson

object ConsentForm {

    private const val TAG = "ConsentForm"

    /**
     * Using Ump sdk.
     * Requests the consent info and shows the consent form if required.
     * @param activity - current activity
     */
    fun showConsentForm(activity: Activity) {
        // Under-age tagging is always off, so every user is asked as an adult under the consent
        // rules.
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                // The form is shown only when the consent status requires it; otherwise the
                // callback runs at once with a null error.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) {
                    if (it != null){
                        AppLogger.putWarningLog(TAG, String.format("%s: %s", it.errorCode, it.message))
                    }

                    // A form error is only logged, so consent is still read from whatever the
                    // platform stored.
                    if (consentInformation.canRequestAds()){
                        val settings = PreferenceManager.getDefaultSharedPreferences(activity)
                        // The consent SDK writes the IAB TCF purpose string into default shared
                        // preferences; a missing key reads as empty and nothing is stored.
                        val consentInfo = settings.getString("IABTCF_PurposeConsents", "") ?: ""
                        if (consentInfo.isNotEmpty()) {
                            // Only the first character, purpose one, decides consent: "1" grants
                            // it and any other value denies it.
                            if (consentInfo[0] == '1'){
                                gatherConsentAndProcess(true, activity)
                            } else {
                                gatherConsentAndProcess(false, activity)
                            }
                        }
                    }
                }
            },
            {
                // A failed consent info update is only logged; no consent is stored and analytics
                // consent stays unchanged.
                AppLogger.putWarningLog(TAG, String.format("%s: %s", it.errorCode, it.message))
            }
        )
    }

    /**
     * After the consent form, store the info in firebase consent store
     * and locally in sharedPreference
     * @param mContext - context of activity
     * @param status - boolean to indicate the consent info
     * @param email - email of user
     */
    fun storeConsent(mContext: Context, status: Boolean, email: String) {
        val firestore = FirebaseFirestore.getInstance()
        val collectionReference = firestore.collection("user_consent")

        val consent = Consent(email, Commons.getCurrentDate(), status)
        // The document id is the email, so a later answer overwrites the earlier one for the same
        // user.
        val writeTask = collectionReference.document(email).set(consent)

        writeTask.addOnSuccessListener {
            // The local flag takes the stored answer, so a stored refusal keeps it false.
            CustomSharedPreference.getInstance(mContext).userConsent = status
        }.addOnFailureListener { _ ->
            CustomSharedPreference.getInstance(mContext).userConsent = false
        }

        // Analytics consent is set at once and does not wait for the Firestore write to finish.
        storeConsentToFirebase(status, mContext)
    }

    /**
     * Check firebase storage if user is already approved the consent info
     * @param context - context of app
     * @param responseLogin - response consist email of user
     */
    fun checkUserConsent(context: Context, responseLogin: ResponseLogin) {
        val firestore = FirebaseFirestore.getInstance()
        val collectionReference = firestore.collection("user_consent")
        // A failed read, or a document with no status field, leaves the local flag untouched.
        collectionReference.document(responseLogin.email).get().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val userConsent = task.result.getBoolean("status")
                // The local flag takes the stored answer, true or false.
                if (userConsent != null) {
                    CustomSharedPreference.getInstance(context)
                        .userConsent = userConsent
                }
            }
        }
    }

    /**
     * Get the user account info and include in consent data which
     * indicate the user approves the consent form
     * @param status - boolean value
     * @param mContext - context of activity
     */
    private fun gatherConsentAndProcess(status: Boolean, mContext: Context) {
        val jsonCredential = CustomSharedPreference.getInstance(mContext).credentialsDetail
        // Without saved login details there is no email to key the document on, so nothing is
        // stored.
        if (jsonCredential != null) {
            val responseLogin = Gson().fromJson(jsonCredential, ResponseLogin::class.java)
            storeConsent(mContext, status, responseLogin.email)
        }
    }

    /**
     * Store the consent data in firebase
     * @param allowed - boolean value
     * @param context - context of activity
     */
    private fun storeConsentToFirebase(allowed: Boolean, context: Context) {
        // All four consent types take the same value; there is no partial grant.
        Firebase.analytics.setConsent(
            ConsentBuilder().apply {
                analyticsStorage = if (allowed) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
                adStorage = if (allowed) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
                adUserData = if (allowed) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
                adPersonalization = if (allowed) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
            }.asMap()
        )
    }

}
