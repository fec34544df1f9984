/**
 * Stand-in for Cloud Firestore: an in-memory document store for this process that starts empty.
 * Documents are field maps kept under "collection/document". A test adds data through the same
 * calls as the app (collection(..).document(..).set(map)) and empties the store with
 * FirebaseFirestore.clearPersistence().
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private final Map<String, Map<String, Object>> documents = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Removes every document. */
    public Task<Void> clearPersistence() {
        // Empties the whole store; Firestore only drops its local cache and fails while the
        // instance runs.
        synchronized (documents) {
            documents.clear();
        }
        return Tasks.forResult(null);
    }

    /** A copy of the document's fields, or null when there is no such document. */
    Map<String, Object> read(String path) {
        synchronized (documents) {
            Map<String, Object> fields = documents.get(path);
            return fields == null ? null : new HashMap<>(fields);
        }
    }

    void write(String path, Map<String, Object> fields) {
        synchronized (documents) {
            documents.put(path, new HashMap<>(fields));
        }
    }

    /** Sets one field of an existing document; false when the document does not exist. */
    boolean writeField(String path, String field, Object value) {
        synchronized (documents) {
            Map<String, Object> fields = documents.get(path);
            if (fields == null) {
                return false;
            }
            fields.put(field, value);
            return true;
        }
    }
}
