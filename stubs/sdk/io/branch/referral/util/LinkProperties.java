/** Stand-in for Branch link properties: channel, feature, campaign, stage and control parameters. */
package io.branch.referral.util;

import java.util.HashMap;

/**
 * Only channel, feature, campaign, stage and control parameters are kept; the Branch class also
 * has an alias, tags and a match duration.
 */
public class LinkProperties {

    private final HashMap<String, String> controlParams = new HashMap<>();
    private String channel;
    private String feature;
    private String campaign;
    private String stage;

    public LinkProperties setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public LinkProperties setCampaign(String campaign) {
        this.campaign = campaign;
        return this;
    }

    public LinkProperties setStage(String stage) {
        this.stage = stage;
        return this;
    }

    public LinkProperties addControlParameter(String key, String value) {
        controlParams.put(key, value);
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public String getFeature() {
        return feature;
    }

    public String getCampaign() {
        return campaign;
    }

    public String getStage() {
        return stage;
    }

    public HashMap<String, String> getControlParams() {
        return controlParams;
    }
}
