/** Stand-in for the UMP consent form: only its dismissal listener is used (no form is ever shown). */
package com.google.android.ump;

public class ConsentForm {

    private ConsentForm() {
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
