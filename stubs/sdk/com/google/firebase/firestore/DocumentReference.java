/**
 * Stand-in for a Cloud Firestore document reference: reads and writes one document of the
 * in-memory store. set() turns an object's fields (or a map) into the document's field map through
 * Gson, so numbers come back as Double. update() of a missing document fails, as on the server.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.gson.Gson;

import java.util.Map;

public class DocumentReference {

    private static final Gson GSON = new Gson();

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(firestore.read(path)));
    }

    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        firestore.write(path, GSON.fromJson(GSON.toJsonTree(data), Map.class));
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value) {
        // A dotted field stays one literal key here; Firestore reads it as a nested path.
        if (!firestore.writeField(path, field, value)) {
            return Tasks.forException(new FirebaseException("NOT_FOUND: No document to update: " + path));
        }
        return Tasks.forResult(null);
    }
}
