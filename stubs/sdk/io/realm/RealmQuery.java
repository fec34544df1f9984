/** Stand-in for a Realm query: rows of one class whose fields equal the given values. */
package io.realm;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Filters the stored rows of one class by field equality and returns copies built from them with
 * Gson, unlike Realm, whose query results are live managed objects that follow later writes.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Map<String, JsonElement> conditions = new LinkedHashMap<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        conditions.put(fieldName, value == null ? null : new JsonPrimitive(value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.put(fieldName, value == null ? null : new JsonPrimitive(value));
        return this;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (JsonObject row : realm.rows(clazz)) {
            if (matches(row)) {
                results.add(Realm.GSON.fromJson(row, clazz));
            }
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private boolean matches(JsonObject row) {
        for (Map.Entry<String, JsonElement> condition : conditions.entrySet()) {
            JsonElement stored = row.get(condition.getKey());
            if (stored != null && stored.isJsonNull()) {
                stored = null;
            }
            if (!Objects.equals(stored, condition.getValue())) {
                return false;
            }
        }
        return true;
    }
}
