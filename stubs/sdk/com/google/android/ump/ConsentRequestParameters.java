/**
 * Stand-in for the UMP consent request parameters. Under-age tagging would only change the form,
 * and the UMP stand-in never requires one, so the tag is not kept.
 */
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
