package com.ixviro;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixviro.backend.BackendStandIn;
import com.ixviro.utils.CustomSharedPreference;
import com.ixviro.utils.GlobalClass;

import io.branch.referral.Branch;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app on the JVM, shared by the tests and the start: the backend
 * stand-in, a finger's tap on a list, what the screens registered and what a list was told of, and
 * the device's media player (Robolectric's ShadowMediaPlayer) with media info for every source and
 * playback params that it keeps.
 */
public final class AppHost {

    /** Length that the host's media player gives every source. */
    public static final int MEDIA_DURATION_MS = 100_000;

    private AppHost() {
    }

    public static void start() {
        BackendStandIn.start();
        // Every source reports MEDIA_DURATION_MS and a preparation delay of 0 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0));
        // A call in a state that does not allow it fails as on a device (IllegalStateException or
        // an error callback) instead of passing silently.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    /**
     * Forgets what a test left in the process-wide state that outlives Robolectric's application:
     * the preferences singleton, the login, the backend's data, the stand-ins' test accounts and the
     * link that Branch remembers.
     */
    public static void reset() throws ReflectiveOperationException {
        // Clearing the static instance makes the next getInstance build a new one for the new
        // application. The field name must match the class.
        Field preferences = CustomSharedPreference.class.getDeclaredField("ourInstance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        GlobalClass.getInstance().setLoginCredentials(null);
        BackendStandIn.reset();
        FirebaseFirestore.getInstance().clearPersistence();
        BillingClient.clearTestPurchases();
        LoginManager.setTestAccount(null);
        GoogleSignIn.setTestAccount(null);
        // Same for the instance Branch keeps statically.
        Field branch = Branch.class.getDeclaredField("instance");
        branch.setAccessible(true);
        branch.set(null, null);
    }

    /**
     * Runs the main looper, where the network replies are delivered, until the condition holds;
     * fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time, because replies come from real network
        // threads.
        long end = System.currentTimeMillis() + 10_000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            // Runs what is posted now, then checks, so a reply delivered in this pass already
            // counts.
            looper.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                // Gives background threads time to post their replies. That is at most about 500
                // passes in the ten seconds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt it keeps the flag and returns without the condition having held.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** A finger tap on a view inside a list, as the list's touch listeners see it. */
    public static void tap(RecyclerView list, View target) {
        int[] listAt = new int[2];
        int[] targetAt = new int[2];
        list.getLocationInWindow(listAt);
        target.getLocationInWindow(targetAt);
        // The centre of the target in the list's own coordinates. Example: list at (0, 100),
        // target at (20, 300), 40×60 in size, gives x = 20 + 20 = 40 and y = 200 + 30 = 230.
        float x = targetAt[0] - listAt[0] + target.getWidth() / 2f;
        float y = targetAt[1] - listAt[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, which the list reads as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** How many receivers the screens of that class have registered now. */
    public static int receivers(Class<?> screen) {
        int count = 0;
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Counts only receivers whose class is nested in the screen class. A top-level
            // receiver class has no enclosing class and is never counted.
            count += registered.broadcastReceiver.getClass().getEnclosingClass() == screen ? 1 : 0;
        }
        return count;
    }

    /** Where the last rows that the list is told of from now on were inserted, and how many. */
    public static int[] lastInserted(RecyclerView list) {
        // Stays {0, 0} until an insertion. Each insertion overwrites it, so the last one wins, and
        // the observer stays registered.
        int[] inserted = new int[2];
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });
        return inserted;
    }

    /** The media player of the host: ShadowMediaPlayer that also keeps its playback params. */
    @Implements(MediaPlayer.class)
    public static class ShadowPlaybackMediaPlayer extends ShadowMediaPlayer {
        /**
         * Starts at speed 1, so a get before any set returns normal speed rather than null.
         */
        private PlaybackParams playbackParams = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return playbackParams;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // Keeps the object as given, so the next get returns this same instance.
            playbackParams = params;
        }
    }
}
