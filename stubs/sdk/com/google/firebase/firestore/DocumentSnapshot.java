/** Stand-in for a Cloud Firestore document snapshot: a copy of one document's fields, if it exists. */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final Map<String, Object> fields;

    DocumentSnapshot(Map<String, Object> fields) {
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    public Map<String, Object> getData() {
        return fields;
    }

    public Object get(String field) {
        return fields == null ? null : fields.get(field);
    }

    public Boolean getBoolean(String field) {
        Object value = get(field);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public String getString(String field) {
        Object value = get(field);
        return value instanceof String ? (String) value : null;
    }
}
