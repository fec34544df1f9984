/*
 * Turns incoming FCM data messages into system notifications that open MainActivity.
 * onMessageReceived keeps a running text history, a total count and a pending count in
 * CustomSharedPreference as decimal strings. On Android 6 and later, once notifications pile up,
 * it cancels them all and posts one summary such as "3 " plus the notifications_received string.
 * For a lone notification carrying a data payload it downloads the news thumbnail with
 * getBitmapFromURL and crops it round with getCircleBitmapNew for the large icon. The
 * briefDescription and totalPendingNotification fields carry state between these steps.
 */
package com.ixviro.fireBaseServices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.RingtoneManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ixviro.R;
import com.ixviro.activities.MainActivity;
import com.ixviro.responseAPI.ResponseNews;
import com.ixviro.utils.AppLogger;
import com.ixviro.utils.Constants;
import com.ixviro.utils.CustomSharedPreference;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";
    private static final String NOTIFICATION_CHANNEL_ID = "IxviroFCM";
    /**
     * Set only on the Android 6+ path; below that it keeps whatever value it already holds, which
     * is 0 for a fresh service instance.
     */
    private int totalPendingNotification = 0;
    private final CharSequence name = Constants.EXTRA_PARAMS.CHANNEL;
    int importance = NotificationManager.IMPORTANCE_HIGH;
    /**
     * Text shown in the expanded big-text style; it is filled from the stored history or cleared,
     * depending on the branch taken.
     */
    private String briefDescription = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getData();
        String title;
        title = remoteMessage.getData().get("Subject");
        // Only messages with a type key are handled; its value is not otherwise used, and messages
        // without it are ignored.
        String type = remoteMessage.getData().get("type");
        if (type != null) {
            String message =  remoteMessage.getData().get("Message");
            String postData = remoteMessage.getData().get("data");
            if (postData != null)
                AppLogger.putDebugLog(TAG, postData);

            if (CustomSharedPreference.getInstance(this).getNotificationPendingHistory() != null)
            {
                briefDescription = CustomSharedPreference.getInstance(this).getNotificationPendingHistory();
                // Newest message goes first: stored history "A" and message "B" become "B", a
                // newline, then "A". With no stored history the message alone is saved and
                // briefDescription keeps its previous value.
                briefDescription = message+"\n"+briefDescription;
                CustomSharedPreference.getInstance(this).setNotificationPendingHistory(briefDescription);
            }
            else
                CustomSharedPreference.getInstance(this).setNotificationPendingHistory(message);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (CustomSharedPreference.getInstance(this).getNotificationCount() != null) {
                // Counts are kept as strings: none stored becomes "1" and "4" becomes "5"; a
                // non-numeric stored value makes parseInt throw.
                int totalCount = Integer.parseInt(CustomSharedPreference.getInstance(this).getNotificationCount()) + 1;
                CustomSharedPreference.getInstance(this).setNotificationCount(String.valueOf(totalCount));
            } else
                CustomSharedPreference.getInstance(this).setNotificationCount(String.valueOf(1));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getActiveNotifications needs API 23, hence the version check; it lists this
                // app's notifications still showing.
                StatusBarNotification[] barNotifications = mNotificationManager.getActiveNotifications();
                int totalCount;
                // With two or more showing, the pending count goes up by one, or starts at 2 when
                // none is stored, everything is cancelled and the text becomes a summary; for
                // example a stored "2" gives 3 and the text "3 " plus the notifications_received
                // string.
                if (barNotifications.length >= 2 ) {
                    AppLogger.putDebugLog("LogNotification:","more than 2 notifications");
                    if (CustomSharedPreference.getInstance(this).getNotificationPendingCount() != null) {
                        totalCount = Integer.parseInt(CustomSharedPreference.getInstance(this).getNotificationPendingCount()) + 1;
                    } else {
                        totalCount = 2;
                    }
                    //auto closing the total notifications in Action Bar if number of notifications more than 2
                    CustomSharedPreference.getInstance(this).setNotificationPendingCount(String.valueOf(totalCount));
                    mNotificationManager.cancelAll();
                    //finding the total number of notifications stack in Action Bar
                    message = totalCount + " "+getString(R.string.notifications_received);
                } else {
                    //create new String to hold multiple notifications
                    if (CustomSharedPreference.getInstance(this).getNotificationPendingCount() != null) {
                        // Fewer than two are showing but a pending count exists, so earlier ones
                        // are still summarised: the count rises, the text becomes the summary and
                        // the remaining notifications are cancelled.
                        totalCount = Integer.parseInt(CustomSharedPreference.getInstance(this).getNotificationPendingCount()) + 1;
                        message = totalCount + " "+getString(R.string.notifications_received);
                        CustomSharedPreference.getInstance(this).setNotificationPendingCount(String.valueOf(totalCount));
                        mNotificationManager.cancelAll();
                    } else {
                        // First notification of a run: the pending count starts at 1 and
                        // briefDescription is emptied so the big text holds no earlier messages.
                        totalCount = 1;
                        CustomSharedPreference.getInstance(this).setNotificationPendingCount(String.valueOf(totalCount));
                        briefDescription = "";
                    }
                }
                totalPendingNotification = totalCount;
                //update total number of notifications
            } else {  //delete all multiple notification pending holders below Marshmallow, i.e remove multiple pending notifications
                // Below Android 6 nothing is summarised: the pending count and history are cleared
                // so every message stands alone.
                briefDescription = "";
                CustomSharedPreference.getInstance(this).clearNotificationPendingCount();
                CustomSharedPreference.getInstance(this).clearNotificationPendingHistory();
            }

            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round);
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("intent", "notificationsSelected");
            // Only a single pending notification gets the raw payload as the intentBundle extra
            // and a thumbnail icon; summaries keep the launcher icon. Parsing, download and crop
            // failures are swallowed. A failed download returns null, which getCircleBitmapNew
            // hands back, leaving icon null.
            if (totalPendingNotification < 2 && postData != null) {
                intent.putExtra("intentBundle", postData);
                try {
                    ResponseNews model = new Gson().fromJson(postData, ResponseNews.class);
                    if (model != null && model.getNewsThumb() != null && !model.getNewsThumb().isEmpty()) {
                        icon = getBitmapFromURL(model.getNewsThumb());
                        icon = getCircleBitmapNew(icon);
                    }
                } catch (Exception e) {
                }
            }
            // SINGLE_TOP delivers the intent to an existing MainActivity at the top of the stack
            // instead of starting another.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent;
            // Android 12+ requires an explicit mutability flag. Request code 0 with
            // FLAG_UPDATE_CURRENT means all these notifications share one PendingIntent whose
            // extras are replaced by the latest message's.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            else
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Exceptions from building or posting are caught and dropped, so that message then
            // produces no notification.
            try {
                Notification notification = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Android 8+ needs a channel; registering the same ID again does not create a
                    // second channel.
                    NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
                    notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                                                .setSmallIcon(R.drawable.ic_notificaton)
                                                .setTicker(this.getResources().getString(R.string.app_name))
                                                .setAutoCancel(true)
                                                .setContentTitle(title)
                                                .setContentIntent(pendingIntent)
                                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                                .setLargeIcon(icon)
                                                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                                                .setContentText(message)
                                                .setStyle(new NotificationCompat.BigTextStyle().bigText(briefDescription).setSummaryText(message))
                                                .setDefaults(Notification.DEFAULT_ALL)
                                                .setPriority(Notification.PRIORITY_HIGH)
                                                .setChannelId(NOTIFICATION_CHANNEL_ID)
                                                .setWhen(System.currentTimeMillis())
                                                .build();
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(mChannel);
                    // The notification id is the current time truncated to int, so successive
                    // posts usually get different ids and appear separately rather than replacing
                    // each other.
                    notificationManager.notify((int) System.currentTimeMillis(), notification);
                } else {
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
                    // Before Android 8 the expanded style is added only when the stored pending
                    // count is 2 or more; below Android 6 that count was just cleared, so it reads
                    // as 0.
                    int totalNotificationCount = CustomSharedPreference.getInstance(this).getNotificationPendingCount() != null ?
                            Integer.parseInt(CustomSharedPreference.getInstance(this).getNotificationPendingCount()) : 0;
                    if (totalNotificationCount >= 2)
                        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(briefDescription).setSummaryText(message));
                    notification =
                            mBuilder.setSmallIcon(R.drawable.ic_notificaton)
                                    .setTicker(this.getResources().getString(R.string.app_name))
                                    .setAutoCancel(true)
                                    .setContentTitle((title))
                                    .setContentIntent(pendingIntent)
                                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                    .setLargeIcon(icon)
                                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setPriority(Notification.PRIORITY_HIGH)
                                    .setContentText(message)
                                    .setWhen(System.currentTimeMillis())
                                    .build();
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null)
                        notificationManager.notify((int) System.currentTimeMillis(), notification);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches the URL on the calling thread and decodes the response body; an IOException gives
     * null, and a body that is not an image also decodes to null.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Crops the central square of side min(width, height) and masks it to a circle; for 300x200
     * the source rect is (50,0)-(250,200), the output is 200x200 and the radius is 100.
     */
    public Bitmap getCircleBitmapNew(Bitmap bitmap) {
        try {
            final Bitmap output;
            final Rect rect;
            final Rect bigRect;
            float r;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (w > h) {
                output = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
                int left = (w - h) / 2;
                int right = left + h;
                int top = 0;
                int bottom = h;
                rect = new Rect(left, top, right, bottom);
                bigRect = new Rect(0, 0, h, h);

                r = h / 2f;
            } else {
                output = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);

                int top = (h - w) / 2;
                int bottom = top + w;
                int left = 0;
                int right = w;
                rect = new Rect(left, top, right, bottom);
                bigRect = new Rect(0, 0, w, w);

                r = w / 2f;
            }
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Starts fully transparent so pixels outside the circle stay clear.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);

            canvas.drawCircle(r, r, r, paint);

            // SRC_IN keeps the bitmap's pixels only where the circle was drawn; the paint colour
            // matters only for its full alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, bigRect, paint);
            // The input is recycled, so callers must use only the returned bitmap.
            bitmap.recycle();

            return output;
        }catch (Exception e){
            // On any failure, such as a null input, the input is returned unchanged.
            return bitmap;
        }
    }

}
