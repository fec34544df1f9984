/*
 * Walks through the app's start as a single Robolectric test. It can log in first, then launches
 * Splash with a launcher intent and follows each activity that the current one starts, stopping
 * after eight screens or when none is started. For each screen it lets the main looper run for a
 * fixed 1.5 s, prints the visible text, and saves a PNG of the window together with any dialog
 * that is showing. `logIn` is also used by BrowseTest's setup, so that MainActivity finds a stored
 * login there too.
 */
package com.ixviro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixviro.activities.Splash;
import com.ixviro.responseAPI.ResponseLogin;
import com.ixviro.retrofitCommon.ApiGlobalAccess;
import com.ixviro.utils.CustomSharedPreference;
import com.ixviro.utils.GlobalClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): launches Splash as the launcher does, follows every activity that is
 * started, and for each screen prints the activity's name with its visible text and writes a
 * screenshot to target/screens/. With -Dlogin=email:password it first logs in through the backend
 * stand-in, so that the start finds a saved login. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowPlaybackMediaPlayer.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The backend must be up before `logIn`, because the login request is sent right away.
        AppHost.start();
        String login = System.getProperty("login");
        if (login != null && login.contains(":")) {
            logIn(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
        }
        File screens = new File("target/screens");
        // The result of mkdirs is ignored, since a folder left over from an earlier run is fine.
        screens.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // `setup()` takes the activity through create, start, resume and visible, as a launch on a
        // device would.
        Activity activity = Robolectric.buildActivity(Splash.class, intent).setup().get();
        // The cap of eight keeps a chain of screens that keep starting each other from running
        // forever; the files are numbered 01 to 08.
        for (int screen = 1; activity != null && screen <= 8; screen++) {
            settle();
            // The first screen is saved as, for example, "01-Splash.png".
            show(activity, new File(screens, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName())));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The next screen is built from the class named in the started intent, and that same
            // intent is passed on so its extras reach the new activity.
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Logs in through the backend stand-in and saves the login, as the login screen does. */
    static void logIn(String email, String password) throws IOException {
        // `execute()` runs the request synchronously instead of posting it to the main looper; an
        // IOException from it reaches the caller. The first element of "data" is the user.
        JsonObject reply = ApiGlobalAccess.getApiInterface().getLogin(email, password).execute().body();
        ResponseLogin user = new Gson().fromJson(reply.getAsJsonArray("data").get(0), ResponseLogin.class);
        // The user is stored both ways, as JSON in the preferences and in GlobalClass, the two
        // places the app can later read a login from.
        CustomSharedPreference.getInstance(RuntimeEnvironment.getApplication()).saveCredentialsDetail(new Gson().toJson(user));
        GlobalClass.getInstance().setLoginCredentials(user);
    }

    /** Lets the main looper deliver what the screen asked for (network replies, animations). */
    private static void settle() {
        // The condition depends only on the clock, so every screen gets roughly 1.5 s of looper
        // work (plus up to one 20 ms sleep), whatever it is loading.
        long end = System.currentTimeMillis() + 1500;
        AppHost.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void show(Activity activity, File png) throws IOException {
        System.out.println("=== " + activity.getClass().getSimpleName());
        View decor = activity.getWindow().getDecorView();
        printText(decor);
        // The size is at least 1 px, because createBitmap rejects a width or height of 0, which a
        // window that was never laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // The latest dialog may belong to an earlier screen, so it is drawn only while it is still
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("--- dialog");
            printText(dialogView);
            // Centres the dialog over the screen by moving the canvas by half the difference in
            // size. For example, a 720×1280 image and a 600×400 dialog move it by (60, 440).
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot " + png + ")");
    }

    private static void printText(View view) {
        // A hidden view and everything under it are skipped, and texts print in depth-first child
        // order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
