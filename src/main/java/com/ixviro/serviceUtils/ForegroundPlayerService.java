/*
 * Runs a started Android service that shows and keeps up a custom media-control notification for
 * audio playback, and passes taps on its buttons on to the rest of the app by broadcast.
 * onStartCommand dispatches on the intent action. The start action decodes one media model from
 * the extras, records which skip buttons are enabled, and calls buildNotificationView, which
 * creates the channel, builds collapsed and expanded RemoteViews, loads artwork on a background
 * thread and posts the notification. Later loading and play/pause actions change those same
 * RemoteViews in place and repost under the one id. The nullable field mNM marks whether a
 * notification is live; stop actions and onDestroy cancel it and clear the field.
 */
package com.ixviro.serviceUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.ixviro.R;
import com.ixviro.activities.MainActivity;
import com.ixviro.modalClasses.DownloadModel;
import com.ixviro.model.DeeplinkModel;
import com.ixviro.requestAPI.MostWatchedModal;
import com.ixviro.requestAPI.NewNewResponse;
import com.ixviro.responseAPI.ResponseNews;
import com.ixviro.utils.AppLogger;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.concurrent.ExecutionException;

public class ForegroundPlayerService extends Service {
    /**
     * Channel id used both to create the channel and to build the notification; on Android 8 and
     * higher the two must match or the notification is posted to a channel that does not exist.
     */
    private static final String PRIMARY_CHANNEL_ID = "primary_notification_channel";
    /**
     * Single id for every notify and cancel call, so each repost replaces the shown notification
     * instead of adding a second one.
     */
    private final int NOTIFICATION = 1;
    /**
     * Only one of these six model fields is non-null at a time. All start null, and every start
     * with a playType clears them before setting at most one.
     */
    private ResponseNews currentAudio;
    private NewNewResponse.Data.ItemsItem customAudio;
    private NewNewResponse.Data.NewsListItem newAudio;
    private MostWatchedModal.Datum disAudio;
    private DownloadModel downAudio;
    private DeeplinkModel deeplinkModel;
    private NotificationManager mNM;
    private Notification notification;
    /**
     * Collapsed and expanded layouts of the notification. They are replaced on each build and
     * later changed in place by the loading, play/pause and artwork code, which then reposts the
     * same notification object.
     */
    RemoteViews bigViews, smallViews;
    /**
     * Both default to true and are overwritten on every start action, with true again when the
     * caller omits the extra.
     */
    private boolean previousButton=true,nextButton=true;
    @Override
    public void onDestroy() {
        // Cancelling also clears mNM, so the guarded actions in onStartCommand do nothing if they
        // arrive after teardown.
        super.onDestroy();
        if (mNM != null)
            mNM.cancel(NOTIFICATION);
        // An artwork thread still loading then finds no manager and posts nothing.
        mNM = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service is driven only through started intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent; that case falls
        // through and nothing is rebuilt.
        if (intent != null && intent.getAction() != null) {

            switch (intent.getAction()) {
                // mNM is only assigned through buildNotificationView, which also creates both
                // RemoteViews and the notification, and is cleared when the notification is
                // cancelled. A non-null mNM is therefore the guard that the views exist and are
                // shown before they are changed.
                case "com.ixviro.action.loading":
                    if (mNM != null) {
                        // The spinner takes the play button's place in both layouts until the next
                        // build resets it.
                        bigViews.setViewVisibility(R.id.status_bar_play, View.GONE);
                        bigViews.setViewVisibility(R.id.pbLoading, View.VISIBLE);
                        smallViews.setViewVisibility(R.id.status_bar_play, View.GONE);
                        smallViews.setViewVisibility(R.id.pbLoading, View.VISIBLE);

                        mNM.notify(NOTIFICATION, notification);
                    }
                    break;
                case "com.ixviro.action.button.play.pause":
                    if (intent.hasExtra("intent")) {
                        // The extra's presence is checked first, so the default of true applies
                        // only when the value is not a boolean. True means playing, so the pause
                        // icon is shown; false shows the play icon.
                        boolean isPlaying = intent.getBooleanExtra("intent", true);
                        if (mNM != null) {
                            smallViews.setImageViewResource(R.id.status_bar_play,
                                    isPlaying ? R.drawable.ic_pause_simple : R.drawable.ic_play_simple);
                            bigViews.setImageViewResource(R.id.status_bar_play,
                                    !isPlaying ? R.drawable.ic_play_simple : R.drawable.ic_pause_simple);

                            mNM.notify(NOTIFICATION, notification);
                        }
                    }
                    break;
                case "com.ixviro.action.startforeground":
                    // The "intent" extra must be present even for the "deep" type, which reads its
                    // model from "deeplink_play" instead.
                    if (intent.hasExtra("intent")) {

                        String playType = intent.getStringExtra("playType");
                        // A null playType keeps the model from the previous start, so the
                        // notification is rebuilt for the same item with new button states.
                        if (playType != null) {
                            // Only the model for the given playType is kept. The other model
                            // fields are cleared, so a model from an earlier start takes no part
                            // in the precedence checks in buildNotificationView.
                            currentAudio = null;
                            customAudio = null;
                            disAudio = null;
                            newAudio = null;
                            downAudio = null;
                            deeplinkModel = null;
                            switch (playType) {
                                case "mp":
                                    // Gson returns null for a null JSON string, so a missing
                                    // payload leaves this field null and the item falls to the
                                    // empty title and default art.
                                    currentAudio = new Gson().fromJson(intent.getStringExtra("intent"), ResponseNews.class);
                                    break;
                                case "custom":
                                    customAudio = new Gson().fromJson(intent.getStringExtra("intent"), NewNewResponse.Data.ItemsItem.class);
                                    break;
                                case "dis":
                                    disAudio = new Gson().fromJson(intent.getStringExtra("intent"), MostWatchedModal.Datum.class);
                                    break;
                                case "new":
                                    newAudio = new Gson().fromJson(intent.getStringExtra("intent"), NewNewResponse.Data.NewsListItem.class);
                                    break;
                                case "down":
                                    downAudio = new Gson().fromJson(intent.getStringExtra("intent"), DownloadModel.class);
                                    break;
                                case "deep":
                                    // The deeplink model arrives as a Serializable extra, not
                                    // JSON, and is cast directly.
                                    deeplinkModel=(DeeplinkModel) intent.getSerializableExtra("deeplink_play");
                                    break;
                            }
                        }
                        // Read on every start whether or not playType was given, so the button
                        // states can change while the item stays the same.
                        previousButton=intent.getBooleanExtra("previousButton",true);
                        nextButton=intent.getBooleanExtra("nextButton",true);
                        // createNotificationChannel assigns mNM again; this earlier assignment has
                        // no effect that the build relies on.
                        mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        buildNotificationView();
                        // Sent after the notification is posted, telling listeners on
                        // "broadcastAction" that the player notification is initialised.
                        sendBroadcast(new Intent("broadcastAction")
                                .putExtra("com.ixviro.action.main", "com.ixviro.action.init"));
                    }
                    break;
                // The notification buttons only relay a command through a broadcast. The icon is
                // changed later, when a "com.ixviro.action.button.play.pause" intent arrives with
                // the actual state.
                case "com.ixviro.action.play":
                    sendBroadcast(new Intent("broadcastAction")
                            .putExtra("com.ixviro.action.main", "com.ixviro.action.button.play.pause"));
                    break;
                case "com.ixviro.action.next":
                    sendBroadcast(new Intent("broadcastAction")
                            .putExtra("com.ixviro.action.main", "com.ixviro.action.next"));
                    break;
                case "com.ixviro.action.prev":
                    sendBroadcast(new Intent("broadcastAction")
                            .putExtra("com.ixviro.action.main", "com.ixviro.action.prev"));
                    break;
                // Listeners are told to stop first, then the notification is removed and the
                // service ends itself.
                case "com.ixviro.action.stop":
                    sendBroadcast(new Intent("broadcastAction")
                            .putExtra("com.ixviro.action.main", "com.ixviro.action.stop"));
                    if (mNM != null)
                        mNM.cancel(NOTIFICATION);
                    // An artwork thread still loading then finds no manager and posts nothing.
                    mNM = null;

                    stopForeground(true);
                    stopSelf();
                    break;
                // Same teardown as the stop action, but without a broadcast, for when the app
                // itself ends playback.
                case "com.ixviro.action.stopforeground":

                    if (mNM != null)
                        mNM.cancel(NOTIFICATION);
                    mNM = null;

                    stopForeground(true);
                    stopSelf();
                    break;
            }
        }
        // START_STICKY asks the system to recreate the service if it is killed; the restart intent
        // is null and is ignored above.
        return START_STICKY;
    }

    /**
     * Rebuilds the whole notification from the current model fields and the button flags, then
     * posts it. mNM must be set, which createNotificationChannel does first. Every call creates
     * fresh RemoteViews, so the loading spinner and play icon set by earlier actions are reset.
     */
    private void buildNotificationView() {
        createNotificationChannel();
        smallViews = new RemoteViews(getPackageName(), R.layout.status_bar);
        bigViews = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);
        // Each skip button has an enabled twin and a disabled twin, and exactly one of each pair
        // is visible. With previousButton false, status_bar_prev_disabled shows and
        // status_bar_prev is hidden. Only the enabled twin gets a PendingIntent further down, so
        // the disabled one does nothing when tapped.
        bigViews.setViewVisibility(R.id.status_bar_prev_disabled,previousButton?View.GONE:View.VISIBLE);
        bigViews.setViewVisibility(R.id.status_bar_prev,previousButton?View.VISIBLE:View.GONE);
        bigViews.setViewVisibility(R.id.status_bar_next_disabled,nextButton?View.GONE:View.VISIBLE);
        bigViews.setViewVisibility(R.id.status_bar_next,nextButton?View.VISIBLE:View.GONE);
        smallViews.setViewVisibility(R.id.status_bar_prev_disabled,previousButton?View.GONE:View.VISIBLE);
        smallViews.setViewVisibility(R.id.status_bar_prev,previousButton?View.VISIBLE:View.GONE);
        smallViews.setViewVisibility(R.id.status_bar_next_disabled,nextButton?View.GONE:View.VISIBLE);
        smallViews.setViewVisibility(R.id.status_bar_next,nextButton?View.VISIBLE:View.GONE);
        AppLogger.putDebugLog("ButtonStatus:","Notification Previous Button"+previousButton);
        AppLogger.putDebugLog("ButtonStatus:","Notification Next Button"+nextButton);
        // Artwork is taken from the first model with a non-empty thumbnail URL. The thread is
        // started before the views are finished and posted; until its bitmap arrives, the art view
        // keeps whatever the layout defines.
        if (currentAudio != null && currentAudio.getNewsThumb() != null && !currentAudio.getNewsThumb().isEmpty()) {
            try {
                new Thread(() -> {
                    try {
                        // Glide's get() blocks until the 500 by 500 bitmap is loaded, which is why
                        // the load runs on its own thread rather than the main thread.
                        Bitmap mAudioItemThumb = Glide.with(ForegroundPlayerService.this)
                                .asBitmap()
                                .load(currentAudio.getNewsThumb())
                                .submit(500, 500)
                                .get();
                        // The notification may have been cancelled while the image loaded. A null
                        // manager here means stop or destroy already ran, so nothing is reposted.
                        if (mNM == null)
                            return;
                        bigViews.setImageViewBitmap(R.id.status_bar_album_art, mAudioItemThumb);
                        smallViews.setImageViewBitmap(R.id.status_bar_album_art, mAudioItemThumb);

                        // The bitmap is written into the shared views, and the current
                        // notification, which holds those views, is posted again so the art
                        // appears.
                        if (mNM != null && notification != null)
                            mNM.notify(NOTIFICATION, notification);

                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }).start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (customAudio != null && customAudio.getNewsThumb() != null && !customAudio.getNewsThumb().isEmpty()) {
            try {
                new Thread(() -> {
                    try {
                        Bitmap mAudioItemThumb = Glide.with(ForegroundPlayerService.this)
                                .asBitmap()
                                .load(customAudio.getNewsThumb())
                                .submit(500, 500)
                                .get();
                        if (mNM == null)
                            return;

                        bigViews.setImageViewBitmap(R.id.status_bar_album_art, mAudioItemThumb);
                        smallViews.setImageViewBitmap(R.id.status_bar_album_art, mAudioItemThumb);

                        if (mNM != null && notification != null)
                            mNM.notify(NOTIFICATION, notification);
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }).start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (newAudio != null && newAudio.getNewsThumb() != null && !newAudio.getNewsThumb().isEmpty()) {
            try {
                new Thread(() -> {
                    try {
                        Bitmap mAudioItemThumb = Glide.with(ForegroundPlayerService.this)
                                .asBitmap()
                                .load(newAudio.getNewsThumb())
                                .submit(500, 500)
                                .get();
                        if (mNM == null)
                            return;
                        bigViews.setImageViewBitmap(R.id.status_bar_album_art, mAudioItemThumb);
                        smallViews.setImageViewBitmap(R.id.status_bar_album_art, mAudioItemThumb);

                        if (mNM != null && notification != null)
                            mNM.notify(NOTIFICATION, notification);
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }).start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (disAudio != null && disAudio.getNewsThumb() != null && !disAudio.getNewsThumb().isEmpty()) {
            try {
                new Thread(() -> {
                    try {
                        Bitmap mAudioItemThumb = Glide.with(ForegroundPlayerService.this)
                                .asBitmap()
                                .load(disAudio.getNewsThumb())
                                .submit(500, 500)
                                .get();
                        if (mNM == null)
                            return;
                        bigViews.setImageViewBitmap(R.id.status_bar_album_art, mAudioItemThumb);
                        smallViews.setImageViewBitmap(R.id.status_bar_album_art, mAudioItemThumb);

                        if (mNM != null && notification != null)
                            mNM.notify(NOTIFICATION, notification);
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }).start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }else if (deeplinkModel != null && !deeplinkModel.getNewsThumbUrl().isEmpty()) {
            try {
                new Thread(() -> {
                    try {
                        Bitmap mAudioItemThumb = Glide.with(ForegroundPlayerService.this)
                                .asBitmap()
                                .load(deeplinkModel.getNewsThumbUrl())
                                .submit(500, 500)
                                .get();
                        if (mNM == null)
                            return;
                        bigViews.setImageViewBitmap(R.id.status_bar_album_art, mAudioItemThumb);
                        smallViews.setImageViewBitmap(R.id.status_bar_album_art, mAudioItemThumb);

                        if (mNM != null && notification != null)
                            mNM.notify(NOTIFICATION, notification);
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }).start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            bigViews.setImageViewResource(R.id.status_bar_album_art,
                    R.drawable.nopreview);
            smallViews.setImageViewResource(R.id.status_bar_album_art,
                    R.drawable.nopreview);
        }

        // Tapping the notification body opens MainActivity with extras asking it to show the
        // player screen; SINGLE_TOP reuses an existing top instance instead of stacking a new one.
        Intent startActivityIntent = new Intent(this, MainActivity.class);
        startActivityIntent.putExtra("intent", "notificationsSelected");
        startActivityIntent.putExtra("intentShowMPScreen", "ShowScreen");
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent startActivityPendingIntent;
        // Android 12 and higher requires either the mutable or the immutable flag on every
        // PendingIntent. Older versions take the immutable flag, without one-shot, so each button
        // works on every tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            startActivityPendingIntent = PendingIntent.getActivity(this, 0, startActivityIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            startActivityPendingIntent = PendingIntent.getActivity(this, 0, startActivityIntent, PendingIntent.FLAG_IMMUTABLE);
        }


        // All four button PendingIntents use request code 0 but differ by action, and Intent
        // equality includes the action, so each stays distinct. A tap delivers that action back to
        // onStartCommand, which relays it by broadcast.
        Intent mediaButtonIntent = new Intent(this, ForegroundPlayerService.class);
        mediaButtonIntent.setAction("com.ixviro.action.prev");
        PendingIntent prevPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            prevPendingIntent = PendingIntent.getService(this, 0, mediaButtonIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            prevPendingIntent = PendingIntent.getService(this, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
        }

        mediaButtonIntent = new Intent(this, ForegroundPlayerService.class);
        mediaButtonIntent.setAction("com.ixviro.action.play");
        PendingIntent playPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            playPendingIntent = PendingIntent.getService(this, 0, mediaButtonIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            playPendingIntent = PendingIntent.getService(this, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
        }

        mediaButtonIntent = new Intent(this, ForegroundPlayerService.class);
        mediaButtonIntent.setAction("com.ixviro.action.next");
        PendingIntent nextPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            nextPendingIntent = PendingIntent.getService(this, 0, mediaButtonIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            nextPendingIntent = PendingIntent.getService(this, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
        }

        mediaButtonIntent = new Intent(this, ForegroundPlayerService.class);
        mediaButtonIntent.setAction("com.ixviro.action.stop");
        PendingIntent stopPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            stopPendingIntent = PendingIntent.getService(this, 0, mediaButtonIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            stopPendingIntent = PendingIntent.getService(this, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
        }

        // Connect the intent buttons to the buttons.
        smallViews.setOnClickPendingIntent(R.id.status_bar_play, playPendingIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, playPendingIntent);
        smallViews.setOnClickPendingIntent(R.id.status_bar_next, nextPendingIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next, nextPendingIntent);
        smallViews.setOnClickPendingIntent(R.id.status_bar_prev, prevPendingIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_prev, prevPendingIntent);
        // The collapse button sends the stop action, so closing from the notification ends
        // playback and the service.
        smallViews.setOnClickPendingIntent(R.id.status_bar_collapse, stopPendingIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, stopPendingIntent);

        // A fresh build assumes playback is starting: spinner hidden and pause icon shown, until a
        // loading or play/pause action changes them.
        bigViews.setViewVisibility(R.id.status_bar_play, View.VISIBLE);
        bigViews.setViewVisibility(R.id.pbLoading, View.GONE);
        smallViews.setViewVisibility(R.id.status_bar_play, View.VISIBLE);
        smallViews.setViewVisibility(R.id.pbLoading, View.GONE);
        smallViews.setImageViewResource(R.id.status_bar_play, R.drawable.ic_pause_simple);
        bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.ic_pause_simple);

        // For a song title:
        String mArtistText="";
        // Title and provider come from the single non-null model. The order matters only in that
        // at most one branch can match.
        if (customAudio != null) {
            smallViews.setTextViewText(R.id.status_bar_track_name,  customAudio.getTitle());
            bigViews.setTextViewText(R.id.status_bar_track_name, customAudio.getTitle());
            // Example: an app name "Ixviro" and a provider "Radio" give "Ixviro - Radio".
            mArtistText = getString(R.string.app_name) +
                    " - " + customAudio.getProvider().getName();
        }else if (currentAudio != null) {
            smallViews.setTextViewText(R.id.status_bar_track_name,  currentAudio.getTitle());
            bigViews.setTextViewText(R.id.status_bar_track_name, currentAudio.getTitle());
            mArtistText = getString(R.string.app_name) +
                    " - " + currentAudio.getProvider().getName();
        } else if (newAudio != null) {
            smallViews.setTextViewText(R.id.status_bar_track_name,  newAudio.getTitle());
            bigViews.setTextViewText(R.id.status_bar_track_name, newAudio.getTitle());
            mArtistText = getString(R.string.app_name) +
                    " - " + newAudio.getProvider().getName();
        } else if (downAudio != null) {
            smallViews.setTextViewText(R.id.status_bar_track_name,  downAudio.getTitle());
            bigViews.setTextViewText(R.id.status_bar_track_name, downAudio.getTitle());
            // Downloaded items store the provider name directly rather than as a provider object.
            mArtistText = getString(R.string.app_name) +
                    " - " + downAudio.getProviderName();
        } else if (disAudio != null) {
            smallViews.setTextViewText(R.id.status_bar_track_name,  disAudio.getTitle());
            bigViews.setTextViewText(R.id.status_bar_track_name, disAudio.getTitle());
            mArtistText = getString(R.string.app_name) +
                    " - " + disAudio.getProvider().getName();
        }else if (deeplinkModel != null) {
            smallViews.setTextViewText(R.id.status_bar_track_name,  deeplinkModel.getTitle());
            bigViews.setTextViewText(R.id.status_bar_track_name, deeplinkModel.getTitle());
            mArtistText = getString(R.string.app_name) +
                    " - " + deeplinkModel.getProvider();
        }
        // If no model is set, for example after an unknown playType, the artist line is the empty
        // string and the track name keeps the layout's text.
        smallViews.setTextViewText(R.id.status_bar_artist_name,  mArtistText);
        bigViews.setTextViewText(R.id.status_bar_artist_name, mArtistText);

        CharSequence text = getText(R.string.app_name);
        // Ongoing keeps the user from swiping the notification away; the stop button is the way to
        // remove it.
        notification = new NotificationCompat.Builder(getApplicationContext(), PRIMARY_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notificaton)
                .setTicker(text)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getString(R.string.local_service_label))
                .setContentText(text)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(startActivityPendingIntent)
                .build();

        // The custom layouts replace the standard content; these same view objects are what later
        // actions and the artwork thread change before reposting.
        notification.contentView = smallViews;

        notification.bigContentView = bigViews;

        // Posting under the fixed id replaces any earlier player notification.
        mNM.notify(NOTIFICATION, notification);

    }
    /**
     * Assigns mNM and registers the channel. Creating a channel whose id already exists updates
     * its name and description, so calling this on every build refreshes the description to the
     * current item's author.
     */
    public void createNotificationChannel() {

        // Define notification manager object.
        mNM =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels are only available in OREO and higher.
        // So, add a check on SDK version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // Create the NotificationChannel with all the parameters.
            NotificationChannel notificationChannel = new NotificationChannel
                    (PRIMARY_CHANNEL_ID,
                            getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_DEFAULT);

            // The theme-aware getColor overload needs API 23, which the Android 8 check above
            // already ensures.
            notificationChannel.setLightColor(getResources().getColor(R.color.colorAccent,null));
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // The description comes from the one non-null model's author. With no model set, none
            // is given.
            if (customAudio != null) {
                notificationChannel.setDescription(customAudio.getAuthor());
            } else if (currentAudio != null) {
                notificationChannel.setDescription(currentAudio.getAuthor());
            } else if (newAudio != null) {
                notificationChannel.setDescription(newAudio.getAuthor());
            } else  if (downAudio != null) {
                notificationChannel.setDescription(downAudio.getAuthor());
            } else  if (disAudio != null) {
                notificationChannel.setDescription(disAudio.getAuthor());
            } else if (deeplinkModel != null) {
                notificationChannel.setDescription(deeplinkModel.getAuthor());
            }

            // Must run before the notification is built and posted, since the builder refers to
            // this channel by PRIMARY_CHANNEL_ID.
            mNM.createNotificationChannel(notificationChannel);

        }
    }

}
