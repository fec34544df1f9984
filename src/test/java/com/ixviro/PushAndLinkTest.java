/*
 * Drives the app's link and push paths under Robolectric. Links enter Splash as ACTION_VIEW
 * intents, and the activity Splash starts next is checked or launched. Push data maps go straight
 * into MyFirebaseMessagingService.onMessageReceived, and each notification's content intent is
 * replayed into MainActivity. The tests share the preference store and the notification manager,
 * so each one runs between AppHost.start and AppHost.reset. Screen checks poll with
 * AppHost.waitFor and search the shown dialogs, where the player sheet and the post text are
 * asserted.
 */
package com.ixviro;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.ixviro.activities.MainActivity;
import com.ixviro.activities.Splash;
import com.ixviro.activities.WelcomeActivity;
import com.ixviro.backend.BackendStandIn;
import com.ixviro.fireBaseServices.MyFirebaseMessagingService;
import com.ixviro.model.DeeplinkModel;
import com.ixviro.responseAPI.ResponseLogin;
import com.ixviro.serviceUtils.ForegroundPlayerService;
import com.ixviro.utils.CustomSharedPreference;
import com.ixviro.utils.DeeplinkPlayer;
import com.ixviro.utils.GlobalClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Article links through Splash and the Branch session, the deep-link player's speed, and push
 * messages from MyFirebaseMessagingService to the post in MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowPlaybackMediaPlayer.class)
public class PushAndLinkTest {

    /**
     * The query carries the title, author, provider and media URL. The percent-encoded title is
     * what the player sheet is later expected to show as "Hafen wächst".
     */
    private static final Uri ARTICLE_LINK = Uri.parse("ixviro://open?article_title=Hafen%20w%C3%A4chst"
            + "&article_author=Jana%20Kurz&article_provider=Tagesblick&article_url=https://backend.example/media/1.mp3");

    /**
     * The store is obtained the same way the app obtains it, so values written or read here are
     * the ones Splash and MainActivity work with.
     */
    private final CustomSharedPreference preferences = CustomSharedPreference.getInstance(RuntimeEnvironment.getApplication());
    /**
     * This is used to count and read the notifications that are active after each push.
     */
    private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        AppHost.start();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        AppHost.reset();
    }

    /**
     * Sets the login in both places: the credentials JSON in preferences and the same JSON parsed
     * into ResponseLogin on GlobalClass. The routing to MainActivity in these tests is expected
     * only after this.
     */
    private void logIn() {
        String login = BackendStandIn.user("erika@backend.example").toString();
        preferences.saveCredentialsDetail(login);
        GlobalClass.getInstance().setLoginCredentials(new Gson().fromJson(login, ResponseLogin.class));
    }

    /** Opens the link as the system does and returns the screen Splash leads to. */
    private Intent openLink(Uri link) {
        // setup() creates, starts and resumes Splash. Idling the main looper then runs anything
        // Splash posted, before the test checks that Splash finished.
        Splash splash = Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        shadowOf(splash.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // This consumes the started intent, so a later call sees only activities started after it.
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * True when a dialog that is still showing has a TextView with this id whose text matches
     * exactly. Dismissed dialogs stay in ShadowDialog's list, hence the isShowing check.
     */
    private static boolean shows(int id, String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view != null && text.equals(view.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Delivers a push message and returns the one notification then on screen. */
    private Notification push(String message, String post) {
        // These keys are what the service reads; "data" is optional and carries the post as JSON.
        Map<String, String> data = new HashMap<>();
        data.put("type", "news");
        data.put("Subject", "Ixviro");
        data.put("Message", message);
        if (post != null) {
            data.put("data", post);
        }
        // The handler is called directly on a service set up by Robolectric, without any Firebase
        // delivery.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // This also holds after a second push, so a later message replaces the shown one, or folds
        // into a summary, rather than stacking.
        assertEquals(1, notifications.getActiveNotifications().length);
        return notifications.getActiveNotifications()[0].getNotification();
    }

    private static String text(Notification notification) {
        // A notification without body text fails here with a NullPointerException.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void articleLinkOpensDeeplinkPlayerWhenLoggedInAndWelcomeOtherwise() {
        // Nobody is logged in yet, so the same link leads to WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), openLink(ARTICLE_LINK).getComponent().getClassName());

        logIn();
        Intent next = openLink(ARTICLE_LINK);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The link's query reaches MainActivity as a DeeplinkModel in the "deeplink_data" extra.
        assertEquals("Jana Kurz", ((DeeplinkModel) next.getSerializableExtra("deeplink_data")).getAuthor());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The player sheet appears asynchronously, so the test polls until both title and provider
        // are visible.
        AppHost.waitFor(() -> shows(R.id.tvTitle, "Hafen wächst") && shows(R.id.tvProvider, "Tagesblick"));

        // The media notification's tap brings the playing player's sheet back.
        ShadowDialog.getLatestDialog().dismiss();
        // newIntent delivers these extras to the running activity, the same way a tap on the media
        // notification would arrive.
        main.newIntent(new Intent(main.get(), MainActivity.class).putExtra("intent", "notificationsSelected")
                .putExtra("intentShowMPScreen", "ShowScreen"));
        // No polling: the sheet must be showing again as soon as newIntent returns.
        assertTrue(shows(R.id.tvTitle, "Hafen wächst"));
    }

    @Test
    public void anotherArticleLinkPlaysAtNormalSpeedAfterTheFirstAtTwice() throws ReflectiveOperationException {
        logIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, openLink(ARTICLE_LINK)).setup();
        ForegroundPlayerService service = Robolectric.setupService(ForegroundPlayerService.class);
        // Private fields are read by reflection to reach the MediaPlayer the deep-link player
        // actually drives.
        Field player = MainActivity.class.getDeclaredField("deeplinkPlayer");
        player.setAccessible(true);
        Field media = DeeplinkPlayer.class.getDeclaredField("mediaPlayer");
        media.setAccessible(true);
        Object deeplinkPlayer = player.get(main.get());
        // A one-element array lets the lambda hand the found player back out.
        MediaPlayer[] playing = new MediaPlayer[1];
        // Hands what the player starts for the player service to it, as the system would.
        Runnable untilPlaying = () -> AppHost.waitFor(() -> {
            // Robolectric only records service starts. Every start MainActivity requested is
            // therefore drained and passed to the one service instance.
            for (Intent intent; (intent = shadowOf(main.get()).getNextStartedService()) != null; ) {
                service.onStartCommand(intent, 0, 1);
            }
            try {
                playing[0] = (MediaPlayer) media.get(deeplinkPlayer);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            // Polls until the deep-link player holds a MediaPlayer and that player reports it is
            // playing.
            return playing[0] != null && playing[0].isPlaying();
        });
        untilPlaying.run();
        // A freshly started link plays at speed 1.
        assertEquals(1f, playing[0].getPlaybackParams().getSpeed(), 0f);
        Dialog sheet = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.tvSpeed) != null).findFirst().get();
        // tvSpeed opens a speed chooser as the newest dialog, and tvTwo in it sets 2x.
        sheet.findViewById(R.id.tvSpeed).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvTwo).performClick();
        assertEquals(2f, playing[0].getPlaybackParams().getSpeed(), 0f);

        // The second link has no author. It is delivered to the running MainActivity, not to a new
        // one.
        main.newIntent(openLink(Uri.parse("ixviro://open?article_title=Zinsentscheid&article_provider=Tagesblick"
                + "&article_url=https://backend.example/media/2.mp3")));
        AppHost.waitFor(() -> shows(R.id.tvTitle, "Zinsentscheid"));
        // This captures the MediaPlayer again, since the second article may use a new one.
        untilPlaying.run();
        // The same sheet's label is back at "1x", and the player's real speed matches it.
        assertEquals("1x", ((TextView) sheet.findViewById(R.id.tvSpeed)).getText().toString());
        assertEquals(1f, playing[0].getPlaybackParams().getSpeed(), 0f);
    }

    @Test
    public void startAfterALinkLogsTheLinksBranchData() {
        // These are the Branch link parameters ~feature, ~channel and ~campaign.
        openLink(Uri.parse("ixviro://open?~feature=teilen&~channel=whatsapp&~campaign=herbst"));
        // Clearing here leaves only events logged by the following plain start.
        FirebaseAnalytics.LOGGED_EVENTS.clear();
        // A start with no link data is expected to log the earlier link's Branch data: feature as
        // utm_medium, channel as utm_source and campaign as utm_campaign.
        openLink(null);
        Bundle event = FirebaseAnalytics.LOGGED_EVENTS.stream().filter(e -> e.first.equals("articly_branch_data")).findFirst().get().second;
        assertEquals("teilen", event.getString("utm_medium"));
        assertEquals("whatsapp", event.getString("utm_source"));
        assertEquals("herbst", event.getString("utm_campaign"));
    }

    @Test
    public void telekomLinkLogsOutAndOpensWelcome() {
        logIn();
        // The telekom link discards the saved login even though the user is logged in, and it
        // stores the user type.
        Intent next = openLink(Uri.parse("ixviro://open?user_type=telekom"));
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(preferences.getCredentialsDetail());
        assertEquals("telekom", preferences.getUserType());
    }

    @Test
    public void pushShowsNotificationWhoseTapOpensThePost() {
        logIn();
        Notification notification = push("Neue Folge verfügbar",
                "{\"id\":7,\"title\":\"Hafen wächst\",\"description\":\"Der Hafen baut ein drittes Terminal.\"}");
        assertEquals("Neue Folge verfügbar", text(notification));

        // getSavedIntent returns the intent wrapped in the PendingIntent, which is what a tap
        // would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        // The post is expected as its title, then a blank line, then its description.
        AppHost.waitFor(() -> shows(R.id.notification, "Hafen wächst\n\nDer Hafen baut ein drittes Terminal."));
        // Opening the post clears the pending count.
        assertNull(preferences.getNotificationPendingCount());
    }

    @Test
    public void secondPendingPushBecomesSummaryAndOpeningClearsTheCount() {
        logIn();
        // MainActivity is already running, so the summary's tap later arrives through newIntent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        push("Erste Meldung", "{\"id\":1,\"title\":\"Eins\",\"description\":\"A\"}");
        Notification summary = push("Zweite Meldung", "{\"id\":2,\"title\":\"Zwei\",\"description\":\"B\"}");
        // With two pending pushes, the text becomes the count followed by the app's
        // notifications_received string.
        assertEquals("2 " + main.get().getString(R.string.notifications_received), text(summary));

        main.newIntent(shadowOf(summary.contentIntent).getSavedIntent());
        assertNull(preferences.getNotificationPendingCount());
        assertNull(preferences.getNotificationPendingHistory());
        // The tapped notification closes itself (auto-cancel).
        notifications.cancelAll();
        // With the count and history cleared, the next push shows its own message again instead of
        // a summary.
        assertEquals("Dritte Meldung", text(push("Dritte Meldung", "{\"id\":3,\"title\":\"Drei\",\"description\":\"C\"}")));
    }
}
