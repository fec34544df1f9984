/*
 * Drives MainActivity under Robolectric against BackendStandIn to check the library tab's two
 * pages: the bookmarks list's paging, failures and removal, and a download started from Discover
 * that appears as a tick among the bookmarks and as a row on the downloads page. setUp starts
 * AppHost and logs in through the app's Retrofit interface, keeping the login in GlobalClass;
 * tearDown resets AppHost. Each test seeds data before building the activity, because the lists
 * load shortly after creation. The waitFor helper moves the main looper's clock while polling,
 * which lets delayed loads and network callbacks run.
 */
package com.ixviro;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixviro.activities.MainActivity;
import com.ixviro.backend.BackendStandIn;
import com.ixviro.fragments.BookmarkedFragment;
import com.ixviro.fragments.DownloadFragment;
import com.ixviro.modalClasses.DownloadModel;
import com.ixviro.responseAPI.ResponseLogin;
import com.ixviro.retrofitCommon.ApiGlobalAccess;
import com.ixviro.retrofitCommon.ApiResponse;
import com.ixviro.retrofitCommon.ApiServiceInterface;
import com.ixviro.utils.GlobalClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

import retrofit2.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library tab against the backend stand-in: the bookmarks list and the downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Set by each test rather than in setUp, so that bookmarks can be added to the backend before
     * the activity is created.
     */
    private MainActivity main;

    @Before
    public void setUp() throws IOException {
        AppHost.start();
        // Runs the login call synchronously; the first element of the reply's "data" array is
        // parsed as the logged-in user.
        JsonObject reply = ApiGlobalAccess.getApiInterface().getLogin("erika@backend.example", "geheim123").execute().body();
        // The bookmarks test calls setUp again after stopping the backend, so this login must be
        // repeatable on a fresh backend.
        GlobalClass.getInstance().setLoginCredentials(new Gson().fromJson(reply.getAsJsonArray("data").get(0), ResponseLogin.class));
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        AppHost.reset();
    }

    /** Waits with the clock of the main looper moving on (the lists load 500 ms after creation). */
    private static void waitFor(BooleanSupplier condition) {
        AppHost.waitFor(() -> {
            // Each poll moves the clock by 100 ms, so a load delayed by 500 ms needs about five
            // polls.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static int count(RecyclerView list) {
        // A list with no adapter yet counts as empty, so waits can poll before the list is set up.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String title(RecyclerView list, int child) {
        // The index is the laid-out child, not the adapter position, which is why the test scrolls
        // to the top and waits before reading row 0.
        return ((TextView) list.getChildAt(child).findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Opens the library tab and returns its page of that class. */
    private <T extends Fragment> T libraryPage(Class<T> page) {
        main.findViewById(R.id.tvTabLibrary).performClick();
        Fragment library = main.getSupportFragmentManager().findFragmentByTag("libraryTab");
        // The pages sit two fragment levels down, under the first child fragment of the library
        // tab, so both levels must exist before searching.
        waitFor(() -> !library.getChildFragmentManager().getFragments().isEmpty()
                && !library.getChildFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().isEmpty());
        for (Fragment f : library.getChildFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return page.cast(f);
            }
        }
        // Fails the test if no page of that class is attached.
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    /** Toggles the bookmark through the app's network layer, as the lists do. */
    private static void bookmark(int id) {
        // Set by the response callback; the wait below polls it, and onError fails the test
        // instead.
        AtomicBoolean done = new AtomicBoolean();
        new ApiServiceInterface<JsonObject>().get(new ApiResponse<JsonObject>() {
            @Override
            public void onResponse(Response<JsonObject> response, String tag, Object object) {
                done.set(true);
            }

            @Override
            public void onError(Throwable t, String tag) {
                throw new AssertionError(t);
            }
        }, ApiGlobalAccess.getApiInterface().getRemoveAddBookmark(String.valueOf(id)), "bookmark", null);
        // Waits without moving the looper, so it can run before any activity exists.
        AppHost.waitFor(done::get);
    }

    @Test
    public void bookmarksArePagedAndRemovingOneRemovesItsRow() throws IOException {
        // Twelve bookmarks against pages of ten rows: page 1 shows 10 rows and page 2 adds 2.
        for (int id = 1; id <= 12; id++) {
            bookmark(id);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = libraryPage(BookmarkedFragment.class).getView().findViewById(R.id.recFavList);
        waitFor(() -> count(list) == 10 && list.getChildCount() > 0);
        int[] inserted = AppHost.lastInserted(list);

        // Page 2 fails offline, where its check fails, and with the backend down; each time the
        // loading row goes again.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored after the offline check.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Jumps to the end, and the small smooth scroll then triggers the request for the next
        // page.
        list.scrollBy(0, 100_000);
        list.smoothScrollBy(0, 10);
        // Back to 10 means the loading row was added and removed again after the offline check
        // failed.
        waitFor(() -> count(list) == 10);
        assertEquals(main.getString(R.string.please_enable_your_internet),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back but the backend down, the request itself fails.
        BackendStandIn.stop();
        try {
            list.smoothScrollBy(0, 10);
            // Read straight after the scroll: 10 rows plus the loading row, before the failed
            // reply arrives.
            assertEquals(11, count(list));
            waitFor(() -> count(list) == 10);
        } finally {
            // The backend starts afresh: log in and bookmark again.
            setUp();
            for (int id = 1; id <= 12; id++) {
                bookmark(id);
            }
        }

        // The player's seen report of an article on page 2 arrives while that page loads.
        main.sendBroadcast(new Intent("broadcastAction").putExtra("parameter", "1").putExtra("callByPlayer", "sample_user")
                .putExtra("bundleData", "Yes").putExtra("actionType", "actionVisitingNews"));
        // Page 2 now loads, while the broadcast sent just before is handled.
        list.smoothScrollBy(0, 10);
        waitFor(() -> count(list) == 12);
        // Two rows inserted after the first ten.
        assertArrayEquals(new int[]{10, 2}, inserted);

        list.scrollToPosition(0);
        // Waits until the first laid-out child really is position 0, so title(list, 0) reads the
        // top row.
        waitFor(() -> list.getChildCount() > 0 && list.getChildAdapterPosition(list.getChildAt(0)) == 0);
        String removed = title(list, 0);
        // Tapping the bookmark icon toggles it off on the backend.
        AppHost.tap(list, list.getChildAt(0).findViewById(R.id.ivBookmark));
        // The backend keeps 11 bookmarks and the list reloads to a first page of 10 rows.
        waitFor(() -> BackendStandIn.user("erika@backend.example").getAsJsonArray("bookmarks").size() == 11
                && count(list) == 10 && list.getChildCount() > 0);
        assertNotEquals(removed, title(list, 0));
    }

    @Test
    public void downloadFromDiscoverQueuesTheFileAndListsItWithItsProviderOnRefresh() {
        // The controller is kept so the activity can be recreated at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        DownloadFragment downloadPage = libraryPage(DownloadFragment.class);
        TabLayout tabs = downloadPage.getParentFragment().getView().findViewById(R.id.tabs);
        // The downloads tab is opened first, so its page exists and shows the empty state before
        // the download.
        tabs.getTabAt(1).select();
        TextView empty = downloadPage.getView().findViewById(R.id.tvNoDataPreview);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.tvTabDiscover).performClick();
        RecyclerView mostWatched = main.getSupportFragmentManager().findFragmentByTag("discoverTab").getView().findViewById(R.id.art_recycler_view);
        waitFor(() -> mostWatched.getChildCount() > 0);
        String downloaded = title(mostWatched, 0);

        AppHost.tap(mostWatched, mostWatched.getChildAt(0).findViewById(R.id.iv_download));
        // A single poll, giving the download handling one 100 ms step to run.
        waitFor(() -> true);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadModel stored = Realm.getDefaultInstance().where(DownloadModel.class).findFirst();
        assertEquals(downloaded, stored.getTitle());
        DownloadManager.Request request = downloads.getRequest(0);
        assertTrue(shadowOf(request).getUri().toString().startsWith("https://backend.example/media/"));
        // Compared as File objects, so the destination URI's path and the stored path match as
        // paths.
        assertEquals(new File(shadowOf(request).getDestination().getPath()), new File(stored.getUrlLink()));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The progress dialog was shown and has been dismissed once the request was queued.
        assertFalse(progress.isShowing());

        // The bookmarks list checks Realm: the downloaded item shows the tick there.
        bookmark(stored.getId());
        tabs.getTabAt(0).select();
        BookmarkedFragment bookmarkPage = libraryPage(BookmarkedFragment.class);
        // Called directly, in place of a pull-to-refresh gesture.
        bookmarkPage.onRefresh();
        RecyclerView bookmarks = bookmarkPage.getView().findViewById(R.id.recFavList);
        waitFor(() -> bookmarks.getChildCount() == 1);
        // The tick drawable is chosen because Realm holds a download with this id.
        assertEquals(R.drawable.tick_dark, shadowOf(((ImageView) bookmarks.getChildAt(0).findViewById(R.id.iv_download)).getDrawable()).getCreatedFromResId());

        // The downloads page, opened before, lists the download after a pull to refresh.
        tabs.getTabAt(1).select();
        // The page was filled while it was empty, so only a refresh reads the new download.
        downloadPage.onRefresh();
        RecyclerView downloadList = downloadPage.getView().findViewById(R.id.recFavList);
        waitFor(() -> downloadList.getChildCount() == 1);
        assertEquals(downloaded, title(downloadList, 0));
        assertEquals(View.GONE, empty.getVisibility());
        // The provider name comes from the backend's data for this item.
        assertEquals("Wissenswelt", ((TextView) downloadList.getChildAt(0).findViewById(R.id.tvAuthor)).getText().toString());

        // The player's seen report of the download is stored with it.
        main.sendBroadcast(new Intent("broadcastAction").putExtra("parameter", String.valueOf(stored.getId())).putExtra("callByPlayer", "sample_user")
                .putExtra("bundleData", "Yes").putExtra("actionType", "actionVisitingNews"));
        waitFor(() -> true);
        // Realm is queried anew after the broadcast, so the stored record is read, not the earlier
        // object.
        assertEquals("Yes", Realm.getDefaultInstance().where(DownloadModel.class).findFirst().getNews_seen());

        // Turned, the library has one receiver per list.
        controller.recreate();
        main = controller.get();
        // One second of real time, with the looper's clock moving on each poll meanwhile.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        // Exactly one receiver per list means the old fragments unregistered theirs.
        assertEquals(1, AppHost.receivers(DownloadFragment.class));
        assertEquals(1, AppHost.receivers(BookmarkedFragment.class));
    }
}
