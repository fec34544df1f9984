/** Stand-in for the Branch standard event names the app logs. */
package io.branch.referral.util;

public enum BRANCH_STANDARD_EVENT {
    LOGIN, INITIATE_STREAM, COMPLETE_REGISTRATION, INITIATE_PURCHASE;

    public String getName() {
        return name();
    }
}
