/** Stand-in for the Branch sharing helper: the preferred sharing targets a share sheet names. */
package io.branch.referral;

public class SharingHelper {

    private SharingHelper() {
    }

    public enum SHARE_WITH {
        FACEBOOK, EMAIL, MESSAGE, HANGOUT, WHATS_APP
    }
}
