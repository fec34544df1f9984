// Stand-in for the app's backend https://backend.example/api/web/v1/ (test scope): an HTTPS
// server on 127.0.0.1:443 with in-memory data seeded from backend-data.json.
package com.ixviro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend the app talks to, served on 127.0.0.1:443 for the host name backend.example (the
 * JVM maps that name through the hosts file beside the data file and trusts backend.p12). It keeps
 * categories, providers, news, home rows and users in memory, seeded from the class-path resource
 * /backend-data.json, and serves the audio and image files the data names under /media/. A bearer
 * auth_key identifies the user; bookmarks, listen reports and interests are kept per user.
 */
public final class BackendStandIn {

    private static final String API = "/api/web/v1/";
    private static final String MEDIA = "/media/";
    private static final int PAGE_SIZE = 10;
    private static final Set<String> NEEDS_USER = Set.of("POST user/logout", "POST user/reset-password",
            "POST user/delete", "POST user/interest", "POST news/add-bookmark", "GET news/bookmark-listing",
            "POST news/news-read");

    private static HttpsServer server;
    private static JsonObject data;
    private static final Set<String> mediaFiles = new HashSet<>();
    private static final List<Map<String, String>> contacts = new ArrayList<>();
    private static int nextUserId;

    private BackendStandIn() {
    }

    /**
     * Starts the server once per JVM with freshly seeded data; later calls do nothing.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        reset();
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "stubs/backend/backend.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", BackendStandIn::handle);
            server.start();
        } catch (Exception e) {
            server = null;
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Drops every change (users, bookmarks, listen reports, contact messages) and seeds the data
     * file again.
     */
    public static synchronized void reset() {
        InputStream in = BackendStandIn.class.getResourceAsStream("/backend-data.json");
        if (in == null) {
            throw new IllegalStateException("backend-data.json is not on the class path");
        }
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        mediaFiles.clear();
        collectMedia(data);
        contacts.clear();
        nextUserId = 1;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            user.addProperty("auth_key", newKey());
            user.add("bookmarks", new JsonArray());
            user.add("reads", new JsonObject());
            nextUserId = Math.max(nextUserId, user.get("id").getAsInt() + 1);
        }
    }

    /**
     * A copy of the stored user with that e-mail (with auth_key, password, interests, bookmarks
     * and reads), or null.
     */
    public static synchronized JsonObject user(String email) {
        JsonObject user = userByEmail(email);
        return user == null ? null : user.deepCopy();
    }

    /**
     * The form fields of every contact message received since the last reset.
     */
    public static synchronized List<Map<String, String>> contactMessages() {
        return new ArrayList<>(contacts);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (BackendStandIn.class) {
                String path = ex.getRequestURI().getPath();
                if (path.startsWith(MEDIA)) {
                    media(ex, path.substring(MEDIA.length()));
                } else if (path.startsWith(API)) {
                    api(ex, ex.getRequestMethod() + " " + path.substring(API.length()));
                } else {
                    fail(ex, 404, 5, "Nicht gefunden.");
                }
            }
        } finally {
            ex.close();
        }
    }

    private static void api(HttpExchange ex, String route) throws IOException {
        Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean jsonBody = type != null && type.startsWith("application/json");
        Map<String, String> form = jsonBody ? Map.of() : parse(body);
        JsonObject user = userByKey(ex.getRequestHeaders().getFirst("Authorization"));
        if (NEEDS_USER.contains(route) && user == null) {
            fail(ex, 401, 4, "Bitte melde dich an.");
            return;
        }
        switch (route) {
            case "POST user/register":
                register(ex, form);
                break;
            case "POST user/login":
                JsonObject found = userByEmail(form.get("email"));
                if (found == null || !found.has("password") || !found.get("password").getAsString().equals(form.get("password"))) {
                    fail(ex, 400, 3, "E-Mail-Adresse oder Passwort ist falsch.");
                } else {
                    loggedIn(ex, found, "Anmeldung erfolgreich.");
                }
                break;
            case "POST user/social-login":
                socialLogin(ex, form);
                break;
            case "POST user/logout":
                user.addProperty("auth_key", newKey());
                ok(ex, "Abgemeldet.", null, 0);
                break;
            case "POST user/forgot-password":
                if (userByEmail(form.get("email")) == null) {
                    fail(ex, 400, 5, "Zu dieser E-Mail-Adresse gibt es kein Konto.");
                } else {
                    ok(ex, "Wir haben dir eine E-Mail zum Zurücksetzen deines Passworts geschickt.", null, 0);
                }
                break;
            case "POST user/reset-password":
                String password = form.getOrDefault("new-password", "");
                if (password.length() < 8) {
                    fail(ex, 400, 2, "Das Passwort muss mindestens 8 Zeichen lang sein.");
                } else {
                    user.addProperty("password", password);
                    ok(ex, "Dein Passwort wurde geändert.", null, 0);
                }
                break;
            case "POST user/delete":
                data.getAsJsonArray("users").remove(user);
                ok(ex, "Dein Konto wurde gelöscht.", null, 0);
                break;
            case "POST user/contact":
                if (form.values().stream().allMatch(String::isBlank)) {
                    fail(ex, 400, 2, "Bitte fülle das Formular aus.");
                } else {
                    Map<String, String> message = new HashMap<>(form);
                    if (user != null) {
                        message.put("user_email", user.get("email").getAsString());
                    }
                    contacts.add(message);
                    ok(ex, "Danke für deine Nachricht.", null, 0);
                }
                break;
            case "POST user/interest":
                interest(ex, user, jsonBody ? body : "");
                break;
            case "GET category":
                ok(ex, null, data.getAsJsonArray("categories"), 0);
                break;
            case "GET provider":
                String name = query.getOrDefault("name", "").toLowerCase();
                List<JsonObject> providers = select("providers", p -> p.get("name").getAsString().toLowerCase().contains(name));
                paged(ex, providers, query, page -> {
                    JsonArray out = new JsonArray();
                    page.forEach(out::add);
                    return out;
                });
                break;
            case "GET news":
                List<JsonObject> top = select("news", n -> true);
                top.sort(Comparator.comparingInt(BackendStandIn::listens).reversed());
                ok(ex, null, items(top.subList(0, Math.min(top.size(), number(query.get("top"), 10))), user), 0);
                break;
            case "GET homepage-row":
                homepageRow(ex, query, user);
                break;
            case "POST news/add-bookmark":
                JsonObject news = byId("news", form.get("news_id"));
                if (news == null) {
                    fail(ex, 400, 5, "Diesen Artikel gibt es nicht.");
                } else {
                    JsonArray bookmarks = user.getAsJsonArray("bookmarks");
                    boolean removed = bookmarks.remove(news.get("id"));
                    if (!removed) {
                        bookmarks.add(news.get("id"));
                    }
                    ok(ex, removed ? "Aus den Lesezeichen entfernt." : "Zu den Lesezeichen hinzugefügt.", null, 0);
                }
                break;
            case "GET news/bookmark-listing":
                List<JsonObject> marked = new ArrayList<>();
                for (JsonElement id : user.getAsJsonArray("bookmarks")) {
                    marked.add(0, byId("news", id.getAsString()));
                }
                paged(ex, marked, query, page -> items(page, user));
                break;
            case "POST news/news-read":
                JsonObject read = byId("news", form.get("news_id"));
                if (read == null) {
                    fail(ex, 400, 5, "Diesen Artikel gibt es nicht.");
                } else {
                    user.getAsJsonObject("reads").addProperty(read.get("id").getAsString(), form.get("feedback"));
                    ok(ex, "Gespeichert.", null, 0);
                }
                break;
            default:
                fail(ex, 404, 5, "Nicht gefunden.");
        }
    }

    private static void register(HttpExchange ex, Map<String, String> form) throws IOException {
        String name = form.getOrDefault("name", "").trim();
        String email = form.getOrDefault("email", "").trim();
        String password = form.getOrDefault("password", "");
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
            fail(ex, 400, 2, "Bitte fülle alle Felder aus.");
        } else if (userByEmail(email) != null) {
            fail(ex, 400, 1, "Diese E-Mail-Adresse ist bereits registriert.");
        } else {
            JsonObject user = newUser(name, email);
            user.addProperty("password", password);
            loggedIn(ex, user, "Registrierung erfolgreich.");
        }
    }

    /**
     * Finds the user by e-mail, or else by social type and id, and creates one when neither
     * matches.
     */
    private static void socialLogin(HttpExchange ex, Map<String, String> form) throws IOException {
        String email = form.getOrDefault("email", "").trim();
        String socialId = form.getOrDefault("social_id", "");
        String socialType = form.getOrDefault("social_type", "");
        if (email.isEmpty() && socialId.isEmpty()) {
            fail(ex, 400, 2, "Die Anmeldung hat keine Kennung geliefert.");
            return;
        }
        JsonObject user = email.isEmpty() ? null : userByEmail(email);
        if (user == null && !socialId.isEmpty()) {
            user = select("users", u -> u.has("social_id") && u.get("social_id").getAsString().equals(socialId)
                    && u.get("social_type").getAsString().equals(socialType)).stream().findFirst().orElse(null);
        }
        if (user == null) {
            String name = form.getOrDefault("name", "").trim();
            user = newUser(name.isEmpty() ? email : name, email);
        }
        for (String key : new String[]{"social_id", "social_type", "device_token", "device_type"}) {
            user.addProperty(key, form.getOrDefault(key, ""));
        }
        loggedIn(ex, user, "Anmeldung erfolgreich.");
    }

    private static void interest(HttpExchange ex, JsonObject user, String body) throws IOException {
        JsonArray ids;
        try {
            ids = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("category_id");
        } catch (RuntimeException e) {
            ids = null;
        }
        if (ids == null) {
            fail(ex, 400, 2, "Bitte wähle deine Interessen.");
            return;
        }
        JsonArray chosen = new JsonArray();
        for (JsonElement id : ids) {
            if (byId("categories", id.getAsString()) == null) {
                fail(ex, 400, 2, "Diese Kategorie gibt es nicht.");
                return;
            }
            chosen.add(id.getAsInt());
        }
        user.add("interests", chosen);
        ok(ex, "Deine Interessen wurden gespeichert.", null, 0);
    }

    /**
     * With category_id, provider_id, id or title: the matching news in "news_list". Without:
     * also the home rows (all of them on page 1, later pages only the all-articles row) and the
     * banner. A page without news answers an empty "news_list" (a title search without hits shows
     * "not found", an empty item list its empty text).
     */
    private static void homepageRow(HttpExchange ex, Map<String, String> query, JsonObject user) throws IOException {
        String title = query.getOrDefault("title", "").toLowerCase();
        List<JsonObject> hits = select("news", n -> (!query.containsKey("category_id") || inCategory(n, query.get("category_id")))
                && (!query.containsKey("provider_id") || n.get("provider_id").getAsString().equals(query.get("provider_id")))
                && (!query.containsKey("id") || n.get("id").getAsString().equals(query.get("id")))
                && n.get("title").getAsString().toLowerCase().contains(title));
        hits.sort(Comparator.comparing((JsonObject n) -> n.get("created_at").getAsString()).reversed());
        int page = number(query.get("page"), 1);
        JsonArray list = items(page(hits, page), user);
        JsonObject reply = new JsonObject();
        if (list.size() == 0) {
            reply.add("news_list", list);
            ok(ex, null, reply, pages(hits.size()));
            return;
        }
        boolean filtered = query.containsKey("category_id") || query.containsKey("provider_id")
                || query.containsKey("id") || query.containsKey("title");
        if (!filtered) {
            JsonArray rows = new JsonArray();
            for (JsonObject row : select("rows", r -> page == 1 || r.get("row_type").getAsString().equals("All_Article_Ixviro_03"))) {
                JsonObject item = new JsonObject();
                JsonObject rowOut = row.deepCopy();
                rowOut.remove("category_id");
                item.add("row", rowOut);
                item.add("items", rowItems(row, list, user));
                rows.add(item);
            }
            reply.add("dynamic_rows", rows);
            reply.add("banner", data.get("banner"));
        }
        reply.add("news_list", list);
        ok(ex, null, reply, pages(hits.size()));
    }

    private static JsonArray rowItems(JsonObject row, JsonArray allArticles, JsonObject user) {
        switch (row.get("row_type").getAsString()) {
            case "All_Article_Banner":
                return new JsonArray();
            case "All_Article_Ixviro_03":
                return allArticles;
            case "provider":
                JsonArray providers = new JsonArray();
                for (JsonObject p : select("providers", p -> true)) {
                    JsonObject item = p.deepCopy();
                    item.add("whiteThumbnail", item.remove("white_thumbnail"));
                    providers.add(item);
                }
                return providers;
            default:
                List<JsonObject> news = select("news", n -> !row.has("category_id") || inCategory(n, row.get("category_id").getAsString()));
                news.sort(Comparator.comparing((JsonObject n) -> n.get("created_at").getAsString()).reversed());
                return items(page(news, 1), user);
        }
    }

    /**
     * A news item as the app reads it, with the provider, the categories and the caller's own
     * bookmark, news_seen and feedback.
     */
    private static JsonArray items(List<JsonObject> news, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject n : news) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "title", "author", "description", "created_at", "updated_at",
                    "external_link", "newsThumb", "media"}) {
                item.add(key, n.get(key));
            }
            item.add("updatedAt", n.get("updated_at"));
            item.add("modified_date", n.get("updated_at"));
            item.add("provider", byId("providers", n.get("provider_id").getAsString()));
            JsonArray categories = new JsonArray();
            for (JsonElement id : n.getAsJsonArray("category_ids")) {
                categories.add(byId("categories", id.getAsString()));
            }
            item.add("newsCategories", categories);
            JsonObject reads = user == null ? new JsonObject() : user.getAsJsonObject("reads");
            String id = n.get("id").getAsString();
            item.addProperty("bookmark", user != null && user.getAsJsonArray("bookmarks").contains(n.get("id")));
            item.addProperty("news_seen", reads.has(id) ? "Yes" : "No");
            item.add("feedback", reads.has(id) ? reads.get(id) : JsonNull.INSTANCE);
            out.add(item);
        }
        return out;
    }

    private static boolean inCategory(JsonObject news, String categoryId) {
        for (JsonElement id : news.getAsJsonArray("category_ids")) {
            if (id.getAsString().equals(categoryId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The seeded views plus the users who have listened to the item.
     */
    private static int listens(JsonObject news) {
        int count = news.get("views").getAsInt();
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().getAsJsonObject("reads").has(news.get("id").getAsString())) {
                count++;
            }
        }
        return count;
    }

    private static void paged(HttpExchange ex, List<JsonObject> all, Map<String, String> query,
                              Function<List<JsonObject>, JsonArray> toJson) throws IOException {
        ok(ex, null, toJson.apply(page(all, number(query.get("page"), 1))), pages(all.size()));
    }

    private static List<JsonObject> page(List<JsonObject> all, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static int pages(int count) {
        return Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private static void loggedIn(HttpExchange ex, JsonObject user, String message) throws IOException {
        JsonObject login = new JsonObject();
        for (String key : new String[]{"id", "name", "email", "auth_key"}) {
            login.add(key, user.get(key));
        }
        JsonArray list = new JsonArray();
        list.add(login);
        ok(ex, message, list, 0);
    }

    private static JsonObject newUser(String name, String email) {
        JsonObject user = new JsonObject();
        user.addProperty("id", nextUserId++);
        user.addProperty("name", name);
        user.addProperty("email", email);
        user.addProperty("auth_key", newKey());
        user.add("interests", new JsonArray());
        user.add("bookmarks", new JsonArray());
        user.add("reads", new JsonObject());
        data.getAsJsonArray("users").add(user);
        return user;
    }

    private static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JsonObject userByEmail(String email) {
        return email == null || email.isBlank() ? null
                : select("users", u -> u.get("email").getAsString().equalsIgnoreCase(email.trim())).stream().findFirst().orElse(null);
    }

    private static JsonObject userByKey(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String key = authorization.substring(7).trim();
        return select("users", u -> u.get("auth_key").getAsString().equals(key)).stream().findFirst().orElse(null);
    }

    private static JsonObject byId(String list, String id) {
        return id == null ? null : select(list, o -> o.get("id").getAsString().equals(id.trim())).stream().findFirst().orElse(null);
    }

    private static List<JsonObject> select(String list, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (test.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static int number(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> out = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static void collectMedia(JsonElement e) {
        if (e.isJsonObject()) {
            e.getAsJsonObject().entrySet().forEach(entry -> collectMedia(entry.getValue()));
        } else if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(BackendStandIn::collectMedia);
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith("https://backend.example" + MEDIA)) {
            mediaFiles.add(e.getAsString().substring(("https://backend.example" + MEDIA).length()));
        }
    }

    /**
     * The files the data names: audio as one second of silent MP3 frames, images as a plain
     * square in a colour taken from the name.
     */
    private static void media(HttpExchange ex, String name) throws IOException {
        if (!mediaFiles.contains(name) || !"GET".equals(ex.getRequestMethod())) {
            fail(ex, 404, 5, "Nicht gefunden.");
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (name.endsWith(".mp3")) {
            // MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono: 417-byte frames of 1152 samples.
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0xC4;
            for (int i = 0; i < 39; i++) {
                out.write(frame);
            }
        } else {
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Color color = new Color(name.hashCode() | 0x404040);
            for (int x = 0; x < 96; x++) {
                for (int y = 0; y < 96; y++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ImageIO.write(image, "png", out);
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".mp3") ? "audio/mpeg" : "image/png");
        ex.sendResponseHeaders(200, out.size());
        ex.getResponseBody().write(out.toByteArray());
    }

    private static void ok(HttpExchange ex, String message, JsonElement payload, int pageCount) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        if (message != null) {
            reply.addProperty("message", message);
        }
        if (payload != null) {
            reply.add("data", payload);
        }
        if (pageCount > 0) {
            ex.getResponseHeaders().set("X-Pagination-Page-Count", String.valueOf(pageCount));
        }
        send(ex, 200, reply);
    }

    private static void fail(HttpExchange ex, int httpCode, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", false);
        reply.addProperty("message", message);
        reply.add("error", error);
        send(ex, httpCode, reply);
    }

    private static void send(HttpExchange ex, int httpCode, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(httpCode, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
