/**
 * Stand-in for Realm, whose native core does not run on the JVM: a small store of RealmObjects
 * kept as JSON (through Gson) in "default.realm.json" in the files dir given to init, one array of
 * rows per class. Writes go through executeTransaction(r -> r.insertOrUpdate(object)),
 * which replaces the row with the same @PrimaryKey. Queries return detached copies.
 */
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.realm.annotations.PrimaryKey;

public class Realm {

    private static final String FILE_NAME = "default.realm.json";
    static final Gson GSON = new Gson();
    private static File filesDir;

    private final File file;
    private boolean inTransaction;

    private Realm(File file) {
        this.file = file;
    }

    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
    }

    /**
     * The configuration is ignored in this stub, unlike Realm, where it sets the file, schema and
     * migration rules that later instances use.
     */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static synchronized Realm getDefaultInstance() {
        if (filesDir == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(new File(filesDir, FILE_NAME));
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (Realm.class) {
            inTransaction = true;
            try {
                // Each insertOrUpdate saves the file at once, so a transaction that throws keeps
                // its earlier writes, unlike Realm, which cancels the whole transaction.
                transaction.execute(this);
            } finally {
                inTransaction = false;
            }
        }
    }

    /** Stores the object, replacing the stored one with the same primary key. */
    public void insertOrUpdate(RealmObject object) {
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
        JsonObject store = load();
        String key = primaryKey(object.getClass());
        JsonObject added = GSON.toJsonTree(object).getAsJsonObject();
        JsonArray rows = new JsonArray();
        for (JsonElement row : table(store, object.getClass())) {
            if (key == null || !added.has(key) || !added.get(key).equals(row.getAsJsonObject().get(key))) {
                rows.add(row);
            }
        }
        rows.add(added);
        store.add(object.getClass().getName(), rows);
        save(store);
    }

    /**
     * This does nothing in this stub, unlike Realm, where closing releases the instance; here
     * getDefaultInstance returns a new object on each call.
     */
    public void close() {
    }

    /** The stored rows of one class. */
    List<JsonObject> rows(Class<?> clazz) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : table(load(), clazz)) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    private static JsonArray table(JsonObject store, Class<?> clazz) {
        JsonArray rows = store.getAsJsonArray(clazz.getName());
        return rows != null ? rows : new JsonArray();
    }

    private static String primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return field.getName();
                }
            }
        }
        return null;
    }

    private JsonObject load() {
        synchronized (Realm.class) {
            if (!file.exists()) {
                return new JsonObject();
            }
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
    }

    private void save(JsonObject store) {
        synchronized (Realm.class) {
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(store, writer);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + file, e);
            }
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
