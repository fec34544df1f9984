/*
 * Tests the app's Retrofit API interface against BackendStandIn, which is started before each test
 * and reset after it. `call` turns the callback style of ApiServiceInterface into a plain return
 * value by pumping the main looper until a reply or an error arrives. The login test stores the
 * returned user in GlobalClass and then runs further calls under that login. The connectivity test
 * checks that each online check reports through its callback and that no "pool-" thread is left
 * running afterwards.
 */
package com.ixviro;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixviro.backend.BackendStandIn;
import com.ixviro.requestAPI.RequestLogin;
import com.ixviro.responseAPI.ResponseLogin;
import com.ixviro.retrofitCommon.ApiGlobalAccess;
import com.ixviro.retrofitCommon.ApiResponse;
import com.ixviro.retrofitCommon.ApiServiceInterface;
import com.ixviro.utils.GlobalClass;
import com.ixviro.utils.InternetServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The network layer of the app against the backend stand-in: login and the bearer key, and the
 * connectivity check.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Before
    public void setUp() {
        // The backend has to be running before any call is built, or every request would end in
        // onError.
        AppHost.start();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // The login test leaves a user in GlobalClass, which outlives the test, so the reset keeps
        // it from reaching the next test.
        AppHost.reset();
    }

    /**
     * Fails the test on a transport error, but returns the response whatever its HTTP code, so
     * callers check the code themselves.
     */
    private static Response<JsonObject> call(Call<JsonObject> call) {
        // One reference holds either the Response or the Throwable, and becoming non-null is what
        // marks the call as finished.
        AtomicReference<Object> reply = new AtomicReference<>();
        new ApiServiceInterface<JsonObject>().get(new ApiResponse<JsonObject>() {
            @Override
            public void onResponse(Response<JsonObject> response, String tag, Object object) {
                reply.set(response);
            }

            @Override
            public void onError(Throwable t, String tag) {
                reply.set(t);
            }
        }, call, "test", null);
        // Times out after ten seconds, for example when the backend never answers.
        AppHost.waitFor(() -> reply.get() != null);
        if (reply.get() instanceof Throwable) {
            throw new AssertionError((Throwable) reply.get());
        }
        @SuppressWarnings("unchecked")
        Response<JsonObject> response = (Response<JsonObject>) reply.get();
        return response;
    }

    @Test
    public void loginKeyAuthenticatesLaterCalls() {
        Response<JsonObject> login = call(ApiGlobalAccess.getApiInterface().getLogin("erika@backend.example", "geheim123"));
        // The body is read again through Gson into RequestLogin, the same model the app uses for a
        // login reply.
        RequestLogin requestLogin = new Gson().fromJson(login.body().toString(), RequestLogin.class);
        assertTrue(requestLogin.getStatus());
        ResponseLogin user = requestLogin.getData().get(0);
        // The key in the reply must be the one BackendStandIn keeps for that user.
        assertEquals(BackendStandIn.user("erika@backend.example").get("auth_key").getAsString(), user.getAuth_key());

        // The following calls run with this user stored, so the bookmark added for id 3 must come
        // back as the only entry on page 1 of that user's bookmarks.
        GlobalClass.getInstance().setLoginCredentials(user);
        assertEquals(200, call(ApiGlobalAccess.getApiInterface().getRemoveAddBookmark("3")).code());
        JsonObject bookmarks = call(ApiGlobalAccess.getApiInterface().getBookmarkedNews("1")).body();
        assertEquals(1, bookmarks.getAsJsonArray("data").size());
        assertEquals(3, bookmarks.getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt());
    }

    /**
     * Threads created by an Executors default thread factory are named "pool-N-thread-M", so this
     * set catches the threads that the online checks start.
     */
    private static Set<Thread> poolThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).collect(Collectors.toSet());
    }

    @Test
    public void connectivityChecksLeaveNoThreadBehind() {
        // Threads named "pool-" that were alive before the checks are not counted against them.
        Set<Thread> before = poolThreads();
        InternetServices internet = new InternetServices(RuntimeEnvironment.getApplication());
        AtomicInteger online = new AtomicInteger();
        for (int i = 0; i < 5; i++) {
            // Each callback adds 1 only when the check reports online. The total is asserted right
            // after the loop without waiting, so all five callbacks must already have run by then.
            internet.isOnline((isOnline, data, action) -> online.addAndGet(isOnline ? 1 : 0), "actionInternetCheck", "check");
        }
        assertEquals(5, online.get());
        // Passes only once every pool thread started by the checks has ended; otherwise it fails
        // after ten seconds.
        AppHost.waitFor(() -> before.containsAll(poolThreads()));
    }
}
