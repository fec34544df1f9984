/*
 * Plays one audio item opened from a deep link, in an expandable bottom-sheet player and a compact
 * mini player view that share one MediaPlayer. showPlayerScreen with a model starts an online
 * check whose result arrives in response, which fills in the item's text and artwork, sets the
 * audio URL and prepares it asynchronously. onPrepared then hands the item to
 * ForegroundPlayerService, and playback begins only when a broadcast carrying the init command
 * reaches the receiver registered in the constructor. startPlayer toggles between play and pause
 * and is called by the buttons, the broadcasts and the call-state listeners; while playing, a
 * one-second handler chain keeps the bars and time labels current. stopPlayer releases the
 * MediaPlayer, which the next load rebuilds, and also ends call listening and stops the service.
 */
package com.ixviro.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.ixviro.R;
import com.ixviro.analytics.AppTrackEvents;
import com.ixviro.analytics.BranchTrackEvents;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.model.DeeplinkModel;
import com.ixviro.responseAPI.ResponseLogin;
import com.ixviro.serviceUtils.ForegroundPlayerService;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Description: player for audio opened through a deep link.
 **/

public class DeeplinkPlayer implements
        View.OnClickListener,
        View.OnTouchListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener,
        SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        CallBackResponse {

    /**
     * Created and registered in broadcastMethod during construction; it routes stop, init and
     * play/pause commands into this player.
     */
    public BroadcastReceiver mReceiver;
    private Context mContext;
    /**
     * Single MediaPlayer shared by every control. stopPlayer releases it and sets it to null, and
     * the next successful online check builds a new one; startPlayer and the tick runnable check
     * for null before using it.
     */
    private MediaPlayer mediaPlayer;
    private ProgressBar pbMPlayer, pbMLoading;
    private AppCompatSeekBar seekBarProgress;
    private ImageView ivPlayPause, ivMPlayPause, ivLogo, ivMiniPlayer, logo;
    private TextView tvEndTime, tvStartTime, tvTitle, tvDescription, tvProvider, tvAuthorName, tvSpeed, timeDate;
    private TextView tvMPTitle;
    private ProgressBar pbLoading;
    private BottomSheetDialog dialogPlayer;
    /**
     * Length captured in startPlayer from getDuration. Every percent-to-position conversion (seek
     * bar, forward, back, resume) uses it, and it is 0 until the first start.
     */
    private int mediaFileLengthInMilliseconds;
    /**
     * Label of the chosen speed, such as "1.3x", given to the speed dialog as the current
     * selection; playBackValue holds the matching float.
     */
    private String currentPlayBackSpeed;
    /**
     * Seconds derived in startPlayer from commonFunctions.getDurationPercent(length, 20); in this
     * class it is only written to the debug log by each tick.
     */
    private long requiredSecForAPI;
    private Runnable runnable;
    /**
     * Count of one-second ticks since the last prepare; reset in onPrepared and only logged.
     */
    private int processedRunning = 0;
    /**
     * Handler created with no looper argument, so ticks run on the thread that built this object,
     * the thread that touches the views.
     */
    private final Handler handler = new Handler();
    private CommonFunctions commonFunctions;
    private View miniPlayer;
    private DeeplinkModel deeplinkModel;
    private CommonDialogs commonDialogs;
    private final Intent serviceIntent;
    private InternetServices internetServices;
    private PhoneStateListener phoneStateListener;
    private boolean callStateListenerRegistered = false;
    /**
     * True from prepareAsync until the init broadcast; while set, onBufferingUpdate leaves the
     * loading spinners alone.
     */
    boolean buffering;
    /**
     * Set when a call interrupts playback, so the return to idle resumes only what the call
     * paused.
     */
    boolean lastStatePlaying = false;
    /**
     * Speed applied whenever playback starts on API 23+; reset to 1.0 on each prepare.
     */
    float playBackValue = 1.0f;

    /**
     * Non-null only on API 31+, where TelephonyCallback exists; stateCallListener registers it
     * there instead of the older PhoneStateListener. Both branches go through startPlayer, which
     * toggles, so a call pauses active playback and the return to idle resumes it.
     */
    private final PhoneCallStateListenerPlay callStateListener = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new PhoneCallStateListenerPlay() {
        @Override
        public void onCallStateChanged(int state) {
            // Example: music playing and the phone rings, so lastStatePlaying becomes true and
            // startPlayer pauses; off-hook follows but isPlaying is now false, so nothing toggles;
            // back to idle, startPlayer resumes and the flag clears.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (lastStatePlaying) {
                        startPlayer();
                    }
                    lastStatePlaying = false;
                    break;
                // Ringing or in a call: pause playback
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (mediaPlayer.isPlaying()) {
                        lastStatePlaying = true;
                        startPlayer();
                    }
                    break;
                default:
                    break;
            }
        }
    } : null;

    /**
     * context must be an AppCompatActivity, since initializeDialog casts it to get the inflater;
     * view is the mini player layout whose controls initializeMiniPlayer looks up.
     */
    public DeeplinkPlayer(Context context, View view) {
        mContext = context;
        miniPlayer = view;

        // miniPlayer is assigned before this because initializeDialog attaches this class as its
        // click listener.
        initializeDialog();
        initializeMiniPlayer();
        initializeMediaPlayer();

        commonFunctions = new CommonFunctions(mContext);
        commonDialogs = new CommonDialogs(mContext);
        serviceIntent = new Intent(context, ForegroundPlayerService.class);
        internetServices = new InternetServices(context);

        // Registering here makes the receiver active for the whole lifetime of the object, before
        // any item is loaded.
        broadcastMethod();
    }

    private void broadcastMethod() {
        //Initialize Broadcast and Receive it here.
        IntentFilter filter = new IntentFilter("broadcastAction");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The command travels as a string extra, not as the intent action; a missing extra
                // or an unknown value is ignored.
                String data = intent.getStringExtra("com.ixviro.action.main");

                if (data != null) {
                    switch (data) {
                        // Ends the session exactly like the close button.
                        case "com.ixviro.action.stop":
                            stopPlayer();
                            break;
                        // Loading ends, call listening begins, and because the freshly prepared
                        // player is not yet playing, the toggle in startPlayer starts playback.
                        case "com.ixviro.action.init":
                            buffering = false;
                            streaming(false);
                            stateCallListener(true);
                            startPlayer();
                            break;
                        // Toggles just like the on-screen buttons, so service controls and this UI
                        // stay in step.
                        case "com.ixviro.action.button.play.pause":
                            startPlayer();
                            break;
                    }
                }
            }
        };
        // Registered once, when the object is constructed. The receiver listens for the
        // "broadcastAction" action. It is not exported, so only this app's broadcasts reach it.
        CommonFunctions.registerNotExportedReceiver(mContext, mReceiver, filter);
    }

    /**
     * Wires the compact player bar that stays visible while the sheet is dismissed.
     */
    private void initializeMiniPlayer() {
        ivMPlayPause = miniPlayer.findViewById(R.id.ivMPlayPause);
        pbMPlayer = miniPlayer.findViewById(R.id.pbMPlayer);
        pbMLoading = miniPlayer.findViewById(R.id.pbLoading);
        tvMPTitle = miniPlayer.findViewById(R.id.tvMPTitle);
        ivMiniPlayer = miniPlayer.findViewById(R.id.ivMiniPlayer);

        ivMPlayPause.setOnClickListener(this);
        // Selecting the title is what lets a marquee-configured TextView scroll a long title.
        tvMPTitle.setSelected(true);
    }

    /**
     * Initialize the MediaPlayer
     */
    private void initializeMediaPlayer() {
        // Called from the constructor and again after stopPlayer has released the previous
        // instance; each new player gets the speed label reset and this class as all four
        // listeners.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        currentPlayBackSpeed = "1x";

        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * One tick of the progress chain: converts position to a 0–100 percent for both the sheet's
     * seek bar and the mini bar, then calls startRunnable, which posts the next tick only while
     * playing. Example: position 61,500 ms of 246,000 ms gives 0.25 × 100 = 25.
     */
    private void primarySeekBarProgressUpdater() {
        int percent = (int) ((((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100f));
        seekBarProgress.setProgress(percent);//This math construction give a percentage of "was playing"/"song length"
        pbMPlayer.setProgress(percent);
        startRunnable();
    }

    /**
     * Builds the bottom sheet music player dialog.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initializeDialog() {
        LayoutInflater inflater = ((AppCompatActivity) mContext).getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.deep_link_media_player, null);

        dialogPlayer = new BottomSheetDialog(mContext);
        if (dialogPlayer.getWindow() != null) {
            dialogPlayer.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialogPlayer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPlayer.setContentView(view);
        dialogPlayer.setCancelable(true);

        //initialize the Views
        seekBarProgress = dialogPlayer.findViewById(R.id.seekBar);

        if (seekBarProgress != null) {
            // A max of 100 makes progress a percentage, the unit every seek conversion here
            // assumes.
            seekBarProgress.setMax(100);
            // The touch listener returns false, so the bar still handles the drag itself alongside
            // the click and change listeners.
            seekBarProgress.setOnTouchListener(this);
            seekBarProgress.setOnClickListener(this);
            seekBarProgress.setOnSeekBarChangeListener(this);
        }

        ivPlayPause = dialogPlayer.findViewById(R.id.ivPlayPause);
        ivLogo = dialogPlayer.findViewById(R.id.ivLogo);
        logo = dialogPlayer.findViewById(R.id.logo);
        tvStartTime = dialogPlayer.findViewById(R.id.tvStartTime);
        tvEndTime = dialogPlayer.findViewById(R.id.tvEndTime);
        tvSpeed = dialogPlayer.findViewById(R.id.tvSpeed);
        tvTitle = dialogPlayer.findViewById(R.id.tvTitle);
        tvDescription = dialogPlayer.findViewById(R.id.tvDescription);
        tvAuthorName = dialogPlayer.findViewById(R.id.tvAuthorName);
        tvProvider = dialogPlayer.findViewById(R.id.tvProvider);
        timeDate = dialogPlayer.findViewById(R.id.timeDate);
        pbLoading = dialogPlayer.findViewById(R.id.pbLoading);

        //set click listener
        dialogPlayer.findViewById(R.id.ivBack).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.tvClose).setOnClickListener(this);
        ivPlayPause.setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivForward).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivBackword).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.tvSpeed).setOnClickListener(this);
        // Mini player taps reach onClick, where the flMiniPlayer branch reopens the sheet without
        // reloading.
        miniPlayer.setOnClickListener(this);

        // The speed control is hidden below API 23 because setPlaybackParams exists only from API
        // 23; setPlaybackSpeed also ignores changes there.
        tvSpeed.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? View.GONE : View.VISIBLE);
    }

    /**
     * Set Data to the user Screen with Image, Title, Description.
     */
    private void setDataOnPlayer() {

        // Called for every loaded item, so one tracking event is sent per load, before the text
        // and images are filled from the model.
        fireBaseEventCall(deeplinkModel.getTitle());

        tvTitle.setText(deeplinkModel.getTitle());
        tvMPTitle.setText(deeplinkModel.getTitle());
        tvDescription.setText(deeplinkModel.getDescription());
        tvAuthorName.setText(deeplinkModel.getAuthor());
        tvProvider.setText(deeplinkModel.getProvider());

        String imageURL = deeplinkModel.getCoverImageUrl();

        // An empty cover URL puts the nopreview drawable into both image views, so a previous
        // item's artwork is not left behind.
        if (!imageURL.isEmpty())
        {
            Glide.with(mContext).load(imageURL).centerCrop().into(ivLogo);
            Glide.with(mContext).load(imageURL).centerCrop().into(ivMiniPlayer);
        }
        else
        {
            ivLogo.setImageResource(R.drawable.nopreview);
            ivMiniPlayer.setImageResource(R.drawable.nopreview);
        }

        // The news thumbnail is handled separately: the logo view gets its own URL or the same
        // placeholder.
        String newsThumbUrl = deeplinkModel.getNewsThumbUrl();
        if (!newsThumbUrl.isEmpty())
            Glide.with(mContext).load(newsThumbUrl).into(logo);
        else
            logo.setImageResource(R.drawable.nopreview);

        timeDate.setText(deeplinkModel.getTimeDate());
    }

    /* Firebase event call */
    @SuppressLint("HardwareIds")
    private void fireBaseEventCall(String title) {
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // Stored login credentials as JSON; if none are stored, no tracking event is sent.
        String userData = CustomSharedPreference.getInstance(mContext).getCredentialsDetail();
        if (userData != null) {
            ResponseLogin responseLogin = new Gson().fromJson(userData, ResponseLogin.class);
            // Each event runs on its own single-thread executor, off the UI thread; both carry the
            // user id, email, the event name "deeplink_play", the item title and the Firebase
            // instance id.
            Executors.newSingleThreadExecutor().submit(() -> AppTrackEvents.listenStartEvent(mContext, responseLogin.getId().toString(), responseLogin.getEmail(), "deeplink_play", title, firebaseAnalytics.getFirebaseInstanceId(), firebaseAnalytics));
            // The Branch event reads the title from the current model when the task runs.
            Executors.newSingleThreadExecutor().submit(() -> BranchTrackEvents.listenStartEventBranch(mContext, responseLogin.getId().toString(), responseLogin.getEmail(), "deeplink_play", deeplinkModel.getTitle(), firebaseAnalytics.getFirebaseInstanceId()));
        }
    }


    /**
     * Use this method to show the Player Screen.
     */
    public void showPlayerScreen(DeeplinkModel deeplinkModel) {
        // A model starts a load through the online check, whose result arrives in response under
        // "actionInternetCheck"; null only reopens the sheet for whatever is already loaded,
        // leaving playback untouched.
        if (deeplinkModel != null ){
            this.deeplinkModel = deeplinkModel;
            internetServices.isOnline(this, "actionInternetCheck", deeplinkModel);
        } else {
            dialogPlayer.show();
            bottomSheetBehaviour();
        }

    }

    /**
     * Handles the click events.
     */
    @Override
    public void onClick(View v) {
        // Views are told apart by id, so one listener serves both the sheet and the mini player.
        int id = v.getId();

        if (id == R.id.flMiniPlayer) {
            showPlayerScreen(null);
        }
        else if (id == R.id.tvSpeed) {
            // The dialog receives this class as its callback and the current label as its
            // selection; response handles the "actionPlaybackSpeed" result.
            commonDialogs.dialogSelectSpeed(this, currentPlayBackSpeed);
        } else if (id == R.id.ivPlayPause || id == R.id.ivMPlayPause) {
            startPlayer();
        } else if (id == R.id.ivForward) {
            if (mediaPlayer != null) {
                // Example: at 235,000 ms of 240,000 ms, adding 10,000 gives 245,000, clamped to
                // 240,000.
                int seekForward = mediaPlayer.getCurrentPosition() + 10000;
                int duration = mediaPlayer.getDuration(); // get total duration
                seekForward = Math.min(seekForward, duration);

                // The bar moves at once instead of waiting for the next tick, which matters while
                // paused, when no tick runs.
                int percent = (int) (((float) seekForward / mediaFileLengthInMilliseconds) * 100f);
                seekBarProgress.setProgress(percent);
                mediaPlayer.seekTo(seekForward);
            }
        } else if (id == R.id.ivBackword) {
            if (mediaPlayer != null) {
                // Jumps 10 s back from the current position, clamped at 0.
                int seekBackward = mediaPlayer.getCurrentPosition() - 10000;
                seekBackward = Math.max(seekBackward, 0);

                // Same percent conversion as forward, e.g. 5,000 of 200,000 ms gives 2.
                int percent = (int) (((float) seekBackward / mediaFileLengthInMilliseconds) * 100f);
                seekBarProgress.setProgress(percent);
                mediaPlayer.seekTo(seekBackward);
            }
        } else if (id == R.id.ivBack) {
            // Only hides the sheet; playback and the mini player continue.
            dialogPlayer.dismiss();
        } else if (id == R.id.tvClose) {
            // Close ends the session entirely, unlike the back arrow.
            stopPlayer();
        } else if (id == R.id.seekBar) {
            // A tap on the bar seeks to its percent, which changeOnTouchAndClick applies only
            // while playing.
            changeOnTouchAndClick(seekBarProgress.getProgress());
        }
    }

    /**
     * Stop the Player permanently.
     */
    public void stopPlayer() {

        // With no media player (already stopped or never loaded) the UI and service teardown below
        // still runs.
        if (mediaPlayer != null) {
            // The pending tick is cancelled first; a tick that still runs finds the field null and
            // returns.
            handler.removeCallbacks(runnable);
            mediaPlayer.release();
            // Nulling the field is what turns later startPlayer calls into no-ops and makes the
            // next load build a new player.
            mediaPlayer = null;
            seekBarProgress.setProgress(0);
            tvStartTime.setText("");
            tvEndTime.setText("");
            ivMPlayPause.setImageResource(R.drawable.ic_play_simple);
            ivPlayPause.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        }

        miniPlayer.setVisibility(View.GONE);
        dialogPlayer.dismiss();

        // Call listening ends with the session, so a later call does not try to toggle a released
        // player.
        stateCallListener(false);

        stopService();
    }

    /**
     * Handles PLAY Button click.
     */
    private void startPlayer() {
        // Null after stopPlayer: buttons, broadcasts and call callbacks then do nothing.
        if (mediaPlayer == null) return;

        // Re-read on every toggle, so the length used by all percent conversions is refreshed each
        // time.
        mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); // gets the song length in milliseconds
        requiredSecForAPI = TimeUnit.MILLISECONDS.toSeconds(commonFunctions.getDurationPercent(mediaFileLengthInMilliseconds, 20));

        // When resuming this only clears a pending tick; when pausing it posts one that the final
        // startRunnable call cancels, so after a toggle one chain runs while playing and none
        // while paused.
        startRunnable();

        // Shows the full length as remaining time until the first tick replaces it.
        tvEndTime.setText(mContext.getString(R.string.remaining_time, timeInSec(mediaFileLengthInMilliseconds)));

        if (!mediaPlayer.isPlaying()) {
            // Resumes from the bar, which may have been dragged while paused since
            // changeOnTouchAndClick does not seek then; at 99 or 100 the position is left as is.
            // Example: length 245,678 and bar 40 give 245,678 / 100 = 2,456 (integer division) ×
            // 40 = 98,240 ms.
            if (seekBarProgress.getProgress() < 99) {
                int currentPosition = mediaFileLengthInMilliseconds / 100 * seekBarProgress.getProgress();
                mediaPlayer.seekTo(currentPosition);
            }

            // A speed chosen while paused takes effect here, just before start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(playBackValue));
            }
            mediaPlayer.start();
            ivPlayPause.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
            ivMPlayPause.setImageResource(R.drawable.ic_pause_simple);

        } else {
            // pause keeps the position; the next toggle resumes from the seek-bar percent computed
            // above.
            mediaPlayer.pause();
            ivPlayPause.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
            ivMPlayPause.setImageResource(R.drawable.ic_play_simple);
        }

        // The service is told the new state after the toggle; both extras carry the same isPlaying
        // value.
        Intent intent = new Intent(mContext, ForegroundPlayerService.class);
        intent.setAction("com.ixviro.action.button.play.pause");
        intent.putExtra("intent", mediaPlayer.isPlaying());
        intent.putExtra("playType", mediaPlayer.isPlaying());
        mContext.startService(intent);

        // Updates the bars at once and, through startRunnable, starts the tick chain only if now
        // playing.
        primarySeekBarProgressUpdater();
    }

    // Starts or stops listening to call state; API 31+ uses TelephonyCallback
    private void stateCallListener(boolean register) {
        if (register) {
            // Registered once, and only by the player that holds a media player: the service's
            // "init" reaches every player, and reaches this one again for each new item.
            if (callStateListenerRegistered || mediaPlayer == null) return;
            // Built on every registration but used only below API 31; its logic mirrors
            // callStateListener.
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            if (lastStatePlaying) {
                                startPlayer();
                            }
                            lastStatePlaying = false;
                            break;
                        // Ringing or in a call: pause playback
                        case TelephonyManager.CALL_STATE_RINGING:
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            if (mediaPlayer.isPlaying()) {
                                lastStatePlaying = true;
                                startPlayer();
                            }
                            break;
                        default:
                            break;
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
            TelephonyManager mgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // On API 31+ without READ_PHONE_STATE the flag stays false, so a later init tries
            // again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The callback is registered only when READ_PHONE_STATE is granted. Unregistering
                // removes it only if it was registered.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    mgr.registerTelephonyCallback(mContext.getMainExecutor(), callStateListener);
                    callStateListenerRegistered = true;
                }
            } else {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                callStateListenerRegistered = true;
            }
        } else {
            // Runs even if nothing was registered; the flag is cleared in every case so the next
            // init can register again.
            TelephonyManager mgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (callStateListenerRegistered) {
                    mgr.unregisterTelephonyCallback(callStateListener);
                }
            } else if (phoneStateListener != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                phoneStateListener = null;
            }
            callStateListenerRegistered = false;
        }
    }

    /**
     * Each tick calls primarySeekBarProgressUpdater, which calls back here, forming a
     * self-rescheduling chain that ends at the first check that finds the player paused.
     */
    private void startRunnable() {
        // A tick still pending (a pause and play within the second) is dropped, so one chain runs.
        handler.removeCallbacks(runnable);
        if (mediaPlayer.isPlaying()) {
            runnable = () -> {
                // stopPlayer can null the player between posting and running.
                if (mediaPlayer == null) return;
                primarySeekBarProgressUpdater();
                tvStartTime.setText(timeInSec(mediaPlayer.getCurrentPosition()));
                // Remaining time is length minus position, e.g. 240,000 − 65,000 = 175,000 ms,
                // shown as "02:55".
                tvEndTime.setText(mContext.getString(R.string.remaining_time, timeInSec(mediaFileLengthInMilliseconds - mediaPlayer.getCurrentPosition())));
                processedRunning++;
                AppLogger.putDebugLog("Media Player:", "Processing run: " + processedRunning);
                AppLogger.putDebugLog("Media Player:", "Required run: " + requiredSecForAPI);
            };
            // Each tick comes one second after the previous, so the bars move about once per
            // second.
            handler.postDelayed(runnable, 1000);
        }

    }

    /**
     * Converts the milliseconds to time.
     */
    private String timeInSec(int duration) {
        // Formats whole minutes and leftover seconds, e.g. 125,000 ms gives "02:05"; minutes are
        // not wrapped into hours, so 3,723,000 ms gives "62:03".
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reads progress when the touch arrives, before the drag moves it; onStopTrackingTouch
        // applies the final position.
        if (v.getId() == R.id.seekBar) {
            changeOnTouchAndClick(seekBarProgress.getProgress());
        }
        // false leaves the event to the SeekBar so it can still be dragged.
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Not required
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Not required
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The final drag position is applied only if playing; otherwise startPlayer uses it on
        // resume.
        changeOnTouchAndClick(seekBar.getProgress());
    }

    /**
     * Percent to milliseconds with integer division first, e.g. length 180,000 and progress 30
     * give 1,800 × 30 = 54,000 ms.
     */
    private void changeOnTouchAndClick(int progress) {
        if (mediaPlayer.isPlaying()) {
            int currentPosition = mediaFileLengthInMilliseconds / 100 * progress;
            mediaPlayer.seekTo(currentPosition);
        }
    }

    /**
     * Only the icons are reset; the tick chain stops by itself because isPlaying is false, and the
     * bar keeps its last percent.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        ivPlayPause.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        ivMPlayPause.setImageResource(R.drawable.ic_play_simple);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Secondary progress shows the buffered percent on the same 0–100 scale.
        seekBarProgress.setSecondaryProgress(percent);
        // After init, the loading state shows while the played percent is ahead of the buffered
        // one: progress 40 with 35 buffered shows the spinner, and at 41 buffered the controls
        // return.
        if (!buffering)
            streaming(seekBarProgress.getProgress() > percent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Preparation resets the speed and its label to 1x and the tick counter. It hands the
        // model to ForegroundPlayerService but does not start playback itself.
        currentPlayBackSpeed = "1x";
        playBackValue = 1.0f;
        processedRunning = 0;
        tvSpeed.setText("1x");

        // The same intent object is reused for every load, so these extras overwrite the previous
        // item's.
        serviceIntent.putExtra("intent", "deeplinkModel");
        serviceIntent.setAction("com.ixviro.action.startforeground");
        serviceIntent.putExtra("deeplink_play", deeplinkModel);
        serviceIntent.putExtra("playType", "deep");
        mContext.startService(serviceIntent);
    }

    /**
     * Returns false, which by MediaPlayer's contract leads it to call onCompletion, resetting the
     * play icons. Only the unknown error also stops the session; the others leave the player
     * loaded.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        commonFunctions.HideProgressDialog();
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Toast.makeText(mContext, mContext.getString(R.string.media_server_error), Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                Toast.makeText(mContext, mContext.getString(R.string.io_error), Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Toast.makeText(mContext, mContext.getString(R.string.media_error), Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Toast.makeText(mContext, mContext.getString(R.string.stream_offline), Toast.LENGTH_LONG).show();
                stopPlayer();
                break;
        }
        return false;
    }

    /**
     * Shared callback for the speed dialog and the online check; the from tag picks the branch and
     * unknown tags are ignored.
     */
    @Override
    public void response(boolean status, Object data, String from) {
        switch (from) {
            case "actionPlaybackSpeed":
                if (data != null) {
                    currentPlayBackSpeed = data.toString();
                    tvSpeed.setText(currentPlayBackSpeed);
                    // Labels map to floats; an unlisted label still updates the text but leaves
                    // the speed unchanged.
                    switch (data.toString()) {
                        case "0.3x":
                            setPlaybackSpeed(0.3f);
                            break;
                        case "0.5x":
                            setPlaybackSpeed(0.5f);
                            break;
                        case "0.8x":
                            setPlaybackSpeed(0.8f);
                            break;
                        case "0.9x":
                            setPlaybackSpeed(0.9f);
                            break;
                        case "1x":
                            setPlaybackSpeed(1);
                            break;
                        case "1.1x":
                            setPlaybackSpeed(1.1f);
                            break;
                        case "1.2x":
                            setPlaybackSpeed(1.2f);
                            break;
                        case "1.3x":
                            setPlaybackSpeed(1.3f);
                            break;
                        case "1.4x":
                            setPlaybackSpeed(1.4f);
                            break;
                        case "1.5x":
                            setPlaybackSpeed(1.5f);
                            break;
                        case "2x":
                            setPlaybackSpeed(2);
                            break;
                    }
                }
                break;
            case "actionInternetCheck":
                // A failed check shows a toast only when data is "connectionNotAvailable"; other
                // failures are silent.
                if (status) {
                    deeplinkModel = (DeeplinkModel) data;

                    // After stopPlayer the player is null and is rebuilt; otherwise the existing
                    // one is reused.
                    if (mediaPlayer == null) {
                        streaming(true);
                        initializeMediaPlayer();
                        setDataOnPlayer();
                    } else {
                        streaming(true);
                        // reset returns the player to the idle state that setDataSource requires,
                        // and the bar restarts at 0.
                        mediaPlayer.reset();
                        seekBarProgress.setProgress(0);
                        deeplinkModel = (DeeplinkModel) data;

                        // The service is told a new item is loading before the prepare begins.
                        Intent intent = new Intent(mContext, ForegroundPlayerService.class);
                        intent.setAction("com.ixviro.action.loading");
                        mContext.startService(intent);

                        setDataOnPlayer();
                    }

                    try {
                        // Set before preparing so buffering updates during loading keep the
                        // spinners shown until init clears the flag.
                        buffering = true;
                        Uri uri = Uri.parse(deeplinkModel.getArticleAudioUrl());
                        mediaPlayer.setDataSource(mContext, uri);
                        // Asynchronous: onPrepared or onError follows later, while the sheet is
                        // shown right away below.
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        AppLogger.putErrorLog("DEEPLINK", "--> " + e.getMessage());
                        e.printStackTrace();
                        // The source could not be opened: the player stops and says so.
                        Toast.makeText(mContext, mContext.getString(R.string.io_error), Toast.LENGTH_SHORT).show();
                        stopPlayer();
                        break;
                    }

                    // Expanded state is set just before showing so the sheet opens at full height.
                    bottomSheetBehaviour();
                    dialogPlayer.show();
                    miniPlayer.setVisibility(View.VISIBLE);
                } else if (data != null && data.toString().equals("connectionNotAvailable")) {
                    Toast.makeText(mContext, mContext.getString(R.string.please_enable_your_internet), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * stopService ends the service by component; the action on the intent is carried along.
     */
    private void stopService() {
        Intent intent = new Intent(mContext, ForegroundPlayerService.class);
        intent.setAction("com.ixviro.action.stopforeground");
        mContext.stopService(intent);
    }

    /**
     * Expanded, skip-collapsed and hideable together make the sheet open at full height and hide
     * on a downward drag instead of stopping at the peek height.
     */
    private void bottomSheetBehaviour() {
        //set position full screen on open
        FrameLayout bottomSheet = dialogPlayer.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
            BottomSheetBehavior.from(bottomSheet).setHideable(true);
        }
    }

    /**
     * true marks loading: spinners shown and play buttons INVISIBLE, so the layout keeps their
     * space; false reverses both.
     */
    private void streaming(boolean status) {
        pbLoading.setVisibility(status ? View.VISIBLE : View.GONE);
        pbMLoading.setVisibility(status ? View.VISIBLE : View.GONE);
        ivPlayPause.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
        ivMPlayPause.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Below API 23 nothing changes. Otherwise the value is stored and applied now only if playing;
     * a paused player receives it in startPlayer.
     */
    private void setPlaybackSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            playBackValue = speed;
            if (mediaPlayer.isPlaying())
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
        }
    }

    /**
     * PhoneState, CallBack
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private static abstract class PhoneCallStateListenerPlay extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        /**
         * Joins TelephonyCallback with its CallStateListener interface so one anonymous object can
         * be passed to registerTelephonyCallback; the field supplies the body.
         */
        @Override
        public abstract void onCallStateChanged(int state);
    }

}
