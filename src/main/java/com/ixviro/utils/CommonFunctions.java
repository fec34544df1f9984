package com.ixviro.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixviro.R;
import com.ixviro.callBackInterface.CallBackResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import retrofit2.Response;

/**
 * Shared helpers of the screens: progress and alert dialogs, keyboard, theme, click debounce and
 * the formatting of durations and dates. Each instance keeps its own progress dialog.
 */
public class CommonFunctions {

    /** Alert types, as the callers pass them. */
    public static final int NORMAL_TYPE = 0, ERROR_TYPE = 1, SUCCESS_TYPE = 2, WARNING_TYPE = 3;
    /**
     * In milliseconds of SystemClock.elapsedRealtime.
     */
    private static final long MIN_CLICK_INTERVAL = 1000;
    /**
     * Static, so one click time is shared by every instance and screen: a click on one screen
     * blocks a click on another within the interval.
     */
    private static long lastClickTime, lastAppearanceTime;

    private final Context mContext;
    private ProgressDialog progressDialog;

    /**
     * AlertDialog needs an Activity context to show; hideKeyboard does nothing with any other
     * context.
     */
    public CommonFunctions(Context context) {
        mContext = context;
    }

    public void ShowProgressDialog(String message) {
        // Created once per instance and reused; a later call only changes the message of the
        // dialog already showing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            // The back button cannot close it; only HideProgressDialog does.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void HideProgressDialog() {
        // Does nothing when the dialog was never shown or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void customSweetAlertListener(String title, String message, int type) {
        // The short form: no cancel button, cancelable, no callback and no data.
        customSweetAlertListener(type, title, message, false, true, null, "", null);
    }

    /**
     * Alert with one OK button; on OK the callback gets (true, data, action).
     */
    public void customSweetAlertListener(int type, String title, String message, boolean showCancel,
                                         boolean cancelable, CallBackResponse callBack, String action, Object data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Only OK calls back; Cancel, the back button and a tap outside never reach
                    // the callback.
                    if (callBack != null) {
                        callBack.response(true, data, action);
                    }
                });
        // Only error and warning get an icon, so NORMAL_TYPE and SUCCESS_TYPE alerts look alike.
        if (type == ERROR_TYPE || type == WARNING_TYPE) {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        if (showCancel) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    /**
     * Shows the "error.message" (or top-level "message") of an unsuccessful reply's error body,
     * or the generic error text when the body carries none.
     */
    public void commonCheckResponse(Response response) {
        String message = null;
        try {
            // errorBody().string() consumes the body, so it cannot be read a second time. A body
            // that is not a JSON object makes the parse throw; the catch then leaves message null.
            JsonObject body = JsonParser.parseString(response.errorBody() != null
                    ? response.errorBody().string() : String.valueOf(response.body())).getAsJsonObject();
            JsonElement error = body.get("error");
            // The nested message wins: for {"error":{"message":"X"},"message":"Y"}, the alert
            // shows "X".
            if (error != null && error.isJsonObject() && error.getAsJsonObject().has("message")) {
                message = error.getAsJsonObject().get("message").getAsString();
            } else if (body.has("message") && !body.get("message").isJsonNull()) {
                message = body.get("message").getAsString();
            }
        } catch (Exception e) {
            AppLogger.putErrorLog("commonCheckResponse", e.getMessage());
        }
        // An empty message counts as none, so the generic text shows.
        customSweetAlertListener(mContext.getString(R.string.error),
                message != null && !message.isEmpty() ? message : mContext.getString(R.string.something_went), ERROR_TYPE);
    }

    public CharSequence errorMessage(@StringRes int id) {
        return mContext.getString(id);
    }

    public void hideKeyboard() {
        // Without an Activity there is no focused view to take the keyboard from.
        if (!(mContext instanceof Activity)) {
            return;
        }
        View view = ((Activity) mContext).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void noInternetDialog() {
        customSweetAlertListener(mContext.getString(R.string.internet),
                mContext.getString(R.string.please_enable_your_internet), WARNING_TYPE);
    }

    /**
     * Hands the push token to the callback; an empty string when it can't be had.
     */
    public void getDeviceToken(CallBackResponse callBack, String action) {
        // The callback runs when the task completes, not before getDeviceToken returns.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task ->
                callBack.response(task.isSuccessful(), task.isSuccessful() && task.getResult() != null
                        ? task.getResult() : "", action));
    }

    /** True when the previous click came less than a second ago. */
    public static boolean isInValidClick() {
        long now = SystemClock.elapsedRealtime();
        // lastClickTime also moves on a rejected click, so steady tapping stays blocked. Clicks at
        // 0, 800 and 1600 ms: the last two are rejected, because each comes within 1000 ms of the
        // one before.
        boolean invalid = now - lastClickTime < MIN_CLICK_INTERVAL;
        lastClickTime = now;
        return invalid;
    }

    /** True when the player screen was opened less than a second ago. */
    public static boolean isInValidAppearance() {
        // A separate time from the clicks, so a click and an opening of the player do not block
        // each other.
        long now = SystemClock.elapsedRealtime();
        boolean invalid = now - lastAppearanceTime < MIN_CLICK_INTERVAL;
        lastAppearanceTime = now;
        return invalid;
    }

    /** A media length "HH:mm:ss" for display: "mm:ss", with the hours only when there are any. */
    public static String getTimeFromDuration(String formatTime) throws ParseException {
        SimpleDateFormat in = new SimpleDateFormat("HH:mm:ss", Locale.GERMANY);
        // "00:03:25" gives "03:25"; "01:03:25" gives "1:03:25". Both formats use the default time
        // zone, so the parse and the format agree.
        String pattern = formatTime.startsWith("00:") ? "mm:ss" : "H:mm:ss";
        return new SimpleDateFormat(pattern, Locale.GERMANY).format(in.parse(formatTime));
    }

    /** A creation time "yyyy-MM-dd HH:mm:ss" as the German date "dd.MM.yyyy". */
    public static String getDateFormat(String createdAt) throws ParseException {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
        // The time of day is dropped; an input without it throws ParseException.
        return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(in.parse(createdAt));
    }

    /** The given percentage of a duration, in the duration's unit. */
    public long getDurationPercent(int duration, int percent) {
        // The cast comes before the multiplication, so 30,000,000 × 90 does not overflow int. The
        // division truncates: 999 at 50 gives 499.
        return (long) duration * percent / 100;
    }

    /** Grid columns: three on a tablet, two on a phone. */
    public int getGridColumnCount() {
        // smallestScreenWidthDp does not change on rotation, so the column count stays the same
        // when the device is turned.
        return mContext.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 3 : 2;
    }

    /** Applies the stored day or night mode and the app theme; call before setContentView. */
    public void setTheme(Activity activity) {
        // Called for its side effect; the returned mode is dropped.
        isNightModeEnabled(activity);
        activity.setTheme(R.style.AppTheme);
    }

    /** Applies the stored night mode to the whole app and returns it. */
    public static boolean isNightModeEnabled(Context context) {
        boolean night = CustomSharedPreference.getInstance(context).isNightModeEnabled();
        // Sets the mode for the whole app, not just the caller; AppCompat recreates started
        // activities when the mode changes.
        AppCompatDelegate.setDefaultNightMode(night ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        return night;
    }

    /** Caps the system font scale at 1.0 so that the fixed-size layouts keep their text. */
    public static void adjustFontScale(Configuration configuration, Context context) {
        // A scale of 1.0 or less is left as it is.
        if (configuration.fontScale > 1.0f) {
            configuration.fontScale = 1.0f;
            // Only the resources of the given context change.
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
    }

    /** Registers a receiver that only the app's own broadcasts reach; the flag exists from Android 13 on. */
    public static void registerNotExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else context.registerReceiver(receiver, filter);
    }
}
