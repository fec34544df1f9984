/*
 * Drives MainActivity through its tabs and lists against BackendStandIn, with erika logged in
 * before the activity is built. Most steps click or tap a view and then poll with `waitFor`, which
 * also moves the main looper's clock forward so that delayed posts and network replies land.
 * `findText`, `count`, `bookmark` and `playIconReusedFor` read what the lists show. `failNextPage`
 * takes the network or the backend away, and `AppHost.lastInserted` and `AppHost.receivers` check
 * paging inserts and registered receivers. `tearDown` clears the login, the preferences and the
 * backend data that the process keeps between tests.
 */
package com.ixviro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixviro.activities.MainActivity;
import com.ixviro.activities.WelcomeActivity;
import com.ixviro.backend.BackendStandIn;
import com.ixviro.fragments.CategoryFragment;
import com.ixviro.fragments.CategoryMediumItemsFragment;
import com.ixviro.fragments.MediumFragment;
import com.ixviro.retrofitCommon.ApiGlobalAccess;
import com.ixviro.utils.CustomSharedPreference;
import com.ixviro.utils.GlobalClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen against the backend stand-in: home feed, Discover, Explore, bookmarks, night
 * mode, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Kept so the rotation test can recreate the activity; `main` is reassigned whenever a test
     * builds or recreates one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // The login is saved before the activity exists, so MainActivity starts with it.
        AppStart.logIn("erika@backend.example", "geheim123");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        AppHost.reset();
    }

    /** Waits as AppHost does, with the clock of the main looper moving on (delayed posts, frames). */
    private static void waitFor(BooleanSupplier condition) {
        AppHost.waitFor(() -> {
            // Without this step only messages already due would run. Each poll moves the looper
            // clock by 100 ms, so posts delayed by seconds run after a few dozen polls.
            shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private Fragment tab(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Depth first, and the first exact match of the whole text wins; returns null if nothing
     * matches. Unlike printText it also looks inside hidden views.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Counts 0 while no adapter is set, so a wait can start polling before the list has been
     * filled.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The bookmark button of the first row as it is drawn now (a changed row gets a new view). */
    private static ImageView bookmark(RecyclerView list) {
        // Row 0 must be laid out, or there is no view holder to read.
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivBookmark);
    }

    /** Scrolls the list to its end and lets it settle there, which is where paging starts. */
    private static void scrollToEnd(RecyclerView list) {
        // 100,000 px is more than any list here holds, so scrollBy stops at the end. The 10 px
        // smooth scroll then runs one more scroll from there, which settles when it ends.
        list.scrollBy(0, 100_000);
        list.smoothScrollBy(0, 10);
    }

    /**
     * Scrolls the list to its end twice: offline, where the check of the next page fails, and
     * with the backend down, where its request fails. Each time the loading row goes again.
     */
    private void failNextPage(RecyclerView list, int rows) {
        // Precondition: `rows` is the row count before the scroll. Each failure must bring the
        // count back to exactly `rows`, meaning the loading row was removed again.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The current network is kept so it can be restored before the second attempt.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        scrollToEnd(list);
        waitFor(() -> count(list) == rows);
        assertEquals(main.getString(R.string.please_enable_your_internet),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        BackendStandIn.stop();
        try {
            scrollToEnd(list);
            // Checked without waiting: the loading row has to be added during the scroll itself,
            // before the failed request comes back.
            assertEquals(rows + 1, count(list));
            waitFor(() -> count(list) == rows);
        } finally {
            // Restarted even if an assertion fails, so tearDown and later tests find the backend
            // running.
            BackendStandIn.start();
        }
    }

    /** Opens the Explore tab and in it the item list of the category chip with that name. */
    private CategoryMediumItemsFragment openCategory(String name) {
        // The chip's text view sits inside the clickable chip, so the click goes to its parent.
        // The list opens as the child fragment tagged "first" of the Explore tab.
        main.findViewById(R.id.tvTabExplore).performClick();
        View explore = tab("exploreTab").getView();
        waitFor(() -> findText(explore, name) != null);
        ((View) findText(explore, name).getParent()).performClick();
        waitFor(() -> tab("exploreTab").getChildFragmentManager().findFragmentByTag("first") != null);
        return (CategoryMediumItemsFragment) tab("exploreTab").getChildFragmentManager().findFragmentByTag("first");
    }

    @Test
    public void homeFeedShowsTheRowsOfHomepageRowAndPagesTheListOfAllArticles() {
        RecyclerView home = main.findViewById(R.id.recHome);
        // The home list has five rows, and row 4 holds the horizontal list checked below.
        waitFor(() -> count(home) == 5);
        assertNotNull(findText(home, "Im Fokus"));
        assertNotNull(findText(home, "Unsere Anbieter"));
        assertNotNull(findText(home, "Politik"));

        scrollToEnd(home);
        // Row 4 is bound only after the scroll, and its horizontal list has to reach 20 items.
        waitFor(() -> {
            RecyclerView.ViewHolder allArticles = home.findViewHolderForAdapterPosition(4);
            return allArticles != null && count(allArticles.itemView.findViewById(R.id.horList)) == 20;
        });
        assertNotNull(findText(home, main.getString(R.string.all_article)));
    }

    /** Binds the row shown at one place to the item at another, as a list does when it reuses it. */
    private static int playIconReusedFor(RecyclerView list, int from, int to) {
        // Rebinds the holder of row `from` with item `to`, as recycling would, and returns the
        // resource the play icon was created from. For example, (0, 1) puts unheard item 1 into
        // the row that showed heard item 0, and must then switch from tick back to the play icon.
        // Row `from` must be laid out.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(from);
        list.getAdapter().bindViewHolder(row, to);
        return shadowOf(((ImageView) row.itemView.findViewById(R.id.icPlayN)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aRowReusedForAnUnheardItemShowsThePlayIcon() throws IOException {
        // Item 25, the first of "Politik", of "Alle Artikel" and of the Politik list, is heard.
        ApiGlobalAccess.getApiInterface().getVisitingNews(25, null).execute();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = main.findViewById(R.id.recHome);
        waitFor(() -> count(home) == 5);
        // Each row is scrolled into view, and its horizontal list must lay out item 1 as well
        // before row 0 is rebound.
        for (int row : new int[] {2, 4}) {
            home.scrollToPosition(row);
            waitFor(() -> home.findViewHolderForAdapterPosition(row) != null);
            RecyclerView items = home.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.horList);
            waitFor(() -> items.findViewHolderForAdapterPosition(1) != null);
            assertEquals(R.drawable.tick, playIconReusedFor(items, 0, 0));
            assertEquals(android.R.drawable.ic_media_play, playIconReusedFor(items, 0, 1));
        }

        CategoryMediumItemsFragment politics = openCategory("Politik");
        RecyclerView list = politics.getView().findViewById(R.id.recFavList);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(R.drawable.tick, playIconReusedFor(list, 0, 0));
        assertEquals(android.R.drawable.ic_media_play, playIconReusedFor(list, 0, 1));

        main.findViewById(R.id.tvTabDiscover).performClick();
        View discover = tab("discoverTab").getView();
        EditText search = discover.findViewById(R.id.etSearch);
        RecyclerView results = discover.findViewById(R.id.searchList);
        search.setText("mehr");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> results.findViewHolderForAdapterPosition(1) != null);
        // The order of the results is not fixed, so `heard` is 0 when that title is on screen and
        // 1 otherwise. `1 - heard` is then the other result: for heard = 1, rebinding item 1 gives
        // the tick and item 0 gives the play icon.
        int heard = findText(results, "Kommunen fordern mehr Geld vom Bund") == null ? 1 : 0;
        assertEquals(R.drawable.tick, playIconReusedFor(results, heard, heard));
        assertEquals(android.R.drawable.ic_media_play, playIconReusedFor(results, heard, 1 - heard));
    }

    @Test
    public void discoverShowsItsListsAndSearchesTitles() {
        main.findViewById(R.id.tvTabDiscover).performClick();
        View discover = tab("discoverTab").getView();
        RecyclerView categories = discover.findViewById(R.id.cat_recycler_view);
        RecyclerView publications = discover.findViewById(R.id.pro_recycler_view);
        RecyclerView mostWatched = discover.findViewById(R.id.art_recycler_view);
        // Waits for all three lists at once: 6 categories, 10 publications and 10 most watched.
        waitFor(() -> count(categories) == 6 && count(publications) == 10 && count(mostWatched) == 10);

        EditText search = discover.findViewById(R.id.etSearch);
        RecyclerView results = discover.findViewById(R.id.searchList);
        search.setText("klima");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "klima" matches the title although its case differs, and it must be the only result.
        waitFor(() -> count(results) == 1 && findText(results, "Bundestag berät über neues Klimagesetz") != null);

        // A changed query shows its own results only, and one without any shows no rows.
        search.setText("hafen");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> findText(results, "Hafen meldet Rekordumschlag") != null);
        // The count is read only after a "hafen" row appears, so rows still left from "klima"
        // cannot pass the check.
        assertEquals(2, count(results));
        assertNull(findText(results, "Bundestag berät über neues Klimagesetz"));
        search.setText("Quantencomputer");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> discover.findViewById(R.id.not_found).isShown());
        // `getChildCount` only shows that no rows are laid out; the block below checks that the
        // adapter holds no items either.
        assertEquals(0, results.getChildCount());

        // Clearing the box first makes the same empty query run again from nothing, and that must
        // also leave the adapter with 0 items.
        search.setText("");
        search.setText("Quantencomputer");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> discover.findViewById(R.id.not_found).isShown());
        assertEquals(0, count(results));
    }

    @Test
    public void categoryChipOpensItsPagedItemListAndBackReturnsToTheTabs() {
        CategoryMediumItemsFragment items = openCategory("Wirtschaft");
        RecyclerView list = items.getView().findViewById(R.id.recFavList);
        // The first page has 10 rows. After the scroll there are 12 in all, so page 2 adds 2.
        waitFor(() -> count(list) == 10 && list.getChildCount() > 0);
        assertEquals("Wirtschaft", ((TextView) items.getView().findViewById(R.id.tvTitle)).getText().toString());
        list.scrollBy(0, 100_000);
        list.smoothScrollBy(0, 10);
        waitFor(() -> count(list) == 12);

        // Back must pop the Explore tab's child back stack to empty and leave the Explore tab
        // visible and selected.
        items.getView().findViewById(R.id.tvBackButton).performClick();
        waitFor(() -> tab("exploreTab").getChildFragmentManager().getBackStackEntryCount() == 0);
        assertTrue(tab("exploreTab").isVisible());
        assertTrue(main.findViewById(R.id.tvTabExplore).isSelected());

        // The search box leaves the chips that match; a tapped one opens the category it shows.
        RecyclerView chips = main.findViewById(R.id.tag_Categories);
        ((EditText) ((View) chips.getParent().getParent().getParent().getParent()).findViewById(R.id.etSearch)).setText("wi");
        waitFor(() -> count(chips) == 2 && findText(chips, "Wirtschaft") != null);
        ((View) findText(chips, "Wissen").getParent()).performClick();
        waitFor(() -> tab("exploreTab").getChildFragmentManager().findFragmentByTag("first") != null);
        items = (CategoryMediumItemsFragment) tab("exploreTab").getChildFragmentManager().findFragmentByTag("first");
        assertEquals("Wissen", ((TextView) items.getView().findViewById(R.id.tvTitle)).getText().toString());
        // The closed list takes its receiver with it.
        assertEquals(1, AppHost.receivers(CategoryMediumItemsFragment.class));
    }

    @Test
    public void itemListTakesBackTheLoadingRowOfAFailedPageAndLoadsThatPageLater() {
        RecyclerView list = openCategory("Wirtschaft").getView().findViewById(R.id.recFavList);
        waitFor(() -> count(list) == 10 && list.getChildCount() > 0);
        // Registered after page 1, so only inserts made from now on are recorded.
        int[] inserted = AppHost.lastInserted(list);
        failNextPage(list, 10);

        // The player's seen report of an article not in the list arrives while page 2 loads.
        list.scrollBy(0, 100_000);
        // Sent between the jump to the end and the scroll that settles there. The insert recorded
        // at the end must still be page 2's, meaning this report of id "1" added no rows.
        main.sendBroadcast(new Intent("broadcastAction").putExtra("parameter", "1").putExtra("callByPlayer", "alder")
                .putExtra("bundleData", "Yes").putExtra("actionType", "actionVisitingNews"));
        list.smoothScrollBy(0, 10);
        waitFor(() -> count(list) == 12);
        // Two rows at position 10: the failed pages left no extra rows behind, and page 2 arrived
        // whole.
        assertArrayEquals(new int[]{10, 2}, inserted);
    }

    @Test
    public void discoversMediaGridLoadsAFailedPageLaterAndOpensATappedMedium() {
        main.findViewById(R.id.tvTabDiscover).performClick();
        tab("discoverTab").getView().findViewById(R.id.icon1).performClick();
        // The icon opens an activity-level fragment tagged "subCategoriesFragment", whose view
        // appears a little later.
        waitFor(() -> tab("subCategoriesFragment") != null && tab("subCategoriesFragment").getView() != null);
        RecyclerView grid = tab("subCategoriesFragment").getView().findViewById(R.id.recMedium);
        waitFor(() -> count(grid) == 10 && grid.getChildCount() > 0);
        int[] inserted = AppHost.lastInserted(grid);
        failNextPage(grid, 10);

        scrollToEnd(grid);
        waitFor(() -> count(grid) == 12);
        assertArrayEquals(new int[]{10, 2}, inserted);

        grid.scrollToPosition(0);
        // Waits until row 0 is back on screen, so `getChildAt(0)` is the first medium.
        waitFor(() -> grid.getChildCount() > 0 && grid.getChildAdapterPosition(grid.getChildAt(0)) == 0);
        String medium = ((TextView) grid.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString();
        // A real touch sequence rather than performClick, so handlers that read touch events on
        // the list see it.
        AppHost.tap(grid, grid.getChildAt(0));
        // The tapped medium opens as an activity-level fragment "first" whose title is the
        // medium's name.
        waitFor(() -> tab("first") != null && tab("first").getView() != null);
        assertEquals(medium, ((TextView) tab("first").getView().findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void rotationKeepsExploresPageWithOneReceiverOfItsCategories() {
        main.findViewById(R.id.tvTabExplore).performClick();
        View explore = tab("exploreTab").getView();
        waitFor(() -> findText(explore, main.getString(R.string.medium_label)) != null);
        ((View) findText(explore, main.getString(R.string.medium_label)).getParent()).performClick();
        RecyclerView grid = explore.findViewById(R.id.recMedium);
        waitFor(() -> count(grid) == 10 && grid.getChildCount() > 0);
        // A medium's item list is open when the device turns.
        AppHost.tap(grid, grid.getChildAt(0));
        waitFor(() -> tab("exploreTab").getChildFragmentManager().findFragmentByTag("first") != null);

        // `recreate` destroys the activity and builds it again, so `main` must be read again. The
        // 1 s wait lets the restored fragments reload.
        controller.recreate();
        main = controller.get();
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        // Tab 1, the media tab, must still be selected, and CategoryFragment must count one
        // receiver, not one for each activity.
        assertEquals(1, ((TabLayout) tab("exploreTab").getView().findViewById(R.id.tabs)).getSelectedTabPosition());
        assertEquals(1, AppHost.receivers(CategoryFragment.class));
    }

    @Test
    public void mediaGridSearchesByName() {
        main.findViewById(R.id.tvTabExplore).performClick();
        View explore = tab("exploreTab").getView();
        waitFor(() -> findText(explore, main.getString(R.string.medium_label)) != null);
        ((View) findText(explore, main.getString(R.string.medium_label)).getParent()).performClick();
        MediumFragment media = null;
        // The MediumFragment sits among the child fragments of the Explore tab's first child
        // fragment; if there are several, the last one wins.
        for (Fragment f : tab("exploreTab").getChildFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f instanceof MediumFragment) {
                media = (MediumFragment) f;
            }
        }
        RecyclerView grid = media.getView().findViewById(R.id.recMedium);
        waitFor(() -> count(grid) == 10);

        ((EditText) media.getView().findViewById(R.id.etSearch)).setText("sport");
        waitFor(() -> count(grid) == 1 && findText(grid, "Sportecho") != null);
    }

    @Test
    public void bookmarkToggleFlipsTheIconAndNeedsALogin() {
        CategoryMediumItemsFragment items = openCategory("Politik");
        RecyclerView list = items.getView().findViewById(R.id.recFavList);
        // Politik has 6 items, and row 0 must be laid out before its bookmark is tapped.
        waitFor(() -> count(list) == 6 && list.getChildCount() > 0);

        AppHost.tap(list, bookmark(list));
        // `bookmark(list)` is read again on each poll, because the toggled row is drawn with a new
        // view.
        waitFor(() -> shadowOf(bookmark(list).getDrawable()).getCreatedFromResId() == R.drawable.bookmark_sel);

        // Only GlobalClass loses the login here; the copy in the preferences stays, and the tap
        // must still be refused.
        GlobalClass.getInstance().setLoginCredentials(null);
        AppHost.tap(list, bookmark(list));
        // Runs what the tap posted, so the alert is showing before it is read.
        shadowOf(main.getMainLooper()).idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.you_are_not_logged_in),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void mostWatchedBookmarkTellsTheOtherScreensTheIdAsText() {
        main.findViewById(R.id.tvTabDiscover).performClick();
        RecyclerView mostWatched = tab("discoverTab").getView().findViewById(R.id.art_recycler_view);
        waitFor(() -> mostWatched.getChildCount() > 0);

        AppHost.tap(mostWatched, mostWatched.getChildAt(0).findViewById(R.id.ivBookmark));
        waitFor(() -> bookmarkBroadcast() != null);
        // `getStringExtra` returns null when the extra was put as a number, so a non-null value
        // shows the id was sent as text.
        assertNotNull(bookmarkBroadcast().getStringExtra("parameter"));
    }

    private Intent bookmarkBroadcast() {
        // Goes through every broadcast sent during the test and returns the first bookmark
        // broadcast, or null.
        for (Intent intent : shadowOf(main.getApplication()).getBroadcastIntents()) {
            if ("actionBookmark".equals(intent.getStringExtra("actionType"))) {
                return intent;
            }
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nightModeStaysSwitchedWithASecondMainActivity() throws ReflectiveOperationException {
        // A second MainActivity is open next to `main`, and the switch is flipped in this second
        // one.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // AppCompat recreates every activity it knows of: those that earlier tests left open are
        // forgotten, so only these two are, and then these too, so the next test's start in day
        // mode recreates none.
        Field field = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        field.setAccessible(true);
        Collection<WeakReference<AppCompatDelegate>> known = (Collection<WeakReference<AppCompatDelegate>>) field.get(null);
        // Entries whose activity has been collected also go, since `d.get()` is then null and
        // matches neither delegate.
        known.removeIf(d -> d.get() != main.getDelegate() && d.get() != second.getDelegate());
        second.findViewById(R.id.tvTabAccount).performClick();
        second.findViewById(R.id.swNightMode).performClick();
        // Switching night mode must recreate both activities, which destroys the old instances.
        waitFor(() -> main.isDestroyed() && second.isDestroyed());
        assertTrue(CustomSharedPreference.getInstance(main).isNightModeEnabled());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        known.clear();
    }

    @Test
    public void logoutClearsTheLoginAndOpensWelcome() {
        main.findViewById(R.id.tvTabAccount).performClick();
        main.findViewById(R.id.tvLogout).performClick();
        // Logout finishes the activity; after that, Welcome must be the next started activity and
        // the login must be gone from the preferences and from GlobalClass.
        waitFor(main::isFinishing);

        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(CustomSharedPreference.getInstance(main).getCredentialsDetail());
        assertNull(GlobalClass.getInstance().getLoginCredentials());
    }
}
