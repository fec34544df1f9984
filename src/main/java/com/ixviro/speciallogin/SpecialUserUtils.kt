/*
 * Wraps Firebase and Play Billing calls for users who hold a membership code. Three methods start
 * an asynchronous Firestore or Auth request and pass the task to the caller's listener, so results
 * arrive later. markCodeInactive handles its own result, and isSubscriptionDateValid works
 * synchronously on date strings.
 */
package com.ixviro.speciallogin

import android.content.Context
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.ixviro.R
import com.ixviro.utils.Commons
import com.ixviro.utils.CustomSharedPreference
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Locale

object SpecialUserUtils {
    /**
     * Fetches the users document whose ID is the email; the listener decides from the snapshot
     * whether a plan is active.
     */
    fun isPlanActiveForSpecialUser(
        email: String,
        onCompleteListener: OnCompleteListener<DocumentSnapshot>
    ) {
        FirebaseFirestore.getInstance().collection("telekom_users")
            .document(email)
            .get()
            .addOnCompleteListener(onCompleteListener)
    }

    /**
     * Success or failure of the anonymous sign-in reaches the listener through the completed task.
     */
    fun doAnonymousLogin(onCompleteListener: OnCompleteListener<AuthResult>) {
        FirebaseAuth.getInstance().signInAnonymously()
            .addOnCompleteListener(onCompleteListener)
    }

    /**
     * Reads the stored code from shared preferences; a null or empty code makes no Firestore call,
     * otherwise that code's document gets isActive set to false.
     */
    fun markCodeInactive(context: Context) {
        val activationCode =
            CustomSharedPreference.getInstance(context).specialUserCode
        if (!activationCode.isNullOrEmpty()) {
            FirebaseFirestore.getInstance().collection("telekom_activation_codes")
                .document(activationCode)
                .update("isActive", false)
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        // Only a failed update is reported, as a short toast; success shows
                        // nothing.
                        Toast.makeText(context,
                            context.resources.getString(R.string.error_message),
                            Toast.LENGTH_SHORT).show()
                    }
                }
        }
    }

    /**
     * Makes the same lookup as isPlanActiveForSpecialUser, the users document keyed by email.
     */
    fun isUserExistedInFirebase(
        email: String,
        onCompleteListener: OnCompleteListener<DocumentSnapshot>
    ) {
        FirebaseFirestore.getInstance().collection("telekom_users")
            .document(email)
            .get()
            .addOnCompleteListener(onCompleteListener)
    }

    // The query is asynchronous, so the value returned here is the one set before the callback runs.
    fun haveActiveSubscription(billingClient: BillingClient): Boolean {
        var result = false
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        ) { _: BillingResult?, purchases: List<Purchase> ->
            if (purchases.isNotEmpty()) {
                result = true
            }
        }

        return result
    }

    fun isSubscriptionDateValid(endDate: String?): Boolean {
        var result = false

        // The pattern uses HH, the 24-hour field, as the stored dates do.
        val format1 = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())

        // Both strings must match the pattern above; parse throws ParseException on unreadable
        // text, so a malformed end date raises an error rather than returning false.
        val expiryDate = endDate?.let { format1.parse(it) }
        val currentDate = format1.parse(Commons.getCurrentDate())
        if (currentDate != null && expiryDate != null) {
            // The check is strict: an end time equal to now gives false, one a second later gives
            // true, and a null end date stays false.
            result = currentDate.before(expiryDate)
        }

        return result
    }
}
