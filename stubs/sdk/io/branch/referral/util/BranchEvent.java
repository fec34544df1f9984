/**
 * Stand-in for a Branch event: nothing is sent; logEvent records the event in
 * BranchEvent.LOGGED_EVENTS (the test hook, oldest first; events may come from worker threads).
 */
package io.branch.referral.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BranchEvent {

    public static final List<BranchEvent> LOGGED_EVENTS = Collections.synchronizedList(new ArrayList<>());

    private final String eventName;
    private final Map<String, String> customData = new HashMap<>();
    private String customerEventAlias;
    private String transactionID;
    private String description;

    public BranchEvent(BRANCH_STANDARD_EVENT event) {
        this(event.getName());
    }

    public BranchEvent(String eventName) {
        this.eventName = eventName;
    }

    public BranchEvent setCustomerEventAlias(String customerEventAlias) {
        this.customerEventAlias = customerEventAlias;
        return this;
    }

    public BranchEvent setTransactionID(String transactionID) {
        this.transactionID = transactionID;
        return this;
    }

    public BranchEvent setDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchEvent addCustomDataProperty(String key, String value) {
        customData.put(key, value);
        return this;
    }

    /**
     * This always returns true, the result of adding to the synchronized list, and ignores the
     * context, unlike Branch, which returns false when it cannot log the event.
     */
    public boolean logEvent(Context context) {
        return LOGGED_EVENTS.add(this);
    }

    public String getEventName() {
        return eventName;
    }

    public String getCustomerEventAlias() {
        return customerEventAlias;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getCustomData() {
        return customData;
    }
}
