package com.ixviro;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.ixviro.activities.MainActivity;
import com.ixviro.backend.BackendStandIn;
import com.ixviro.modalClasses.DownloadModel;
import com.ixviro.requestAPI.NewNewResponse;
import com.ixviro.responseAPI.BookmarkModel;
import com.ixviro.serviceUtils.ForegroundPlayerService;
import com.ixviro.utils.CommonFunctions;

import io.branch.referral.util.BranchEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback and the paywall through the players of MainActivity: the subscription sheet; the home
 * feed's player with the media notification of ForegroundPlayerService, external link, bookmark,
 * listen report, pause and play, next, speed and sharing, and its forward and ticks after a close
 * or a quick pause; a downloaded item's notification, speed, bookmark and missing file; a
 * bookmarked item's rating, which the next item does not take over; phone calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowPlaybackMediaPlayer.class)
public class PlaybackTest {

    /**
     * The backend's user record for this address holds the bookmarks and reads checked below.
     */
    private static final String EMAIL = "erika@backend.example";
    private MainActivity main;
    /**
     * Set up by hand, so intents the players start reach it only through waitFor or the direct
     * onStartCommand calls below.
     */
    private ForegroundPlayerService service;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // These event lists are static and outlive a test, so they are cleared before each one.
        FirebaseAnalytics.LOGGED_EVENTS.clear();
        BranchEvent.LOGGED_EVENTS.clear();
        // The players' guard against double taps keeps the time of the last request across tests,
        // while each test's clock starts anew.
        Field lastRequest = CommonFunctions.class.getDeclaredField("lastAppearanceTime");
        lastRequest.setAccessible(true);
        // 0 so that the first tap of a test, on a clock starting afresh, is not dropped as a
        // repeat.
        lastRequest.set(null, 0L);
        // Logged in before any activity is built.
        AppStart.logIn(EMAIL, "geheim123");
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        AppHost.reset();
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Created before the first waitFor, which hands it every started service intent.
        service = Robolectric.setupService(ForegroundPlayerService.class);
        // The home feed has loaded once the first item of its row is shown.
        waitFor(() -> article(0) != null);
    }

    /**
     * Waits with the main looper's clock moving on, and hands what the players start for the
     * player service to it, as the system would.
     */
    private void waitFor(BooleanSupplier condition) {
        AppHost.waitFor(() -> {
            // 200 ms of looper time per poll.
            shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (Intent intent; (intent = shadowOf(main).getNextStartedService()) != null; ) {
                // Intents are drained and delivered in the order they were started; the start id
                // is always 1.
                service.onStartCommand(intent, 0, 1);
            }
            return condition.getAsBoolean();
        });
    }

    /** The item view at that place in the home feed's "Politik" row, once it is shown. */
    private View article(int index) {
        RecyclerView home = main.findViewById(R.id.recHome);
        RecyclerView.ViewHolder row = home.findViewHolderForAdapterPosition(2);
        // The row may not be bound yet; each step gives null until the item at that index exists.
        RecyclerView items = row == null ? null : row.itemView.findViewById(R.id.horList);
        return items == null || items.getChildCount() <= index ? null : items.getChildAt(index);
    }

    /** Taps the item a second after the last player request, which the players ignore before. */
    private String tapArticle(int index) {
        // Looper time only: this moves the players' clock past the guard without any real wait.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View article = article(index);
        article.findViewById(R.id.rlMain).performClick();
        return ((TextView) article.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** The player sheet of the home feed's player. */
    private Dialog sheet() {
        // The sheet is told apart from other dialogs by its play button; null while none is shown.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.ivPlayPause) != null).findFirst().orElse(null);
    }

    private static int drawn(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The media notification's small view as the system shows it, or null. */
    private View notification() {
        // Id 1 is the media notification; null until it is posted.
        Notification notification = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(1);
        // Inflated into a fresh parent so its texts and icons can be read like any view.
        return notification == null ? null : notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(main));
    }

    private String notificationTitle() {
        View notification = notification();
        return notification == null ? null : ((TextView) notification.findViewById(R.id.status_bar_track_name)).getText().toString();
    }

    private int notificationPlayIcon() {
        // Only called while the notification is posted.
        return drawn(notification().findViewById(R.id.status_bar_play));
    }

    /** Taps the first article as an unpaid user: the subscription sheet shows, nothing plays. */
    private Dialog tapUnpaid() {
        tapArticle(0);
        Dialog subscription = ShadowDialog.getLatestDialog();
        assertTrue(subscription.isShowing());
        assertNull(sheet());
        // No intent was queued for the player service either.
        assertNull(shadowOf(main).getNextStartedService());
        return subscription;
    }

    /** The parameters of the analytics event of that name, once it is logged. */
    private Bundle event(String name) {
        waitFor(() -> FirebaseAnalytics.LOGGED_EVENTS.stream().anyMatch(e -> e.first.equals(name)));
        // Always the first logged event of that name; asking twice returns the same one.
        return FirebaseAnalytics.LOGGED_EVENTS.stream().filter(e -> e.first.equals(name)).findFirst().get().second;
    }

    @Test
    public void unpaidUserGetsTheSubscriptionSheetAndAPurchaseUnlocksPlayback() {
        open();
        Dialog subscription = tapUnpaid();
        // The yearly offer's description shows its product id.
        assertEquals("sku_yearly_inapp", ((TextView) subscription.findViewById(R.id.tvYearlyDescriptions)).getText().toString());
        subscription.findViewById(R.id.rlFreely).performClick();
        assertEquals("TRIAL", event("articly_subscription_intent").getString("subscription_type"));
        assertEquals("false", event("articly_subscription_intent").getString("promotion_applied"));

        // The billing stand-in's purchase flow ends unpaid; with a purchase given by the test the
        // subscription counts and is reported.
        subscription = tapUnpaid();
        // Given before the tap so that the purchase flow finds it.
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, "sku_yearly_inapp");
        subscription.findViewById(R.id.rlFreely).performClick();
        assertEquals("YEARLY", event("articly_subscription_success").getString("subscription_type"));
        // Revenue is reported with a decimal comma.
        assertEquals("69,99", event("articly_subscription_success").getString("revenue"));
        waitFor(() -> BranchEvent.LOGGED_EVENTS.stream().anyMatch(e -> e.getEventName().equals("articly_subscription_success")));

        String title = tapArticle(0);
        // Playback now starts: the sheet shows and the notification carries the item's title.
        waitFor(() -> sheet() != null && title.equals(notificationTitle()));
    }

    @Test
    public void playsShowsTheTitleOpensTheLinkBookmarksReportsTheListenTogglesMovesOnChangesSpeedAndShares() {
        // Given before open so the user counts as paid from the start.
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, "sku_monthly_inapp");
        open();
        String title = tapArticle(0);
        // Read before playback: the second item of the row, which next moves to.
        String nextTitle = ((TextView) article(1).findViewById(R.id.tvTitle)).getText().toString();
        Dialog sheet = sheet();
        waitFor(() -> title.equals(notificationTitle()) && mediaPlayer().isPlaying());
        assertEquals(title, ((TextView) sheet.findViewById(R.id.tvTitle)).getText().toString());
        View mini = miniPlayer();
        assertEquals(title, ((TextView) mini.findViewById(R.id.tvMPTitle)).getText().toString());
        assertEquals(R.drawable.ic_pause_simple, notificationPlayIcon());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.link).getVisibility());
        sheet.findViewById(R.id.link_add).performClick();
        Dialog link = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf((WebView) link.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("https://backend.example/artikel/"));
        link.dismiss();

        ImageView bookmark = sheet.findViewById(R.id.ivBookmark);
        // Not yet bookmarked before the tap.
        assertEquals(R.drawable.bookmark, drawn(bookmark));
        bookmark.performClick();
        waitFor(() -> drawn(bookmark) == R.drawable.bookmark_sel);
        assertEquals("Zu den Lesezeichen hinzugefügt.", ShadowToast.getTextOfLatestToast());
        // One bookmark on the backend after the first toggle.
        assertEquals(1, BackendStandIn.user(EMAIL).getAsJsonArray("bookmarks").size());

        // Listening on with the sheet closed: once a fifth of the 100 s is played the listen is
        // reported, and the report's broadcast leaves the bookmark as it is.
        sheet.findViewById(R.id.ivBack).performClick();
        waitFor(() -> shadowOf(main).getBroadcastIntents().stream().anyMatch(i -> "actionVisitingNews".equals(i.getStringExtra("actionType"))));
        assertEquals(1, BackendStandIn.user(EMAIL).getAsJsonObject("reads").size());
        // With 100 s of media, a fifth is 20 000 ms.
        assertTrue(mediaPlayer().getCurrentPosition() >= AppHost.MEDIA_DURATION_MS / 5);
        // One more poll lets the broadcast be handled before the icon is checked.
        waitFor(() -> true);
        assertEquals(R.drawable.bookmark_sel, drawn(bookmark));

        // Back to the sheet from the mini player; pause there, play again from the notification.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mini.performClick();
        assertTrue(sheet.isShowing());
        ImageView miniPlayPause = mini.findViewById(R.id.ivMPlayPause);
        miniPlayPause.performClick();
        waitFor(() -> notificationPlayIcon() == R.drawable.ic_play_simple);
        assertEquals(R.drawable.ic_play_circle_outline_black_24dp, drawn(sheet.findViewById(R.id.ivPlayPause)));
        // Sent straight to the service, as the notification's play button would send it.
        service.onStartCommand(new Intent(main, ForegroundPlayerService.class).setAction("com.ixviro.action.play"), 0, 1);
        waitFor(() -> notificationPlayIcon() == R.drawable.ic_pause_simple);
        assertTrue(mediaPlayer().isPlaying());

        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sheet.findViewById(R.id.ivNext).performClick();
        waitFor(() -> nextTitle.equals(notificationTitle()) && mediaPlayer().isPlaying());
        assertEquals(nextTitle, ((TextView) sheet.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(nextTitle, ((TextView) mini.findViewById(R.id.tvMPTitle)).getText().toString());

        sheet.findViewById(R.id.tvSpeed).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOneFive).performClick();
        assertEquals("1.5x", ((TextView) sheet.findViewById(R.id.tvSpeed)).getText().toString());
        // The label and the media player's own speed agree.
        assertEquals(1.5f, mediaPlayer().getPlaybackParams().getSpeed(), 0f);

        sheet.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the message body, then the title, then a link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.message_body) + " " + nextTitle + " https://"));
    }

    @Test
    public void downloadedItemGetsTheNotificationPlaysAtNormalSpeedBookmarksAndAMissingFileStops() throws IOException {
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, "sku_monthly_inapp");
        open();
        DownloadModel download = new DownloadModel();
        download.setId(1);
        download.setTitle("Bundestag berät über neues Klimagesetz");
        download.setProviderName("Tagesblick");
        download.setCreated_at("2024-05-02 07:07:00");
        download.setUrlLink("/storage/emulated/0/Download/articily/1.mp3");
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This download plays from its stored file path.
        main.getDownloadMarkPlayer().showPlayerScreen(download, Collections.singletonList(download));

        waitFor(() -> download.getTitle().equals(notificationTitle()));
        // One poll more so the loading indicator is hidden before the checks.
        waitFor(() -> true);
        assertTrue(mediaPlayer(main.getDownloadMarkPlayer()).isPlaying());
        assertEquals(R.drawable.ic_pause_simple, notificationPlayIcon());
        assertEquals(View.GONE, sheet().findViewById(R.id.pbLoading).getVisibility());
        // No speed chosen yet: it plays at the 1x that the speed label shows.
        assertEquals("1x", ((TextView) sheet().findViewById(R.id.tvSpeed)).getText().toString());
        assertEquals(1f, mediaPlayer(main.getDownloadMarkPlayer()).getPlaybackParams().getSpeed(), 0f);

        ImageView bookmark = sheet().findViewById(R.id.ivBookmark);
        bookmark.performClick();
        waitFor(() -> drawn(bookmark) == R.drawable.bookmark_sel);
        assertEquals(1, BackendStandIn.user(EMAIL).getAsJsonArray("bookmarks").size());

        // A download whose file is gone: the player stops and says so instead of loading forever.
        DownloadModel missing = new DownloadModel();
        missing.setId(2);
        missing.setTitle("Kommunen fordern mehr Geld vom Bund");
        missing.setProviderName("Tagesblick");
        missing.setCreated_at("2024-05-02 08:00:00");
        missing.setUrlLink("/storage/emulated/0/Download/articily/2.mp3");
        // Opening this path throws, as a missing file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing.getUrlLink()), new IOException("No such file"));
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.getDownloadMarkPlayer().showPlayerScreen(missing, Arrays.asList(download, missing));
        waitFor(() -> true);
        assertEquals(main.getString(R.string.io_error), ShadowToast.getTextOfLatestToast());
        // The media player is released and cleared once opening fails.
        assertNull(mediaPlayer(main.getDownloadMarkPlayer()));
        assertFalse(sheet().isShowing());
    }

    @Test
    public void bookmarkedItemsRatingReachesTheBackendAndNotTheNextItem() {
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, "sku_monthly_inapp");
        open();
        // Has no bookmark field, while the next item is bookmarked.
        BookmarkModel.Datum item = new Gson().fromJson("{\"id\":2,\"title\":\"Kommunen fordern mehr Geld vom Bund\",\"created_at\":\"2024-05-02 08:00:00\","
                + "\"news_seen\":\"No\",\"provider\":{\"name\":\"Tagesblick\"},\"media\":{\"audio\":\"2.mp3\",\"href\":\"https://backend.example/media/2.mp3\"}}",
                BookmarkModel.Datum.class);
        BookmarkModel.Datum next = new Gson().fromJson("{\"id\":3,\"title\":\"Zinsentscheid\",\"created_at\":\"2024-05-04 09:21:00\",\"bookmark\":true,"
                + "\"news_seen\":\"No\",\"provider\":{\"name\":\"Tagesblick\"},\"media\":{\"audio\":\"3.mp3\",\"href\":\"https://backend.example/media/3.mp3\"}}",
                BookmarkModel.Datum.class);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.getBookMarkPlayer().showPlayerScreen(item, Arrays.asList(item, next));
        waitFor(() -> mediaPlayer(main.getBookMarkPlayer()) != null && mediaPlayer(main.getBookMarkPlayer()).isPlaying());

        sheet().findViewById(R.id.like).performClick();
        // Until its reply too, which marks the item seen: the player applies a reply to the item
        // that it plays when the reply comes.
        waitFor(() -> BackendStandIn.user(EMAIL).getAsJsonObject("reads").has("2")
                && !BackendStandIn.user(EMAIL).getAsJsonObject("reads").get("2").isJsonNull() && "Yes".equals(item.getNewsSeen()));
        // The like is stored as "L" for item 2.
        assertEquals("L", BackendStandIn.user(EMAIL).getAsJsonObject("reads").get("2").getAsString());

        // The next item, left unrated, is reported without the previous item's rating.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sheet().findViewById(R.id.ivNext).performClick();
        waitFor(() -> next.getTitle().equals(((TextView) sheet().findViewById(R.id.tvTitle)).getText().toString())
                && mediaPlayer(main.getBookMarkPlayer()).isPlaying());
        // A fifth of it played in one go with the sheet closed, after which its listen is
        // reported; the report's broadcast leaves its bookmark as it is.
        Dialog sheet = sheet();
        ImageView bookmark = sheet.findViewById(R.id.ivBookmark);
        // The next item's own bookmark flag shows, not item 2's state.
        assertEquals(R.drawable.bookmark_sel, drawn(bookmark));
        sheet.findViewById(R.id.ivBack).performClick();
        // 20 000 + 1000 ms of looper time in one go: a fifth of the 100 s plus a second.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(AppHost.MEDIA_DURATION_MS / 5 + 1000));
        waitFor(() -> BackendStandIn.user(EMAIL).getAsJsonObject("reads").has("3"));
        // A JSON null for item 3 means its listen was reported without a rating.
        assertTrue(BackendStandIn.user(EMAIL).getAsJsonObject("reads").get("3").isJsonNull());
        waitFor(() -> shadowOf(main).getBroadcastIntents().stream().anyMatch(i -> "actionVisitingNews".equals(i.getStringExtra("actionType"))
                && "3".equals(i.getStringExtra("parameter"))));
        assertEquals(R.drawable.bookmark_sel, drawn(bookmark));
    }

    @Test
    public void anotherPlayerStopsTheOneThatPlays() {
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, "sku_monthly_inapp");
        open();
        tapArticle(0);
        waitFor(() -> mediaPlayer() != null && mediaPlayer().isPlaying());
        // Kept to check below that this player was stopped.
        Object home = main.getCustomNewsPlayer();
        BookmarkModel.Datum item = new Gson().fromJson("{\"id\":3,\"title\":\"Rentenreform\",\"created_at\":\"2024-05-02 08:00:00\","
                + "\"provider\":{\"name\":\"Tagesblick\"},\"media\":{\"audio\":\"3.mp3\",\"href\":\"https://backend.example/media/3.mp3\"}}",
                BookmarkModel.Datum.class);
        BookmarkModel.Datum next = new Gson().fromJson("{\"id\":4,\"title\":\"Fachkräftemangel\",\"created_at\":\"2024-05-05 10:28:00\","
                + "\"provider\":{\"name\":\"Tagesblick\"},\"media\":{\"audio\":\"4.mp3\",\"href\":\"https://backend.example/media/4.mp3\"}}",
                BookmarkModel.Datum.class);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.getBookMarkPlayer().showPlayerScreen(item, Arrays.asList(item, next));
        waitFor(() -> mediaPlayer(main.getBookMarkPlayer()) != null && mediaPlayer(main.getBookMarkPlayer()).isPlaying());
        // The home player's media player is released once the bookmark player starts.
        assertNull(mediaPlayer(home));
        // The notification shows the item that plays, not the one the stopped player played.
        assertEquals(item.getTitle(), notificationTitle());

        // The notification's "next" moves on the player that plays and leaves the stopped one stopped.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The notification's next action, sent straight to the service.
        service.onStartCommand(new Intent(main, ForegroundPlayerService.class).setAction("com.ixviro.action.next"), 0, 1);
        waitFor(() -> next.getTitle().equals(((TextView) miniPlayer().findViewById(R.id.tvMPTitle)).getText().toString())
                && mediaPlayer(main.getBookMarkPlayer()).isPlaying());
        assertNull(mediaPlayer(home));
    }

    @Test
    public void forwardRightAfterPlayingAgainAndAQuickPauseKeepTheListenCount() {
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, "sku_monthly_inapp");
        open();
        tapArticle(0);
        waitFor(() -> mediaPlayer() != null && mediaPlayer().isPlaying());
        // Closing ends this playback; the next tap starts the item afresh.
        sheet().findViewById(R.id.tvClose).performClick();

        // Played again and skipped forward before the first tick, while the time label is empty.
        tapArticle(0);
        waitFor(() -> mediaPlayer() != null && mediaPlayer().isPlaying());
        // The time label stays empty until the first tick.
        assertEquals("", ((TextView) sheet().findViewById(R.id.tvStartTime)).getText().toString());
        sheet().findViewById(R.id.ivForward).performClick();
        // Forward before any tick keeps playback going.
        assertTrue(mediaPlayer().isPlaying());

        // Paused and played within the second: the ticks go on once a second, so the listen is
        // reported after a fifth of the 100 s (20 ticks), not before.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(1500));
        sheet().findViewById(R.id.ivPlayPause).performClick();
        sheet().findViewById(R.id.ivPlayPause).performClick();
        assertTrue(mediaPlayer().isPlaying());
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // 1.5 + 15 = 16.5 s of ticks, under 20, leaves it unseen although the forward moved the
        // position on.
        assertEquals("No", main.getCustomNewsPlayer().currentAudio.getNews_seen());
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds more pass the 20 ticks.
        assertEquals("Yes", main.getCustomNewsPlayer().currentAudio.getNews_seen());
    }

    @Test
    public void aCallPausesAndResumesTheItemThatPlaysAndNoneOnceItIsClosed() {
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, "sku_monthly_inapp");
        // Granted before open so that the players can watch the call state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        open();
        NewNewResponse.Data.NewsListItem item = new Gson().fromJson("{\"id\":2,\"title\":\"Kommunen fordern mehr Geld vom Bund\","
                + "\"news_seen\":\"No\",\"provider\":{\"name\":\"Tagesblick\"},\"media\":{\"audio\":\"2.mp3\",\"href\":\"https://backend.example/media/2.mp3\"}}",
                NewNewResponse.Data.NewsListItem.class);
        NewNewResponse.Data.NewsListItem next = new Gson().fromJson("{\"id\":3,\"title\":\"Zinsentscheid\","
                + "\"news_seen\":\"No\",\"provider\":{\"name\":\"Tagesblick\"},\"media\":{\"audio\":\"3.mp3\",\"href\":\"https://backend.example/media/3.mp3\"}}",
                NewNewResponse.Data.NewsListItem.class);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.getNewPlayer().showPlayerScreen(item, Arrays.asList(item, next));
        waitFor(() -> mediaPlayer(main.getNewPlayer()) != null && mediaPlayer(main.getNewPlayer()).isPlaying());

        // The service's "init" reaches the stopped players too; only the one that plays watches
        // the call.
        ShadowTelephonyManager phone = shadowOf(main.getSystemService(TelephonyManager.class));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call pauses at once, without a looper step.
        assertFalse(mediaPlayer(main.getNewPlayer()).isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Back to idle, the same item resumes.
        assertTrue(mediaPlayer(main.getNewPlayer()).isPlaying());

        // Moved on to the next item and closed: a call later reaches no player.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sheet().findViewById(R.id.ivNext).performClick();
        waitFor(() -> next.getTitle().equals(((TextView) sheet().findViewById(R.id.tvTitle)).getText().toString())
                && mediaPlayer(main.getNewPlayer()).isPlaying());
        // Closing releases the player; the call below must not bring one back.
        sheet().findViewById(R.id.tvClose).performClick();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(mediaPlayer(main.getNewPlayer()));
    }

    /** The media player of the home feed's player. */
    private MediaPlayer mediaPlayer() {
        return mediaPlayer(main.getCustomNewsPlayer());
    }

    private static MediaPlayer mediaPlayer(Object player) {
        try {
            // getDeclaredField sees only fields declared by the player's own class, not its
            // superclasses; a missing field fails the test.
            Field field = player.getClass().getDeclaredField("mediaPlayer");
            field.setAccessible(true);
            return (MediaPlayer) field.get(player);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The mini-player bar that is shown, one of those of the seven players. */
    private View miniPlayer() {
        ViewGroup bars = main.findViewById(R.id.llMiniPlayer);
        // The first visible bar, or null when none is shown.
        for (int i = 0; i < bars.getChildCount(); i++) {
            if (bars.getChildAt(i).getVisibility() == View.VISIBLE) {
                return bars.getChildAt(i);
            }
        }
        return null;
    }
}
