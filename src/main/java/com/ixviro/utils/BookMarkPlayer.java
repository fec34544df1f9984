/*
 * Drives one MediaPlayer for items from a bookmark list, shown through a bottom-sheet full player
 * and a mini player, and keeps a foreground service, other screens and the server in step with it.
 * A play request passes an entitlement check and then a connectivity check. Its callback,
 * response(), loads the item into both views and prepares the source, but playback only begins
 * when the service answers with the init broadcast caught by the receiver registered in the
 * constructor. While playing, a one-second handler tick refreshes the bars and times, reveals the
 * like/dislike row and sends one seen report once enough ticks have passed. Bookmark, feedback and
 * seen requests go through the same connectivity callback and come back in onResponse or onError.
 * stopPlayer releases the player and sets the field to null; later paths either check for null or
 * build a new player in response().
 */
package com.ixviro.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.ixviro.R;
import com.ixviro.activities.MainActivity;
import com.ixviro.analytics.AppTrackEvents;
import com.ixviro.analytics.BranchTrackEvents;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.defaultPojo.DefaultPojo;
import com.ixviro.responseAPI.BookmarkModel;
import com.ixviro.responseAPI.ResponseLogin;
import com.ixviro.retrofitCommon.ApiGlobalAccess;
import com.ixviro.retrofitCommon.ApiResponse;
import com.ixviro.retrofitCommon.ApiServiceInterface;
import com.ixviro.serviceUtils.ForegroundPlayerService;
import com.ixviro.speciallogin.SpecialUserUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.gson.Gson;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.text.ParseException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * One object serves as the click, touch, seek bar, media player, dialog callback and API listener,
 * so every callback below shares the same fields and runs against whichever item is in
 * currentAudio at that moment.
 */
public class BookMarkPlayer implements View.OnClickListener, View.OnTouchListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, CallBackResponse, ApiResponse {
    /**
     * Reused on every prepare: onPrepared overwrites its action and extras each time before
     * starting the service.
     */
    private final Intent serviceIntent;
    private final Context mContext;
    private final View miniPlayer;
    /**
     * Set to null by stopPlayer after release; response() builds a new one on the next play
     * request, so every other method must tolerate null or run only while a player exists.
     */
    private MediaPlayer mediaPlayer;
    private AppCompatSeekBar seekBarProgress;
    private ImageView ivPlayPause;
    private ImageView ivLogo, like, dislike, logo;
    private ImageView ivPrevious;
    private ImageView ivNext;
    private ImageView ivBookmark;
    private ImageView ivMPlayPause, ivMiniPlayer;
    private ProgressBar pbMPlayer, pbMLoading;
    /**
     * The item whose data is on screen and whose source the player holds; it is replaced only in
     * response(), and its bookmark, feedback and seen fields are changed in place as requests
     * succeed.
     */
    public BookmarkModel.Datum currentAudio;
    private TextView tvSpeed;
    private TextView tvStartTime;
    private TextView tvTitle, tvDescription, tvAuthorName, tvProvider, timeDate;
    private RelativeLayout like_lay, link;
    private TextView tvMPTitle;
    private TextView tvEndTime;
    private ProgressBar pbLoading;
    private int mediaFileLengthInMilliseconds; // this value contains the song duration in milliseconds. Look at getDuration() method in MediaPlayer class
    private final CommonDialogs commonDialogs;
    private String feedBack = null;
    public BroadcastReceiver mReceiver;
    private final InternetServices internetServices;
    private final CommonFunctions commonFunctions;
    /**
     * Counts handler ticks, about one per second of playback, since the last prepare; onPrepared
     * resets it to 0 and startRunnable compares it with requiredSecForAPI.
     */
    private int processedRunning = 0;
    /**
     * Threshold in whole seconds, recomputed on each play/pause toggle from the duration and the
     * value 20 through getDurationPercent; a tick count above it triggers the seen report.
     */
    private long requiredSecForAPI;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this object; the tick runnable and its removals all go through it.
     */
    private final Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Label of the chosen speed, such as "1x"; it is handed to the speed dialog so that dialog can
     * mark the current choice.
     */
    private String currentPlayBackSpeed;
    /**
     * Speed factor applied through setPlaybackParams each time playback starts, so a choice made
     * while paused takes effect on the next play.
     */
    float playBackValue = 1.0f;
    private List<BookmarkModel.Datum> listNews; //Used for play previews and next audio on multiple sources, not used for playing single audio sources.
    /**
     * Navigation flags computed by buttonEnableStatus and forwarded to the service in onPrepared.
     */
    boolean nextButton;
    boolean previousButton;
    /**
     * Records that a call interrupted playback, so returning to idle toggles playback on again
     * only when it had been playing before the call.
     */
    boolean lastStatePlaying = false;
    /**
     * Guards registration against doubles and lets unregistering do nothing when no listener was
     * registered.
     */
    private boolean callStateListenerRegistered = false;
    // Listener registered on devices below API 31, kept so it can be removed again
    private PhoneStateListener phoneStateListener;
    /**
     * Built only on API 31 and above, where TelephonyCallback exists; on older devices the field
     * is null and the legacy PhoneStateListener path is used instead. Because startPlayer toggles,
     * ringing or off-hook pauses a playing item and idle resumes it when lastStatePlaying is set.
     */
    private final BookMarkPlayer.CallStateListener callStateListener = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new BookMarkPlayer.CallStateListener() {
        @Override
        public void onCallStateChanged(int state) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (lastStatePlaying) {
                        startPlayer();
                    }
                    lastStatePlaying = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (mediaPlayer.isPlaying()) {
                        lastStatePlaying = true;
                        startPlayer();
                    }
                    break;
            }
        }
    } : null;

    /**
     * Builds the sheet and mini player views before the MediaPlayer because initializeDialog wires
     * listeners onto views of both; the context must be an AppCompatActivity, and later code also
     * casts it to MainActivity. The receiver is registered last, once every view it touches
     * exists.
     */
    @SuppressLint("CheckResult")
    public BookMarkPlayer(Context mContext, View miniPlayer) {
        this.mContext = mContext;
        this.miniPlayer = miniPlayer;
        initializeDialog();
        initializeMiniPlayer();
        initializeMediaPlayer();

        commonFunctions = new CommonFunctions(mContext);
        commonDialogs = new CommonDialogs(mContext);
        internetServices = new InternetServices(mContext);
        serviceIntent = new Intent(mContext, ForegroundPlayerService.class);
        broadcastMethod();
    }

    /**
     * One receiver listens on the "broadcastAction" filter for two kinds of message: bookmark
     * state changes from other screens, and player actions sent by the foreground service's
     * notification.
     */
    private void broadcastMethod() {
        IntentFilter filter = new IntentFilter("broadcastAction");
        mReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                String parameter = intent.getStringExtra("parameter");
                String bundleData = intent.getStringExtra("bundleData");
                String action_name = intent.getStringExtra("com.ixviro.action.main");
                // A bookmark update is applied only while the sheet is hidden and only to the item
                // currently loaded; bundleData is read with Boolean.valueOf, so any text other
                // than "true" (case ignored) clears the bookmark.
                if (parameter != null && bundleData != null && "actionBookmark".equals(intent.getStringExtra("actionType"))) {
                    if (!dialogPlayer.isShowing()) {
                        // parameter must hold a decimal id; other text makes parseInt throw
                        // NumberFormatException inside onReceive.
                        int id = Integer.parseInt(parameter);
                        if (currentAudio != null) {
                            if (currentAudio.getId() == id) {
                                currentAudio.setBookmark(Boolean.valueOf(bundleData));
                                ivBookmark.setImageResource(currentAudio.getBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);
                            }
                        }
                    }
                }
                if (action_name != null) {
                    switch (action_name) {
                        case "com.ixviro.action.stop":
                            stopPlayer();
                            break;
                        case "com.ixviro.action.prev":
                            // Routing prev and next through performClick reuses the onClick path,
                            // so the notification buttons behave like the sheet's buttons.
                            if (mediaPlayer != null) ivPrevious.performClick();
                            break;
                        case "com.ixviro.action.next":
                            if (mediaPlayer != null) ivNext.performClick();
                            break;
                        case "com.ixviro.action.button.play.pause":
                            startPlayer();
                            break;
                        // Sent by the service after onPrepared started it: loading ends, the call
                        // listener is registered, and the toggle starts the prepared but not yet
                        // playing item.
                        case "com.ixviro.action.init":
                            buffering = false;
                            streaming(false);
                            stateCallListener(true);
                            startPlayer();
                            break;
                    }
                }
            }
        };
        CommonFunctions.registerNotExportedReceiver(mContext, mReceiver, filter);
    }

    /**
     * Looks up the mini player's views; its play button shares the full player's toggle through
     * onClick, and its own click listener is set in initializeDialog.
     */
    @SuppressLint("NonConstantResourceId")
    private void initializeMiniPlayer() {
        ivMPlayPause = miniPlayer.findViewById(R.id.ivMPlayPause);
        pbMPlayer = miniPlayer.findViewById(R.id.pbMPlayer);
        pbMLoading = miniPlayer.findViewById(R.id.pbLoading);
        tvMPTitle = miniPlayer.findViewById(R.id.tvMPTitle);
        ivMiniPlayer = miniPlayer.findViewById(R.id.ivMiniPlayer);
        ivMPlayPause.setOnClickListener(this);
        // The selected state is what lets a TextView set to marquee ellipsizing scroll its text.
        tvMPTitle.setSelected(true);
    }

    /**
     * Called at construction and again from response() after stopPlayer has released the previous
     * player; speed label resets to 1x and this object receives every player event.
     */
    private void initializeMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        currentPlayBackSpeed = "1x";
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * Method which updates the SeekBar
     */
    private void primarySeekBarProgressUpdater() {
        // This math construction give a percentage of "was playing" / "song length"
        int progress = (int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100);
        seekBarProgress.setProgress(progress);
        pbMPlayer.setProgress(progress);
        startRunnable();
    }

    /**
     * Inflates the full player into a BottomSheetDialog once; the views found here stay bound for
     * the object's life, and each control routes through onClick.
     */
    @SuppressLint("NonConstantResourceId")
    private void initializeDialog() {
        View dialogView = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.res_media_player, null);
        dialogPlayer = new BottomSheetDialog(mContext);
        if (dialogPlayer.getWindow() != null)
            dialogPlayer.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPlayer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPlayer.setContentView(dialogView);
        dialogPlayer.setCancelable(true);
        seekBarProgress = dialogPlayer.findViewById(R.id.seekBar);
        if (seekBarProgress != null) {
            // A maximum of 100 makes every progress value a percentage of the duration, which the
            // seek and time math elsewhere assumes.
            seekBarProgress.setMax(100);
            //Below is needed for audio seek to change on touch and not when playing
            seekBarProgress.setOnTouchListener(this);
            seekBarProgress.setOnClickListener(this);
            seekBarProgress.setOnSeekBarChangeListener(this);
        }

        ivPlayPause = dialogPlayer.findViewById(R.id.ivPlayPause);
        ivLogo = dialogPlayer.findViewById(R.id.ivLogo);
        logo = dialogPlayer.findViewById(R.id.logo);
        ivBookmark = dialogPlayer.findViewById(R.id.ivBookmark);
        ivPrevious = dialogPlayer.findViewById(R.id.ivPrevious);
        ivNext = dialogPlayer.findViewById(R.id.ivNext);
        tvStartTime = dialogPlayer.findViewById(R.id.tvStartTime);
        tvEndTime = dialogPlayer.findViewById(R.id.tvEndTime);
        tvSpeed = dialogPlayer.findViewById(R.id.tvSpeed);
        tvTitle = dialogPlayer.findViewById(R.id.tvTitle);
        tvDescription = dialogPlayer.findViewById(R.id.tvDescription);
        tvAuthorName = dialogPlayer.findViewById(R.id.tvAuthorName);
        tvProvider = dialogPlayer.findViewById(R.id.tvProvider);
        timeDate = dialogPlayer.findViewById(R.id.timeDate);
        pbLoading = dialogPlayer.findViewById(R.id.pbLoading);
        like_lay = dialogPlayer.findViewById(R.id.like_lay);
        link = dialogPlayer.findViewById(R.id.link);
        like = dialogPlayer.findViewById(R.id.like);
        dislike = dialogPlayer.findViewById(R.id.dislike);

        dialogPlayer.findViewById(R.id.ivBack).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.tvClose).setOnClickListener(this);
        ivPlayPause.setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivForward).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivBackword).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.tvSpeed).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivBookmark).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.share).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.link_add).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivPrevious).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivNext).setOnClickListener(this);
        like.setOnClickListener(this);
        dislike.setOnClickListener(this);
        miniPlayer.setOnClickListener(this);

        // Playback speed relies on setPlaybackParams, which needs API 23, so the speed control is
        // hidden on older devices.
        tvSpeed.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills both players from currentAudio and sends the listen-start analytics; it expects
     * currentAudio and its provider and media to be non-null.
     */
    private void setDataOnPlayer() {
        // A new item starts unrated.
        feedBack = null;
        like.clearColorFilter();
        dislike.clearColorFilter();

        fireBaseEventCall(currentAudio.getMedia().getAudio(),currentAudio.getTitle());

        tvTitle.setText(currentAudio.getTitle());
        tvMPTitle.setText(currentAudio.getTitle());
        tvDescription.setText(currentAudio.getDescription());
        tvAuthorName.setText(currentAudio.getAuthor());
        tvProvider.setText(currentAudio.getProvider().getName());
        // The bookmark icon always reflects the item's own flag, so switching items never carries
        // over the previous item's icon.
        ivBookmark.setImageResource(currentAudio.getBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);

        // The same thumbnail feeds the sheet's cover and the mini player; a null or empty path
        // falls back to the no-preview image on both.
        String previewPath = currentAudio.getNewsThumb();
        if (previewPath != null && !previewPath.isEmpty()) {
            Glide.with(mContext).load(previewPath).centerCrop().into(ivLogo);
            Glide.with(mContext).load(previewPath).centerCrop().into(ivMiniPlayer);
        } else {
            ivLogo.setImageResource(R.drawable.nopreview);
            ivMiniPlayer.setImageResource(R.drawable.nopreview);
        }

        String iconPath = currentAudio.getProvider().getThumb();
        if (iconPath != null && !iconPath.isEmpty()) {
            Glide.with(mContext).load(iconPath).into(logo);
        } else {
            logo.setImageResource(R.drawable.nopreview);
        }
        // A date that fails to parse is only logged, and the previous item's date text stays on
        // screen.
        try {
            timeDate.setText(CommonFunctions.getDateFormat(currentAudio.getCreatedAt()));
        } catch (ParseException e) {
            AppLogger.putErrorLog("BookMarkPlayer",String.valueOf(e));
        }
    }

    /**
     * Sends the listen-start event to both analytics back ends, but only when stored credentials
     * exist; the credentials JSON is parsed into ResponseLogin to supply the user id and email.
     */
    private void fireBaseEventCall(String audioFileName,String fileName) {

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        String credentials = CustomSharedPreference.getInstance(mContext).getCredentialsDetail();
        if(credentials != null)
        {
            ResponseLogin login = new Gson().fromJson(credentials, ResponseLogin.class);

            // Create an ExecutorService with one thread
            ExecutorService executorService = Executors.newSingleThreadExecutor();

            // Submit the Firebase Analytics event to the ExecutorService
            executorService.submit(() -> {
                // This code will be executed on the single thread managed by the ExecutorService
                AppTrackEvents.listenStartEvent(mContext,
                        login.getId().toString(),
                        login.getEmail(),
                        audioFileName,
                        fileName,
                        mFirebaseAnalytics.getFirebaseInstanceId(),mFirebaseAnalytics);
            });

            // Same payload as the previous task minus the analytics instance, sent on a second new
            // single-thread executor.
            Executors.newSingleThreadExecutor().submit(() -> {
                BranchTrackEvents.listenStartEventBranch(mContext,
                        login.getId().toString(),
                        login.getEmail(),
                        audioFileName,
                        fileName,
                        mFirebaseAnalytics.getFirebaseInstanceId());
            });
        }
    }

    /**
     * Reopens the sheet with whatever is already loaded, with no entitlement or connectivity
     * check.
     */
    public void showPlayerScreen() {
        dialogPlayer.show();
    }

    /**
     * Entry point for playing an item from a list: the external-link row is shown only for a link
     * that is non-null, non-empty and not the text "null", and playback goes through an
     * entitlement check before initiatePlay.
     */
    public void showPlayerScreen(BookmarkModel.Datum currentAudio, List<BookmarkModel.Datum> listNews) {
        if (CommonFunctions.isInValidAppearance()) return;
        if (currentAudio != null)
            if (currentAudio.getExternalLink() != null && !currentAudio.getExternalLink().isEmpty() && !currentAudio.getExternalLink().equals("null"))
                link.setVisibility(View.VISIBLE);
            else
                link.setVisibility(View.GONE);

        String credentials = CustomSharedPreference.getInstance(mContext).getCredentialsDetail();

        // One stored user type is checked against a Firestore document first; the callback runs
        // later, and if the task fails nothing is played.
        if (credentials != null && CustomSharedPreference.getInstance(mContext).getUserType().equals("telekom")) {
            ResponseLogin login = new Gson().fromJson(credentials, ResponseLogin.class);

            SpecialUserUtils.INSTANCE.isPlanActiveForSpecialUser(login.getEmail(), new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();

                        String subscriptionDate = document.getString("membershipEndDate");
                        // When isSubscriptionDateValid returns true for the stored end date, play
                        // starts directly; otherwise the activity's loadAllSKU result decides.
                        boolean isSubsExpired = SpecialUserUtils.INSTANCE.isSubscriptionDateValid(subscriptionDate);

                        if (isSubsExpired) {
                            initiatePlay(currentAudio, listNews);
                        } else {
                            boolean isSubsActive = ((MainActivity) mContext).loadAllSKU();
                            if (isSubsActive) initiatePlay(currentAudio, listNews);
                        }
                    }
                }
            });
        } else {
            // Every other user, including one with no stored credentials, is gated only by
            // loadAllSKU on the hosting MainActivity.
            boolean isSubsActive = ((MainActivity) mContext).loadAllSKU();
            if (isSubsActive) initiatePlay(currentAudio, listNews);
        }
    }

    /**
     * Items without an id are ignored. The list is stored for previous/next navigation, and the
     * item is passed as the payload of the connectivity check, so it reaches response() as the
     * response object.
     */
    private void initiatePlay(BookmarkModel.Datum currentAudio, List<BookmarkModel.Datum> listNews) {

        if ((currentAudio != null) && (currentAudio.getId() != null)) {
            this.listNews = listNews;
            // Navigation is possible only with two or more items; a null, empty or single-item
            // list disables both buttons.
            boolean isMoreThanOne = listNews != null && !listNews.isEmpty() && listNews.size() != 1;
            buttonEnableStatus(isMoreThanOne, isMoreThanOne, currentAudio);

            internetServices.isOnline(this, "actionInternetCheck", currentAudio);
        }
    }

    /**
     * Narrows the requested enablement by position: in a three-item list, index 0 disables
     * previous, index 2 disables next, and index 1 leaves both on. The result drives the enabled
     * state, the tint and the flags sent to the service.
     */
    private void buttonEnableStatus(boolean buttonPrevious, boolean buttonNext, BookmarkModel.Datum audio) {
        if (buttonPrevious && buttonNext) {
            int selectedIndex = indexInList(audio);
            if (selectedIndex == 0) {
                buttonPrevious = false;
            } else {
                if (selectedIndex == listNews.size() - 1) {
                    buttonNext = false;
                }
            }
        }
        ivNext.setEnabled(buttonNext);
        ivPrevious.setEnabled(buttonPrevious);
        this.nextButton = buttonNext;
        this.previousButton = buttonPrevious;
        ivNext.setColorFilter(ContextCompat.getColor(mContext, (buttonNext) ? R.color.blueWhite : R.color.colorAccentTransparent), PorterDuff.Mode.SRC_IN);
        ivPrevious.setColorFilter(ContextCompat.getColor(mContext, (!buttonPrevious) ? R.color.colorAccentTransparent : R.color.blueWhite), PorterDuff.Mode.SRC_IN);
    }

    // Control player events like previous, next and such stuff
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Both the sheet and the mini player route here; most actions assume a loaded
        // currentAudio.
        switch (v.getId()) {
            case R.id.link_add:
                initializeLinkDialog();
                break;
            case R.id.ivBookmark:
                if (GlobalClass.getInstance().getLoginCredentials() == null) {
                    commonFunctions.customSweetAlertListener(mContext.getString(R.string.logged_in), mContext.getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                    return;
                }
                // The progress dialog shown here is hidden in onResponse or onError once the
                // bookmark request returns; the label depends on whether the item is currently
                // bookmarked.
                commonFunctions.ShowProgressDialog(mContext.getString(currentAudio.getBookmark() ? R.string.removing_bookmark : R.string.adding_bookmark));
                internetServices.isOnline(this, "actionInternetCheck", "bookmarkedAPI");
                break;
            case R.id.flMiniPlayer:
                // Tapping the mini player runs the full entitlement and connectivity path again;
                // for the item already loaded, response() ends up only showing the sheet.
                showPlayerScreen(currentAudio, listNews);
                break;
            case R.id.ivBack:
                dialogPlayer.dismiss();
                break;
            case R.id.tvClose:
                stopPlayer();
                break;
            case R.id.share:
                onShareClick((AppCompatActivity) mContext, currentAudio);
                break;
            case R.id.seekBar:
                // A click applies the bar's current value the same way a touch does.
                changeOnTouchAndClick(seekBarProgress.getProgress());
                break;
            case R.id.tvSpeed:
                // The dialog reports the chosen label back through response() with action type
                // "actionPlaybackSpeed".
                commonDialogs.dialogSelectSpeed(this, currentPlayBackSpeed);
                break;
            case R.id.ivMPlayPause:
            case R.id.ivPlayPause:
                startPlayer();
                break;
            case R.id.ivBackword:
                if (mediaPlayer != null) {
                    int currentAudioPosition = mediaPlayer.getCurrentPosition();
                    // Jumps back 10 seconds, clamped at 0. The progress bar is set from the same
                    // target, so it moves at once instead of waiting for the next tick.
                    int seekMsec = currentAudioPosition - 10000;
                    seekMsec = Math.max(seekMsec, 0);
                    // Example: at 7,000 ms the target is -3,000, clamped to 0, so the bar jumps to
                    // 0.
                    int progress = (int) (((float) seekMsec / mediaFileLengthInMilliseconds) * 100);
                    seekBarProgress.setProgress(progress);
                    mediaPlayer.seekTo(seekMsec);
                }
                break;
            case R.id.ivForward:
                if (mediaPlayer != null) {
                    int currentAudioPosition = mediaPlayer.getCurrentPosition();
                    // Example: at 175,000 ms of 180,000 the target 185,000 is clamped to 180,000,
                    // which sets progress to 100.
                    int seekMsec = currentAudioPosition + 10000;
                    seekMsec = Math.min(seekMsec, mediaPlayer.getDuration());
                    int progress = (int) (((float) seekMsec / mediaFileLengthInMilliseconds) * 100);

                    // Also reveals the feedback row under the same 30 second rule as the playback
                    // tick. The label is empty after a stop until the first tick.
                    if (tvStartTime.getText().toString().split(":").length == 2 && (Integer.parseInt(tvStartTime.getText().toString().split(":")[1]) > 30 || Integer.parseInt(tvStartTime.getText().toString().split(":")[0]) > 0)) {
                        like_lay.setVisibility(View.VISIBLE);
                    }

                    seekBarProgress.setProgress(progress);
                    mediaPlayer.seekTo(seekMsec);
                }
                break;
            case R.id.ivPrevious:
                int selectedIndex = indexInList(currentAudio);
                // indexInList returns 0 for the first item and also when the item is not found, so
                // in both cases previous does nothing.
                if (selectedIndex == 0) break;
                BookmarkModel.Datum previousAudio = listNews.get(selectedIndex - 1);
                showPlayerScreen(previousAudio, listNews);
                break;
            case R.id.ivNext:
                selectedIndex = indexInList(currentAudio);
                selectedIndex += 1;
                // For a three-item list with the current item at index 2, the next index is 3,
                // equal to the size, so nothing happens; single-item lists also stop here.
                if (listNews == null) break;
                if (selectedIndex == listNews.size()) break;
                if (listNews.size() == 1) break;
                BookmarkModel.Datum nextAudio = listNews.get(selectedIndex);
                showPlayerScreen(nextAudio, listNews);
                break;

            case R.id.like:
                if (GlobalClass.getInstance().getLoginCredentials() == null) {
                    commonFunctions.customSweetAlertListener(mContext.getString(R.string.logged_in), mContext.getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                    return;
                }
                // feedBack is set before the request so the visiting request sends it as the
                // rating; the tint marks the choice at once. Dislike below follows the same steps
                // with "D".
                feedBack = "L";
                like.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimarySecond), PorterDuff.Mode.SRC_IN);
                internetServices.isOnline(this, "actionInternetCheck", "likeDislikeNewsAPI");
                break;

            case R.id.dislike:
                if (GlobalClass.getInstance().getLoginCredentials() == null) {
                    commonFunctions.customSweetAlertListener(mContext.getString(R.string.logged_in), mContext.getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                    return;
                }
                feedBack = "D";
                dislike.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimarySecond), PorterDuff.Mode.SRC_IN);
                internetServices.isOnline(this, "actionInternetCheck", "likeDislikeNewsAPI");
                break;
        }
    }

    /**
     * find index of the audio in list by matching id
     *
     * @param selectedAudio the selected audio
     * @return 0 if not found else index of the audio
     */
    private int indexInList(BookmarkModel.Datum selectedAudio) {
        // Lists with fewer than two items return 0 without searching; ids are compared with
        // equals, and an id not present also yields 0.
        if ((listNews == null || listNews.isEmpty()) || (listNews.size() == 1)) return 0;
        for (int index = 0; index < listNews.size(); index++)
            if (listNews.get(index).getId().equals(selectedAudio.getId()))
                return index;
        return 0;
    }

    /**
     * Used to stop audio from playing. Release mediaPlayer
     */
    public void stopPlayer() {
        if (mediaPlayer != null) {
            // Removing the pending tick before release keeps it from touching a released player;
            // the runnable's own null check covers a tick already running.
            handler.removeCallbacks(runnable);
            mediaPlayer.release();
            mediaPlayer = null;
            seekBarProgress.setProgress(0);
            tvStartTime.setText("");
            tvEndTime.setText("");
            ivMPlayPause.setImageResource(R.drawable.ic_play_simple);
            ivPlayPause.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        }
        miniPlayer.setVisibility(View.GONE);
        dialogPlayer.dismiss();
        stateCallListener(false);
        stopService();
    }

    /**
     * Toggles the audio between playing and paused
     */
    private void startPlayer() {
        if (mediaPlayer == null) return;
        mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
        requiredSecForAPI = TimeUnit.MILLISECONDS.toSeconds(commonFunctions.getDurationPercent(mediaFileLengthInMilliseconds, 20));
        // Called before the toggle, this only cancels a pending tick when about to play; the call
        // to primarySeekBarProgressUpdater at the end schedules the new one.
        startRunnable();

        tvEndTime.setText(mContext.getString(R.string.remaining_time, timeInSec(mediaFileLengthInMilliseconds)));

        if (!mediaPlayer.isPlaying()) {
            // Play
            if (seekBarProgress.getProgress() < 99) {
                int seekMsec = (mediaFileLengthInMilliseconds / 100) * seekBarProgress.getProgress();
                mediaPlayer.seekTo(seekMsec);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The stored speed is applied before start so a choice made while paused is
                // honored.
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(playBackValue));
            }
            mediaPlayer.start();
            ivPlayPause.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
            ivMPlayPause.setImageResource(R.drawable.ic_pause_simple);
        } else {
            // Pause
            mediaPlayer.pause();
            ivPlayPause.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
            ivMPlayPause.setImageResource(R.drawable.ic_play_simple);
        }
        Intent notificationIntent = new Intent(mContext, ForegroundPlayerService.class);
        notificationIntent.setAction("com.ixviro.action.button.play.pause");
        // The extra carries the resulting playing state so the service can update its
        // notification.
        notificationIntent.putExtra("intent", mediaPlayer.isPlaying());
        mContext.startService(notificationIntent);
        primarySeekBarProgressUpdater();
    }

    /**
     * The legacy listener is built on every call but kept only when registering below API S.
     * callStateListenerRegistered blocks a second registration and makes unregistering a no-op
     * when nothing was registered; a player without a media player registers nothing, since the
     * service's "init" reaches every player. On API S and above, registration needs
     * READ_PHONE_STATE; without it the flag stays false and calls do not pause playback.
     */
    private void stateCallListener(boolean register) {
            // Created on each call but assigned to the field only on the registration path below
            // API 31.
            @SuppressLint("ShowToast") PhoneStateListener callStateListeners = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE: //Call is finished
                            if (lastStatePlaying) {
                                startPlayer();
                            }
                            lastStatePlaying = false;
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK: //Call is established
                        case TelephonyManager.CALL_STATE_RINGING: //Phone is ringing
                            if (mediaPlayer.isPlaying()) {
                                lastStatePlaying = true;
                                startPlayer();
                            }
                            break;
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
            if(register) {
                // Without a player there is nothing to pause, so nothing is registered; a later
                // init broadcast registers once a player exists.
                if (callStateListenerRegistered || mediaPlayer == null) return;
                TelephonyManager mgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        // Permission to read phone state granted, proceed with telephony callback code
                        mgr.registerTelephonyCallback(mContext.getMainExecutor(), callStateListener);
                        callStateListenerRegistered = true;
                    }

                } else {
                    // The field keeps this exact instance so the unregister path can pass it to
                    // LISTEN_NONE.
                    phoneStateListener = callStateListeners;
                    mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                    callStateListenerRegistered = true;
                }
            } else {
                if (this.callStateListenerRegistered) {
                    TelephonyManager mgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        mgr.unregisterTelephonyCallback(callStateListener);
                    } else {
                        mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                        phoneStateListener = null;
                    }
                    callStateListenerRegistered = false;
                }
            }
        }

    /**
     * Combines TelephonyCallback with its call-state interface so one anonymous object can be
     * passed to registerTelephonyCallback; it is instantiated only on API 31 and above.
     */
    abstract private static class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        public CallStateListener() {
        }

        @Override
        public abstract void onCallStateChanged(int state);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void startRunnable() {
        // A tick still pending (a pause and play within the second) is dropped, so one chain runs.
        handler.removeCallbacks(runnable);
        if (mediaPlayer.isPlaying()) {
            runnable = () -> {
                if (mediaPlayer == null) return;
                primarySeekBarProgressUpdater();
                tvStartTime.setText(timeInSec(mediaPlayer.getCurrentPosition()));

                // The like/dislike row is revealed only for items without recorded feedback,
                // treating null, the text "null" and an empty string alike.
                if(Objects.equals(currentAudio.getFeedback(), null) || Objects.equals(currentAudio.getFeedback(), "null") || Objects.equals(currentAudio.getFeedback(), "")) {
                    // Label format is "mm:ss" from timeInSec: "00:31" reveals the row on seconds,
                    // "01:00" on minutes.
                    if (Integer.parseInt(tvStartTime.getText().toString().split(":")[1]) > 30 || Integer.parseInt(tvStartTime.getText().toString().split(":")[0]) > 0) {
                        like_lay.setVisibility(View.VISIBLE);
                    }
                }

                tvEndTime.setText(mContext.getString(R.string.remaining_time, timeInSec(mediaFileLengthInMilliseconds - mediaPlayer.getCurrentPosition())));
                processedRunning++;
                Log.println(Log.DEBUG, "Media Player:", "Processing run: " + processedRunning);
                Log.println(Log.DEBUG, "Media Player:", "Required run: " + requiredSecForAPI);
                // Fires once per item: the item is marked "Yes" right away, before the request
                // returns, so later ticks skip it; a failed connectivity check sets it back to
                // "No" so a later tick retries. A logged-in user is required.
                if ((processedRunning > requiredSecForAPI) && (GlobalClass.getInstance().getLoginCredentials() != null && !currentAudio.getNewsSeen().equals("Yes"))) {
                    Log.d("ReadyForSeen",String.valueOf(processedRunning));
                    Log.println(Log.DEBUG, "Media Player:", "ReadyForSeen: " + processedRunning);
                    internetServices.isOnline(this, "actionInternetCheck", "visitingNewsAPI");
                    currentAudio.setNewsSeen("Yes");
                }
            };
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Formats milliseconds as zero-padded minutes and remaining seconds: 125,000 ms gives 2
     * minutes and 125 - 120 = 5 seconds, so "02:05".
     */
    @SuppressLint("DefaultLocale")
    private String timeInSec(int time) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(time),
                TimeUnit.MILLISECONDS.toSeconds(time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
        );
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.seekBar) {
            changeOnTouchAndClick(seekBarProgress.getProgress());
        }
        return false;
    }

    /**
     * Seeks only while playing; when paused, the bar value is applied on the next play by
     * startPlayer. Example: duration 180,000 and progress 50 seek to 90,000 ms.
     */
    private void changeOnTouchAndClick(int progress) {
        if (mediaPlayer.isPlaying()) {
            int seekMsec = (mediaFileLengthInMilliseconds / 100) * progress;
            mediaPlayer.seekTo(seekMsec);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * True from setDataSource until the init broadcast; while set, buffering updates do not change
     * the loading indicator.
     */
    boolean buffering;

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        ivPlayPause.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        ivMPlayPause.setImageResource(R.drawable.ic_play_simple);
        ivNext.performClick();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        seekBarProgress.setSecondaryProgress(percent);
        if (!buffering) {
            // Shows the loader when playback has moved past the buffered part: progress 40 with 30
            // percent buffered shows it, progress 20 hides it.
            streaming(seekBarProgress.getProgress() > percent);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        changeOnTouchAndClick(seekBar.getProgress());
    }

    /**
     * Preparing does not start playback. It resets the speed and its label to 1x and hands the
     * item, serialized with Gson, and the navigation flags to the foreground service. Playback
     * starts when the "com.ixviro.action.init" broadcast arrives.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        currentPlayBackSpeed = "1x";
        playBackValue = 1.0f;
        processedRunning = 0;
        tvSpeed.setText("1x");
        // The serialized item and the navigation flags let the service build its notification
        // controls.
        serviceIntent.setAction("com.ixviro.action.startforeground");
        serviceIntent.putExtra("intent", new Gson().toJson(currentAudio));
        serviceIntent.putExtra("nextButton", nextButton);
        serviceIntent.putExtra("previousButton", previousButton);
        serviceIntent.putExtra("playType", "mp");
        mContext.startService(serviceIntent);
    }

    @Override
    public void response(boolean isDone, Object response, @NonNull String actionType) {
        switch (actionType) {
            case "actionInternetCheck":
                if (isDone) {
                    switch (response.toString()) {
                        case "likeDislikeNewsAPI":
                        case "visitingNewsAPI":
                            // Both the like/dislike and the seen path send the same request with
                            // the current feedBack, which is null when no rating was picked; the
                            // value is stored on the item right away.
                            new ApiServiceInterface<>().get(this, ApiGlobalAccess.getApiInterface().getVisitingNews(currentAudio.getId(),feedBack), "visitingNewsAPI",null);
                            currentAudio.setFeedback(feedBack);
                            return;
                        case "bookmarkedAPI":
                            new ApiServiceInterface<>().get(this, ApiGlobalAccess.getApiInterface().getRemoveAddBookmark(String.valueOf(currentAudio.getId())), "bookmarkedAPI",null);
                            return;
                    }
                    // Any other payload is the item passed by initiatePlay.
                    BookmarkModel.Datum selectedAudio = (BookmarkModel.Datum) response;
                    // After stopPlayer a new player is built; for a different item the existing
                    // player is reset and the service told to show loading. The same item keeps
                    // its player and views untouched.
                    if (mediaPlayer == null) {
                        streaming(true);
                        initializeMediaPlayer();
                        currentAudio = selectedAudio;
                        setDataOnPlayer();
                    }else if (!selectedAudio.equals(currentAudio)) {
                        streaming(true);
                        mediaPlayer.reset();
                        seekBarProgress.setProgress(0);
                        currentAudio = selectedAudio;

                        Intent loadingIntent = new Intent(mContext, ForegroundPlayerService.class);
                        loadingIntent.setAction("com.ixviro.action.loading");
                        mContext.startService(loadingIntent);
                        setDataOnPlayer();
                    }
                    try {
                        // Set before preparing so buffering updates do not hide the loader until
                        // the init broadcast.
                        buffering = true;
                        mediaPlayer.setDataSource(currentAudio.getMedia().getHref());
                        mediaPlayer.prepareAsync(); // prepare async to not block main thread
                    } catch (IllegalStateException e) {
                        // The item that plays already holds its source: reopening it only shows
                        // the sheet again.
                        buffering = false;
                    } catch (Exception e) {
                        // The source could not be opened: the player stops and says so.
                        Toast.makeText(mContext, mContext.getString(R.string.io_error), Toast.LENGTH_SHORT).show();
                        stopPlayer();
                        break;
                    }
                    // The sheet and mini player are shown even when the item was already loaded.
                    bottomSheetBehaviour();
                    dialogPlayer.show();
                    miniPlayer.setVisibility(View.VISIBLE);
                }else{
                    // A failed check for the seen report resets the flag so a later tick tries
                    // again.
                    if(response != null && response.toString().equals("visitingNewsAPI"))
                        currentAudio.setNewsSeen("No");
                    else
                    if (response != null && response.toString().equals("connectionNotAvailable")) {
                        Toast.makeText(mContext, mContext.getString(R.string.please_enable_your_internet), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "actionPlaybackSpeed":
                // Labels must match the dialog's choices; an unknown label only changes the text
                // and currentPlayBackSpeed and leaves the speed as it was.
                if (response != null) {
                    currentPlayBackSpeed = response.toString();
                    tvSpeed.setText(response.toString());
                    switch (response.toString()) {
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
                            setPlaybackSpeed(1.0f);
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
                            setPlaybackSpeed(2.0f);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Stops the foreground service started in onPrepared; the action on the intent does not affect
     * which service is stopped.
     */
    private void stopService() {
        Intent stopForeground = new Intent(mContext, ForegroundPlayerService.class);
        stopForeground.setAction("com.ixviro.action.stopforeground");
        mContext.stopService(stopForeground);
    }

    /**
     * Opens the sheet fully expanded and skips the collapsed state when dragged down, so it goes
     * straight from expanded to hidden.
     */
    private void bottomSheetBehaviour() {
        FrameLayout bottomSheet = dialogPlayer.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
            BottomSheetBehavior.from(bottomSheet).setHideable(true);
        }
    }

    /**
     * Swaps the loading spinners with the play/pause buttons in both players; INVISIBLE keeps the
     * buttons' layout space so the layout does not shift.
     */
    private void streaming(boolean status) {
        pbLoading.setVisibility(status ? View.VISIBLE : View.GONE);
        pbMLoading.setVisibility(status ? View.VISIBLE : View.GONE);
        ivPlayPause.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
        ivMPlayPause.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Below API 23 the value is not stored or applied; on newer devices it is applied now when
     * playing, otherwise at the next start.
     */
    private void setPlaybackSpeed(float value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            playBackValue = value;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(value));
            }
        }
    }

    @Override
    public void onResponse(Response response, String apiType, Object tag) {
        switch (apiType) {
            case "bookmarkedAPI":
                responseBookmarkingAPI(response);
                break;
            case "likeDislikeNewsAPI":
            case "visitingNewsAPI":
                responseVisitingNewsAPI(response);

                // After a rating was sent, the feedback row hides itself two seconds later.
                if (feedBack != null && !Objects.equals(feedBack, "")) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> like_lay.setVisibility(View.GONE), 2000);
                }
                break;
        }
        // Runs for every response type, ending the progress dialog shown for a bookmark request.
        commonFunctions.HideProgressDialog();
    }

    @Override
    public void onError(Throwable error, String tag) {
        stopPlayer();
        commonFunctions.HideProgressDialog();
        if (error != null && error.getMessage() != null && !error.getMessage().isEmpty()) {
            Toast.makeText(mContext, error.getMessage() + " " + tag, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.could_not_connect_to_server) + " " + tag, Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("RestrictedApi")
    private void responseBookmarkingAPI(Response response) {
        // On success the new state is broadcast before the local toggle, so the bundleData value
        // is the negated current flag and matches what the item holds afterwards.
        if (response.code() == 200 && response.body() != null) {
            DefaultPojo responsePojo = new Gson().fromJson(response.body().toString(), DefaultPojo.class);
            if (responsePojo.getStatus()) {
                Toast.makeText(mContext, responsePojo.getMessage(), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("broadcastAction").putExtra("parameter", currentAudio.getId().toString()).putExtra("bundleData", String.valueOf(!currentAudio.getBookmark())).putExtra("callByPlayer", "rowan").putExtra("actionType", "actionBookmark");
                mContext.sendBroadcast(intent);
                currentAudio.setBookmark(!currentAudio.getBookmark());
                ivBookmark.setImageResource(currentAudio.getBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);
            } else {
                Toast.makeText(mContext, responsePojo.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            commonFunctions.commonCheckResponse(response);
        }
    }

    @SuppressLint("RestrictedApi")
    private void responseVisitingNewsAPI(Response response) {
        // Only a 200 with a true status marks the item seen; a false status or any other response
        // falls through and sets it to "No".
        if (response.code() == 200 && response.body() != null) {
            DefaultPojo responsePojo = new Gson().fromJson(response.body().toString(), DefaultPojo.class);
            if (responsePojo.getStatus()) {
                Intent intent = new Intent("broadcastAction").putExtra("parameter", currentAudio.getId().toString()).putExtra("callByPlayer", "rowan").putExtra("bundleData", "Yes").putExtra("actionType", "actionVisitingNews");
                mContext.sendBroadcast(intent);
                currentAudio.setNewsSeen("Yes");

                return;
            }
        } else {
            commonFunctions.commonCheckResponse(response);
        }
        currentAudio.setNewsSeen("No");
    }

    /**
     * The full player sheet, created once in initializeDialog and shown, hidden or checked for
     * visibility by the other methods.
     */
    private BottomSheetDialog dialogPlayer;

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        commonFunctions.HideProgressDialog();
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_IO:
                Toast.makeText(mContext,  mContext.getString(R.string.io_error), Toast.LENGTH_SHORT).show();
                break;

            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Toast.makeText(mContext,  mContext.getString(R.string.media_server_error), Toast.LENGTH_SHORT).show();
                break;

            // MEDIA_ERROR_UNKNOWN is the only case that also stops the player.
            case MediaPlayer.MEDIA_ERROR_UNKNOWN://Stream die while play
                Toast.makeText(mContext,  mContext.getString(R.string.stream_offline), Toast.LENGTH_LONG).show();
                stopPlayer();
                break;

            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Toast.makeText(mContext,  mContext.getString(R.string.media_error), Toast.LENGTH_SHORT).show();
                break;
        }
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeLinkDialog() {
        View dialogView = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.link_dialog, null);
        BottomSheetDialog dialog = new BottomSheetDialog(mContext);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);

        ImageView ivBack;
        ivBack = dialog.findViewById(R.id.ivBack);
        if (ivBack != null) {
            ivBack.setVisibility(View.VISIBLE);
        }
        commonFunctions.ShowProgressDialog(mContext.getString(R.string.toast_please_wait));
        WebView webView;
        webView = dialog.findViewById(R.id.webView);
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // Background color follows the stored night-mode setting so the blank page matches the
            // app theme while loading.
            String backColor = CustomSharedPreference.getInstance(mContext).isNightModeEnabled() ? "#212121" : "#EDEDED";
            webView.setBackgroundColor(Color.parseColor(backColor));

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                    // Returning true after loading the URL keeps followed links inside this
                    // WebView instead of handing them to another app.
                    view.loadUrl(urlNewString);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Hide the progress indicator
                    commonFunctions.HideProgressDialog();
                    boolean isNightModeEnable = CustomSharedPreference.getInstance(mContext).isNightModeEnabled();
                    // In night mode the page's text is switched to white by script once loaded,
                    // since the page's own styles do not follow the app theme.
                    if(isNightModeEnable) {
                        view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"#FFFFFF\");");
                    }
                }
            });
            if (ivBack != null) {
                ivBack.setOnClickListener(v -> dialog.dismiss());
            }
            webView.loadUrl(currentAudio.getExternalLink());
            dialog.show();
        }
    }
    /**
     * Builds a Branch share link whose canonical id is "content/" plus the item id, carrying the
     * item's details as control parameters, and opens the share sheet only when an activity is
     * supplied.
     */
    public void onShareClick(Activity context, BookmarkModel.Datum targetObject){

        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier("content/" + targetObject.getId())
                .setContentImageUrl(targetObject.getNewsThumb());


        LinkProperties linkProperties = new LinkProperties()
                .setChannel("Display")
                .setFeature("sharing")
                .setCampaign("Article Sharing")
                .setStage("user")
                .addControlParameter("article_description", targetObject.getDescription())
                .addControlParameter("thumb_image", targetObject.getProvider().getThumb())
                .addControlParameter("article_url", targetObject.getMedia().getHref())
                .addControlParameter("article_date", targetObject.getCreatedAt())
                .addControlParameter("article_provider", targetObject.getProvider().getName())
                .addControlParameter("article_title", targetObject.getTitle())
                .addControlParameter("article_author", targetObject.getAuthor())
                .addControlParameter("cover_image", targetObject.getNewsThumb());

        String message_title = mContext.getResources().getString(R.string.message_title);
        String message_body = mContext.getResources().getString(R.string.message_body) + " " + targetObject.getTitle();
        String more = mContext.getResources().getString(R.string.show_more);
        String share_title = mContext.getResources().getString(R.string.share_title);

        // Sets the share sheet's title and message body (which includes the item title), a
        // more-options entry and five preferred channels.
        ShareSheetStyle ss = new ShareSheetStyle(mContext, message_title, message_body)
                .setMoreOptionStyle(ContextCompat.getDrawable(mContext, android.R.drawable.ic_menu_more), more)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.HANGOUT)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
                .setAsFullWidthStyle(true)
                .setSharingTitle(share_title);
        if (context != null)
            buo.showShareSheet(context, linkProperties, ss, new Branch.BranchLinkShareListener() {
                @Override
                public void onShareLinkDialogLaunched() {
                }

                @Override
                public void onShareLinkDialogDismissed() {
                }

                @Override
                public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {
                }

                @Override
                public void onChannelSelected(String channelName) {

                }
            });
    }
}
