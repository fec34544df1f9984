/** Stand-in for Branch content metadata: the custom key/value pairs of a piece of content. */
package io.branch.referral.util;

import org.json.JSONObject;

import java.util.HashMap;

public class ContentMetadata {

    private final HashMap<String, String> customMetadata = new HashMap<>();

    public ContentMetadata addCustomMetadata(String key, String value) {
        customMetadata.put(key, value);
        return this;
    }

    public HashMap<String, String> getCustomMetadata() {
        return customMetadata;
    }

    public JSONObject convertToJson() {
        return new JSONObject(customMetadata);
    }
}
