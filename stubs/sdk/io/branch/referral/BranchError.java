/** Stand-in for a Branch error: its message. The Branch stand-in itself never reports one. */
package io.branch.referral;

public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
