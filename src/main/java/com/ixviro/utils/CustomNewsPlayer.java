/*
 * Plays audio news items one at a time through an Android MediaPlayer, showing them in a
 * bottom-sheet full player and a mini player row. A play request passes an access check, then an
 * online check whose callback, response(), loads the item, sets the data source and calls
 * prepareAsync. onPrepared asks ForegroundPlayerService to go foreground, and the receiver's
 * "com.ixviro.action.init" case then starts playback. While playing, a one-second Handler tick
 * moves the seek bar and labels, reveals the rating row and, past a listening threshold, reports
 * the item as seen. mediaPlayer is null between stopPlayer() and the next load, and currentAudio,
 * listNewsNew and feedBack are shared by the click, tick and API paths.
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
import android.view.LayoutInflater;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.ixviro.R;
import com.ixviro.activities.MainActivity;
import com.ixviro.analytics.AppTrackEvents;
import com.ixviro.analytics.BranchTrackEvents;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.defaultPojo.DefaultPojo;
import com.ixviro.requestAPI.NewNewResponse;
import com.ixviro.responseAPI.ResponseLogin;
import com.ixviro.retrofitCommon.ApiGlobalAccess;
import com.ixviro.retrofitCommon.ApiResponse;
import com.ixviro.retrofitCommon.ApiServiceInterface;
import com.ixviro.serviceUtils.ForegroundPlayerService;
import com.ixviro.speciallogin.SpecialUserUtils;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * One instance is the listener for its views, the seek bar, the media player and the API and
 * dialog callbacks. Clicks are told apart by view id, and API and dialog results by the string tag
 * in `from`.
 */
public class CustomNewsPlayer implements View.OnClickListener, View.OnTouchListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, CallBackResponse, ApiResponse {

    /**
     * Must be an AppCompatActivity, because initializeDialog and initializeLinkDialog cast it. The
     * showPlayerScreen variants also cast it to MainActivity.
     */
    private final Context mContext;
    /**
     * The mini player row. stopPlayer hides it, and response() shows it once an item has been
     * loaded.
     */
    private final View miniPlayer;
    private ImageView ivMPlayPause, ivPlayPause, ivLogo, logo, ivBookmark, ivNext, ivPrevious, like, dislike, ivMiniPlayer;
    private ProgressBar pbMPLoading, pbMPlayer, pbLoading;
    private TextView tvStartTime, tvEndTime, tvTitle, tvDescription, tvMPTitle, tvAuthorName, tvProvider, tvSpeed,
            timeDate;
    private BottomSheetDialog dialogPlayer;
    private RelativeLayout link, like_lay;
    private AppCompatSeekBar seekBarProgress;
    /**
     * The duration read in startPlayer, used to convert between seek-bar percent and milliseconds.
     * processedRunning counts ticks since the last onPrepared.
     */
    private int mediaFileLengthInMilliseconds, processedRunning = 0;
    /**
     * Built without a Looper, so it binds to the constructing thread's looper. The constructor
     * must run on a thread that has one, in practice the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * The pending tick, kept so handler.removeCallbacks can cancel exactly this one.
     */
    private Runnable runnable;
    private MediaPlayer mediaPlayer;
    private final InternetServices internetServices;
    private final Intent serviceIntent;
    private final CommonFunctions commonFunctions;
    private final CommonDialogs commonDialogs;
    /**
     * The item that is loaded or playing. setDataOnPlayer, the tick, the API calls and the share
     * and link actions all read it, and it is replaced only in response().
     */
    public NewNewResponse.Data.ItemsItem currentAudio;
    /**
     * The label of the chosen speed, such as "1x" or "1.5x". It is passed to the speed dialog as
     * the current choice.
     */
    private String currentPlayBackSpeed;
    public BroadcastReceiver mReceiver;
    /**
     * buffering is true while prepareAsync is pending, which stops onBufferingUpdate from toggling
     * the spinners. lastStatePlaying records that a phone call paused playback, so that the idle
     * state resumes it. nextButton and previousButton mirror the enabled state of the arrows and
     * are sent to the service in onPrepared.
     */
    boolean buffering, lastStatePlaying = false, nextButton, previousButton;
    /**
     * The list that next and previous move through. initiatePlay replaces it on each play request.
     */
    private List<NewNewResponse.Data.ItemsItem> listNewsNew;
    /**
     * "L" after like, "D" after dislike, or null. setDataOnPlayer resets it for every new item,
     * and it is sent with every visit or rating call.
     */
    private String feedBack = null;
    /**
     * The number of ticks the item must play before it counts as seen. It is the millisecond value
     * from getDurationPercent(duration, 20), truncated to whole seconds, so 61500 ms becomes 61.
     */
    private long requiredSecForAPI;

    /**
     * The speed applied each time startPlayer starts playback. setPlaybackSpeed updates it, on API
     * 23 and later only.
     */
    float playBackValue = 1.0f;

    /**
     * Guards against registering the call-state listener twice, and is cleared on unregister.
     */
    private boolean callStateListenerRegistered = false;
    // Listener registered below API 31, kept so that the same one can be removed again
    private PhoneStateListener phoneStateListener;

    /**
     * Order matters here. The dialog and mini player views must exist before the receiver is
     * registered, because the receiver and the listeners touch them. The media player is created
     * before any item arrives.
     */
    public CustomNewsPlayer(Context mContext, View miniPlayer) {
        this.mContext = mContext;
        this.miniPlayer = miniPlayer;

        initializeDialog();
        initializeMiniPlayer();
        initializeMediaPlayer();
        this.commonFunctions = new CommonFunctions(mContext);
        this.commonDialogs = new CommonDialogs(mContext);
        this.internetServices = new InternetServices(mContext);
        this.serviceIntent = new Intent(mContext, ForegroundPlayerService.class);
        broadcastMethod();
    }


    /**
     * Listens for "broadcastAction" intents, which carry either a bookmark change for an item or a
     * player command from the notification side.
     */
    private void broadcastMethod() {

        IntentFilter intentFilter = new IntentFilter("broadcastAction");
        mReceiver = new BroadcastReceiver() {


            @Override
            public void onReceive(Context context, Intent intent) {
                String parameter = intent.getStringExtra("parameter");
                String bundleData = intent.getStringExtra("bundleData");
                String action = intent.getStringExtra("com.ixviro.action.main");
                // A bookmark change is applied only while the full sheet is hidden, and only when
                // it is for the loaded item. parseInt throws on a non-numeric id. parseBoolean
                // yields false for anything but "true", in any case.
                if (parameter != null && bundleData != null && "actionBookmark".equals(intent.getStringExtra("actionType"))) {
                    if (!dialogPlayer.isShowing()) {
                        int id = Integer.parseInt(parameter);
                        if (currentAudio != null && currentAudio.getId() == id) {
                            currentAudio.setBookmark(Boolean.parseBoolean(bundleData));
                            ivBookmark.setImageResource(currentAudio.isBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);
                        }
                    }
                }

                // The "com.ixviro.action.main" extra chooses a player command. Unknown values are
                // ignored.
                if (action != null) {
                    switch (action) {

                        case "com.ixviro.action.stop":
                            stopPlayer();
                            break;

                        case "com.ixviro.action.prev":
                            // Previous and next reuse the buttons' click handling, so the same
                            // list checks apply as for a tap.
                            if (mediaPlayer != null) ivPrevious.performClick();
                            break;

                        case "com.ixviro.action.next":
                            if (mediaPlayer != null) ivNext.performClick();
                            break;

                        case "com.ixviro.action.init":
                            // Preparation is over, so the spinners go and the play buttons come
                            // back. startPlayer is a toggle, so it starts a paused player here and
                            // would pause one that is already running.
                            buffering = false;
                            streaming(false);
                            stateCallListener(true);
                            startPlayer();
                            break;

                        case "com.ixviro.action.button.play.pause":
                            // Toggles between play and pause, exactly like the on-screen buttons.
                            startPlayer();
                            break;
                    }
                }
            }
        };

        CommonFunctions.registerNotExportedReceiver(mContext, mReceiver, intentFilter);
    }

    private void initializeMiniPlayer() {
        // Looks up the mini player's own controls. Its play/pause button shares the ivPlayPause
        // branch in onClick.
        this.ivMPlayPause = miniPlayer.findViewById(R.id.ivMPlayPause);
        this.pbMPlayer = miniPlayer.findViewById(R.id.pbMPlayer);
        this.pbMPLoading = miniPlayer.findViewById(R.id.pbLoading);
        this.tvMPTitle = miniPlayer.findViewById(R.id.tvMPTitle);
        this.ivMiniPlayer = miniPlayer.findViewById(R.id.ivMiniPlayer);

        this.ivMPlayPause.setOnClickListener(this);
        this.tvMPTitle.setSelected(true);
    }

    /**
     * Creates a fresh player with this class as all four of its listeners. It runs at construction
     * and again in response() after stopPlayer has released the previous player and set it to
     * null.
     */
    private void initializeMediaPlayer() {
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        currentPlayBackSpeed = "1x";
        this.mediaPlayer.setOnBufferingUpdateListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnErrorListener(this);
    }

    private void primarySeekBarProgressUpdater() {
        // Position as a whole percent of the duration, such as 45000 of 180000 ms giving 25. Float
        // division by a zero duration does not throw: 0/0 is NaN, which casts to 0.
        int progress = (int) (((float) this.mediaPlayer.getCurrentPosition() / this.mediaFileLengthInMilliseconds) * 100);
        this.seekBarProgress.setProgress(progress);
        this.pbMPlayer.setProgress(progress);
        // Queues the next tick, so tick, update and startRunnable form a loop that ends once the
        // player is no longer playing.
        startRunnable();
    }

    private void initializeDialog() {
        AppCompatActivity activity = (AppCompatActivity) mContext;
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent, because BottomSheetDialog supplies the container in
        // setContentView.
        @SuppressLint("InflateParams") final View sheetView = inflater.inflate(R.layout.res_media_player, null);
        this.dialogPlayer = new BottomSheetDialog(mContext);

        if (dialogPlayer.getWindow() != null) {
            // A transparent window lets the shape drawn by the layout show at the sheet's edges.
            dialogPlayer.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialogPlayer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPlayer.setContentView(sheetView);
        dialogPlayer.setCancelable(true);

        // The seek bar holds progress in percent. Its touch, click and change listeners all lead
        // to changeOnTouchAndClick, which seeks only while playing.
        this.seekBarProgress = dialogPlayer.findViewById(R.id.seekBar);

        if (seekBarProgress != null) {
            this.seekBarProgress.setMax(100); // progress is kept in percent
            this.seekBarProgress.setOnTouchListener(this);
            this.seekBarProgress.setOnClickListener(this);
            this.seekBarProgress.setOnSeekBarChangeListener(this);
        }

        this.ivPlayPause = dialogPlayer.findViewById(R.id.ivPlayPause);
        this.ivLogo = dialogPlayer.findViewById(R.id.ivLogo);
        this.logo = dialogPlayer.findViewById(R.id.logo);
        this.ivBookmark = dialogPlayer.findViewById(R.id.ivBookmark);
        this.ivPrevious = dialogPlayer.findViewById(R.id.ivPrevious);
        this.ivNext = dialogPlayer.findViewById(R.id.ivNext);
        this.tvStartTime = dialogPlayer.findViewById(R.id.tvStartTime);
        this.tvEndTime = dialogPlayer.findViewById(R.id.tvEndTime);
        this.tvSpeed = dialogPlayer.findViewById(R.id.tvSpeed);
        this.tvTitle = dialogPlayer.findViewById(R.id.tvTitle);
        this.tvDescription = dialogPlayer.findViewById(R.id.tvDescription);
        this.tvAuthorName = dialogPlayer.findViewById(R.id.tvAuthorName);
        this.tvProvider = dialogPlayer.findViewById(R.id.tvProvider);
        this.timeDate = dialogPlayer.findViewById(R.id.timeDate);
        this.like_lay = dialogPlayer.findViewById(R.id.like_lay);
        this.link = dialogPlayer.findViewById(R.id.link);
        this.pbLoading = dialogPlayer.findViewById(R.id.pbLoading);
        this.like = dialogPlayer.findViewById(R.id.like);
        this.dislike = dialogPlayer.findViewById(R.id.dislike);


        // Every control in the sheet dispatches through onClick by view id.
        dialogPlayer.findViewById(R.id.ivBack).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.tvClose).setOnClickListener(this);
        this.ivPlayPause.setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivForward).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivBackword).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.tvSpeed).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivBookmark).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.share).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.link).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.like_lay).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivPrevious).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivNext).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.link_add).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.like).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.dislike).setOnClickListener(this);

        // A click on the mini player root goes to onClick, where it is matched by that view's id.
        this.miniPlayer.setOnClickListener(this);

        // Note: Used for PlaySpeed
        this.tvSpeed.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? View.GONE : View.VISIBLE);
    }

    @SuppressLint("DefaultLocale")
    private void setDataOnPlayer() {
        // A new item starts unrated.
        feedBack = null;
        // The tint from the previous item's rating is cleared, matching the reset of feedBack.
        like.clearColorFilter();
        dislike.clearColorFilter();
        fireBaseEventCall(currentAudio.getMedia().getAudio(), currentAudio.getTitle());
        tvTitle.setText(currentAudio.getTitle());
        tvMPTitle.setText(currentAudio.getTitle());
        tvDescription.setText(currentAudio.getDescription());
        tvAuthorName.setText(currentAudio.getAuthor());
        tvProvider.setText(currentAudio.getProvider().getName());

        ivBookmark.setImageResource(currentAudio.isBookmark() ? R.drawable.bookmark_sel
                : R.drawable.bookmark);

        String image = currentAudio.getNewsThumb();
        String imgLogo = currentAudio.getProvider().getThumb();

        // The thumbnail goes to both the sheet and the mini player. A null or empty URL shows the
        // nopreview drawable in both.
        if (image != null && !image.isEmpty()) {
            Glide.with(mContext).load(image)
                    .centerCrop()
                    .into(ivLogo);
            Glide.with(mContext).load(image)
                    .centerCrop()
                    .into(ivMiniPlayer);
        } else {
            ivLogo.setImageResource(R.drawable.nopreview);
            ivMiniPlayer.setImageResource(R.drawable.nopreview);
        }

        if (imgLogo != null && !imgLogo.isEmpty()) {
            Glide.with(mContext).load(imgLogo)
                    .into(logo);
        } else {
            logo.setImageResource(R.drawable.nopreview);
        }

        // The creation date is shown exactly as the item provides it.
        timeDate.setText(currentAudio.getCreatedAt());
    }


    private void fireBaseEventCall(String audio, String title) {
        //---------------------FIREBASE------------------------------
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        String userInfo = CustomSharedPreference.getInstance(mContext).getCredentialsDetail();
        if (userInfo != null) {
            ResponseLogin userInfoModel = new Gson().fromJson(userInfo, ResponseLogin.class);
            // Create a new ExecutorService with a fixed thread pool size of 1
            ExecutorService executor = Executors.newSingleThreadExecutor();

            // Use the executor to execute your event tracking logic with the arguments
            executor.submit(() -> AppTrackEvents.listenStartEvent(mContext, userInfoModel.getId().toString(),
                    userInfoModel.getEmail(),
                    audio,
                    title,
                    mFirebaseAnalytics.getFirebaseInstanceId(), mFirebaseAnalytics));

            // The Branch event runs on its own single-thread executor
            Executors.newSingleThreadExecutor().submit(() -> BranchTrackEvents.listenStartEventBranch(mContext, userInfoModel.getId().toString(),
                    userInfoModel.getEmail(),
                    audio,
                    title,
                    mFirebaseAnalytics.getFirebaseInstanceId()));
        }

    }

    /**
     * Reopens the sheet without changing the item or the player state.
     */
    public void showPlayerScreen() {
        dialogPlayer.show();
    }

    public void showPlayerScreen(NewNewResponse.Data.ItemsItem itemsItem, List<NewNewResponse.Data.ItemsItem> itemsItemList) {
        // Gates playback. A user of the special user type with stored credentials has the plan
        // checked asynchronously: a valid end date plays the item, otherwise
        // MainActivity.loadAllSKU() must return true. A failed task plays nothing. Every other
        // user needs loadAllSKU() alone to return true. Play continues through initiatePlay.
        if (CommonFunctions.isInValidAppearance()) return;

        String credentialsDetail = CustomSharedPreference.getInstance(mContext).getCredentialsDetail();
        if (credentialsDetail != null && CustomSharedPreference.getInstance(mContext).getUserType().equals("telekom")) {
            ResponseLogin responseLogin = new Gson().fromJson(credentialsDetail, ResponseLogin.class);
            SpecialUserUtils.INSTANCE.isPlanActiveForSpecialUser(responseLogin.getEmail(), task -> {
                if (task.isSuccessful()) {
                    String membershipEndDate = task.getResult().getString("membershipEndDate");

                    if (SpecialUserUtils.INSTANCE.isSubscriptionDateValid(membershipEndDate)) {
                        initiatePlay(itemsItem, itemsItemList);
                    } else {
                        if(((MainActivity) mContext).loadAllSKU()){
                            initiatePlay(itemsItem, itemsItemList);
                        }
                    }
                }
            });
        } else {
            if(((MainActivity) mContext).loadAllSKU()){
                initiatePlay(itemsItem, itemsItemList);
            }
        }
    }

    /**
     * The same gate as showPlayerScreen, but it first shows or hides the external-link row for the
     * new item. showPlayerScreen leaves that row as it was.
     */
    public void showPlayerScreenNew(NewNewResponse.Data.ItemsItem itemsItem, List<NewNewResponse.Data.ItemsItem> itemsItemList) {
        if (CommonFunctions.isInValidAppearance()) return;
        if (itemsItem != null) {
            // An empty link, and the literal text "null", both count as no link.
            if (itemsItem.getExternalLink() != null && !itemsItem.getExternalLink().isEmpty() && !itemsItem.getExternalLink().equals("null")) {
                link.setVisibility(View.VISIBLE);
            } else {
                link.setVisibility(View.GONE);
            }
        }


        String credentialsDetail = CustomSharedPreference.getInstance(mContext).getCredentialsDetail();
        if (credentialsDetail != null && CustomSharedPreference.getInstance(mContext).getUserType().equals("telekom")) {
            ResponseLogin responseLogin = new Gson().fromJson(credentialsDetail, ResponseLogin.class);
            SpecialUserUtils.INSTANCE.isPlanActiveForSpecialUser(responseLogin.getEmail(), task -> {
                if (task.isSuccessful()) {
                    String membershipEndDate = task.getResult().getString("membershipEndDate");

                    if (SpecialUserUtils.INSTANCE.isSubscriptionDateValid(membershipEndDate)) {
                        initiatePlay(itemsItem, itemsItemList);
                    } else {
                        if(((MainActivity) mContext).loadAllSKU()){
                            initiatePlay(itemsItem, itemsItemList);
                        }
                    }
                }
            });
        } else {
            if(((MainActivity) mContext).loadAllSKU()){
                initiatePlay(itemsItem, itemsItemList);
            }
        }

    }


    private void initiatePlay(NewNewResponse.Data.ItemsItem itemsItem, List<NewNewResponse.Data.ItemsItem> itemsItemList) {
        // A null item does nothing. The list is stored for next and previous, the arrow states are
        // set, and the item travels as the payload of the online check. The actual loading happens
        // in response().
        if (itemsItem == null) return;

        this.listNewsNew = itemsItemList;
        boolean nextBtnEnabled = true, previousBtnEnabled = true;

        // Lists of zero or one item disable both arrows, because there is nowhere to move.
        if (listNewsNew == null || listNewsNew.isEmpty() || listNewsNew.size() == 1) {
            nextBtnEnabled = previousBtnEnabled = false;
        }

        buttonEnableStatus(previousBtnEnabled, nextBtnEnabled, itemsItem);
        internetServices.isOnline(this, "actionInternetCheck", itemsItem);


    }

    /**
     * Narrows the arrows by position. In a list of 5, index 0 turns previous off, index 4 turns
     * next off, and indexes 1 to 3 keep both on. An item not in the list counts as index 0. The
     * result is mirrored into nextButton and previousButton for the service, and enabled arrows
     * are tinted blueWhite.
     */
    private void buttonEnableStatus(boolean previousB, boolean nextB,
                                    NewNewResponse.Data.ItemsItem itemsItem) {

        if (previousB && nextB) {
            int position = indexInList(itemsItem);
            if (position == 0) {
                previousB = false;
            } else if (position == listNewsNew.size() - 1) {
                nextB = false;
            }
        }

        ivNext.setEnabled(nextB);
        ivPrevious.setEnabled(previousB);
        nextButton = nextB;
        previousButton = previousB;
        ivNext.setColorFilter(ContextCompat.getColor(mContext, nextB
                        ? R.color.blueWhite : R.color.colorAccentTransparent),
                PorterDuff.Mode.SRC_IN);
        ivPrevious.setColorFilter(ContextCompat.getColor(mContext, !previousB
                        ? R.color.colorAccentTransparent : R.color.blueWhite),
                PorterDuff.Mode.SRC_IN);
    }

    @SuppressLint({"UseCompatLoadingForDrawables", "NonConstantResourceId"})
    @Override
    public void onClick(View view) {
        // Each branch is keyed by the clicked view's id.
        int viewId = view.getId();
        switch (viewId) {
            case R.id.ivBack:
                dialogPlayer.dismiss();
                break;

            case R.id.flMiniPlayer:
                // Runs the full request again with the current item, so the access check repeats.
                // With no item loaded, initiatePlay stops at its null check.
                showPlayerScreen(currentAudio, this.listNewsNew);
                break;

            case R.id.share:
                onShareClick((AppCompatActivity) mContext, currentAudio);
                break;

            case R.id.link_add:
                initializeLinkDialog();
                break;

            case R.id.like:
                // Rating needs a logged-in user. feedBack is set and tinted at once, and the
                // online check's "likeDislikeNewsAPI" payload sends it with the same visit call
                // that response() uses for a listen.
                if (GlobalClass.getInstance().getLoginCredentials() == null) {
                    commonFunctions.customSweetAlertListener(mContext.getString(R.string.logged_in),
                            mContext.getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                } else {
                    feedBack = "L";

                    like.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimarySecond),
                            PorterDuff.Mode.SRC_IN);
                    internetServices.isOnline(this, "actionInternetCheck", "likeDislikeNewsAPI");
                }
                break;

            case R.id.dislike:
                if (GlobalClass.getInstance().getLoginCredentials() == null) {
                    commonFunctions.customSweetAlertListener(mContext.getString(R.string.logged_in),
                            mContext.getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                } else {
                    feedBack = "D";

                    dislike.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimarySecond),
                            PorterDuff.Mode.SRC_IN);
                    internetServices.isOnline(this, "actionInternetCheck", "likeDislikeNewsAPI");
                }
                break;

            case R.id.seekBar:
                // The bar's click seeks to its current percent, and only while playing.
                changeOnTouchAndClick(this.seekBarProgress.getProgress());
                break;

            case R.id.tvClose:
                stopPlayer();
                break;

            case R.id.ivBackword:
                if (mediaPlayer != null) {
                    // The backward seek target is the current position minus 10 s, clamped at 0.
                    int seekBackward = Math.max(mediaPlayer.getCurrentPosition() - 10000, 0);
                    // At 25000 ms the target is 15000, which is 25 on a 60000 ms item. Below 10000
                    // ms the target is 0.
                    int progress = (int) (((float) seekBackward / mediaFileLengthInMilliseconds) * 100);
                    this.seekBarProgress.setProgress(progress);
                    mediaPlayer.seekTo(seekBackward);
                }
                break;

            case R.id.ivForward:
                if (mediaPlayer != null) {
                    // Clamped to the duration, so at 55000 ms of a 60000 ms item the target is
                    // 60000 and the progress 100.
                    int seekForward = Math.min(mediaPlayer.getCurrentPosition() + 10000, mediaPlayer.getDuration());
                    int progress = (int) (((float) seekForward / mediaFileLengthInMilliseconds) * 100);
                    // The rating row appears only for items with no feedback yet, and only after
                    // 30 s, read back from the "mm:ss" start-time label. "00:31" or "01:00"
                    // qualifies. The label is empty after a stop until the first tick.
                    if (Objects.equals(currentAudio.getFeedback(), null) || Objects.equals(currentAudio.getFeedback(), "null") || Objects.equals(currentAudio.getFeedback(), "")) {
                        if (this.tvStartTime.getText().toString().split(":").length == 2 && (Integer.parseInt(this.tvStartTime.getText().toString().split(":")[1]) > 30 || Integer.parseInt(this.tvStartTime.getText().toString().split(":")[0]) > 0)) {
                            like_lay.setVisibility(View.VISIBLE);
                        }
                    }
                    this.seekBarProgress.setProgress(progress);
                    mediaPlayer.seekTo(seekForward);
                }
                break;

            case R.id.tvSpeed:
                // The chosen label comes back through response() under "actionPlaybackSpeed", for
                // example "1.5x".
                commonDialogs.dialogSelectSpeed(this, this.currentPlayBackSpeed);
                break;

            case R.id.ivPlayPause:
            case R.id.ivMPlayPause:
                // Both play/pause buttons share the toggle in startPlayer.
                startPlayer();
                break;

            case R.id.ivBookmark:
                if (GlobalClass.getInstance().getLoginCredentials() == null) {
                    commonFunctions.customSweetAlertListener(mContext.getString(R.string.logged_in),
                            mContext.getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                } else {
                    // The wait message names the change about to happen. onResponse or onError
                    // hides it.
                    commonFunctions.ShowProgressDialog(mContext.getString(currentAudio.isBookmark() ?
                            R.string.removing_bookmark : R.string.adding_bookmark));
                    internetServices.isOnline(this, "actionInternetCheck", "bookmarkedAPI");
                }
                break;

            case R.id.ivNext:
                // indexInList returns 0 for an item that is not in the list, so "next" then moves
                // to index 1. Nothing happens on the last item or in single-item lists.
                int pNext = indexInList(currentAudio);
                if (listNewsNew == null) return;
                if ((pNext + 1) == listNewsNew.size()) return;
                if (listNewsNew.size() == 1) return;
                // Goes through showPlayerScreenNew, so the link row is refreshed for the next
                // item. Returning early instead of breaking has the same effect, since nothing
                // follows the switch.
                showPlayerScreenNew(listNewsNew.get(pNext + 1), listNewsNew);
                break;

            case R.id.ivPrevious:
                int pPrevious = indexInList(currentAudio);
                // At index 0, and whenever indexInList falls back to 0, "previous" does nothing.
                if (pPrevious == 0) return;
                // From index 3 this plays index 2, through showPlayerScreen, which leaves the link
                // row unchanged.
                showPlayerScreen(listNewsNew
                        .get(pPrevious - 1), listNewsNew);
                break;
        }
    }

    // Position of the item in the current list, 0 if not found
    private int indexInList(NewNewResponse.Data.ItemsItem itemsItem) {
        // Lists of fewer than two items give 0 without comparing. Items match by id, and with
        // duplicate ids the first one wins.
        if (listNewsNew == null) return 0;
        if (listNewsNew.isEmpty()) return 0;
        if (listNewsNew.size() == 1) return 0;
        int position = 0;
        for (int i = 0; i < listNewsNew.size(); i++) {
            if (listNewsNew.get(i).getId() == itemsItem.getId()) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Releases the player and sets it to null, so every later entry point must expect null until
     * response() builds a new one. The UI reset runs only if a player existed. Hiding, dismissing,
     * unsubscribing from calls and stopping the service run on every call.
     */
    public void stopPlayer() {
        if (this.mediaPlayer != null) {
            // The tick is removed before release, so a pending runnable cannot touch a released
            // player. The runnable also checks for null.
            this.handler.removeCallbacks(runnable);
            this.mediaPlayer.release();
            this.mediaPlayer = null;

            this.seekBarProgress.setProgress(0);
            this.tvStartTime.setText("");
            this.tvEndTime.setText("");
            this.ivMPlayPause.setImageResource(R.drawable.ic_play_simple);
            this.ivPlayPause.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        }

        this.miniPlayer.setVisibility(View.GONE);
        this.dialogPlayer.dismiss();
        stateCallListener(false);
        stopService();
    }

    /**
     * TelephonyCallback exists only from API 31, so the field is null below that and the
     * PhoneStateListener path is used instead. Ringing or off-hook pauses a playing item through
     * the startPlayer toggle and records it. Idle resumes only what the call paused.
     */
    private final CallStateListener callStateListener = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? null : new CallStateListener() {
        @Override
        @SuppressWarnings("deprecation")
        public void onCallStateChanged(int state) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (lastStatePlaying) startPlayer();
                    lastStatePlaying = false;
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (mediaPlayer.isPlaying()) {
                        lastStatePlaying = true;
                        startPlayer();
                    }
                    break;
            }
        }
    };

    /**
     * registerTelephonyCallback needs a TelephonyCallback that implements the listener interface,
     * and this abstract type joins the two for the anonymous instance.
     */
    private abstract static class CallStateListener extends TelephonyCallback implements
            TelephonyCallback.CallStateListener {
    }

    /**
     * Passing true subscribes to call-state changes and false unsubscribes. On API 31+ subscribing
     * needs READ_PHONE_STATE to be granted. Below 31, the PhoneStateListener registered is kept
     * so that the same one is removed.
     */
    @SuppressWarnings({"deprecation"})
    private void stateCallListener(boolean register) {
        if (register) {
            // Registered once, and only by the player that holds a media player: the service's
            // "init" reaches every player, and reaches this one again for each new item.
            if (callStateListenerRegistered || mediaPlayer == null) return;
            // A fresh listener each time registration passes the guard. Only the path below API 31
            // uses it.
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            if (lastStatePlaying) startPlayer();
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
                    super.onCallStateChanged(state, incomingNumber);
                }
            };

            TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // Without READ_PHONE_STATE nothing is registered and the flag stays false, so
                    // the next "init" tries again.
                    telephonyManager.registerTelephonyCallback(mContext.getMainExecutor(), callStateListener);
                    callStateListenerRegistered = true;
                }
            } else {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                callStateListenerRegistered = true;
            }
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // On API 31 and later the callback is removed only if it was registered. Below that,
            // the kept listener is detached with LISTEN_NONE and dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (callStateListenerRegistered) {
                    telephonyManager.unregisterTelephonyCallback(callStateListener);
                }
            } else if (phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                phoneStateListener = null;
            }
            callStateListenerRegistered = false;
        }
    }

    /**
     * Toggles between play and pause, and does nothing after stopPlayer. Each call rereads the
     * duration, recomputes the seen threshold, refreshes the remaining time and reports the new
     * state to the service.
     */
    private void startPlayer() {
        if (this.mediaPlayer == null) return;

        this.mediaFileLengthInMilliseconds = this.mediaPlayer.getDuration();
        requiredSecForAPI = TimeUnit.MILLISECONDS.toSeconds(commonFunctions.getDurationPercent(mediaFileLengthInMilliseconds, 20));
        startRunnable();
        this.tvEndTime.setText(mContext.getString(R.string.remaining_time,
                timeInSec(this.mediaFileLengthInMilliseconds)));

        if (!this.mediaPlayer.isPlaying()) {
            // On resume the player seeks to the seek bar's percent. For 180000 ms at progress 40
            // that is 1800 * 40 = 72000 ms. The division drops the remainder first, so 180050 ms
            // also gives 1800 per percent. At 99 or 100 there is no seek.
            if (this.seekBarProgress.getProgress() < 99) {
                int playPositionInMilliseconds = (this.mediaFileLengthInMilliseconds / 100) *
                        this.seekBarProgress.getProgress();
                this.mediaPlayer.seekTo(playPositionInMilliseconds);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                this.mediaPlayer.setPlaybackParams(this.mediaPlayer.getPlaybackParams().setSpeed(playBackValue));
            this.mediaPlayer.start();
            this.ivPlayPause.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
            ivMPlayPause.setImageResource(R.drawable.ic_pause_simple);
        } else {
            this.mediaPlayer.pause();
            ivPlayPause.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
            ivMPlayPause.setImageResource(R.drawable.ic_play_simple);
        }

        // The service gets the new playing state as a boolean under both "intent" and "playType".
        // onPrepared sends "playType" as a string instead.
        Intent intent = new Intent(mContext, ForegroundPlayerService.class);
        intent.setAction("com.ixviro.action.button.play.pause");
        intent.putExtra("intent", this.mediaPlayer.isPlaying());
        intent.putExtra("playType", this.mediaPlayer.isPlaying());
        mContext.startService(intent);

        // startRunnable already ran above, and this call removes that pending tick and posts a
        // fresh one.
        primarySeekBarProgressUpdater();
    }

    private void startRunnable() {
        // A tick still pending (a pause and play within the second) is dropped, so one chain runs.
        handler.removeCallbacks(runnable);
        // A tick is posted only while playing, so pausing ends the loop after the current tick.
        if (this.mediaPlayer.isPlaying()) {
            runnable = () -> {
                if (mediaPlayer == null) return;
                primarySeekBarProgressUpdater();
                // The label is written first, because the rating check below reads it back.
                tvStartTime.setText(timeInSec(mediaPlayer.getCurrentPosition()));
                if (Objects.equals(currentAudio.getFeedback(), null) || Objects.equals(currentAudio.getFeedback(), "null") || Objects.equals(currentAudio.getFeedback(), "")) {
                    if (Integer.parseInt(tvStartTime.getText().toString().split(":")[1]) > 30 || Integer.parseInt(tvStartTime.getText().toString().split(":")[0]) > 0) {
                        like_lay.setVisibility(View.VISIBLE);
                    }
                }
                tvEndTime.setText(mContext.getString(R.string.remaining_time,
                        timeInSec(mediaFileLengthInMilliseconds - mediaPlayer.getCurrentPosition())));
                // Counts ticks, roughly seconds of playback since onPrepared, not the playback
                // position, so seeking does not advance it. With requiredSecForAPI at 36, the
                // report goes out on the 37th tick.
                processedRunning++;

                Log.println(Log.DEBUG, "Media Player:", "Processing run: " + processedRunning);
                Log.println(Log.DEBUG, "Media Player:", "Required run: " + requiredSecForAPI);
                // A report is sent only for a logged-in user and an item not yet marked "Yes".
                if (processedRunning > requiredSecForAPI &&
                        GlobalClass.getInstance().getLoginCredentials() != null &&
                        !currentAudio.getNews_seen().equals("Yes")) {

                    Log.d("ReadyForSeen", String.valueOf(processedRunning));
                    Log.println(Log.DEBUG, "Media Player:", "ReadyForSeen: " + processedRunning);
                    // response() turns this payload into the visit call, sent with the current
                    // feedBack, which is null unless the item was rated.
                    internetServices.isOnline(this, "actionInternetCheck", "visitingNewsAPI");

                    // The item is marked at once so that later ticks do not send again. A failed
                    // check or call resets it to "No", and the next tick then retries.
                    currentAudio.setNews_seen("Yes");
                }
            };
            handler.postDelayed(runnable, 1000);
        }
    }

    @SuppressLint("DefaultLocale")
    private String timeInSec(int milliseconds) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch listener runs before the bar handles the event, so the progress read here is the
        // value from before this touch. onStopTrackingTouch seeks to the final value.
        if (v.getId() == R.id.seekBar) {
            changeOnTouchAndClick(this.seekBarProgress.getProgress());
        }
        // Returning false lets the SeekBar still move and report tracking.
        return false;
    }

    private void changeOnTouchAndClick(int progress) {
        // Seeks only while playing. A paused player picks the bar's position up in startPlayer on
        // resume. For 240000 ms at 50 the target is 2400 * 50 = 120000 ms.
        if (this.mediaPlayer.isPlaying()) {
            int playPositionInMilliseconds = (this.mediaFileLengthInMilliseconds / 100) * progress;
            this.mediaPlayer.seekTo(playPositionInMilliseconds);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Shows the play icons, then moves to the next item through the button's handler. On the
        // last item, or in a list of one, nothing further happens.
        ivPlayPause.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        ivMPlayPause.setImageResource(R.drawable.ic_play_simple);
        ivNext.performClick();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Buffered percent is shown as the secondary progress. After the first preparation, the
        // spinner is shown while playback is past the buffered part, so progress 60 with 45
        // buffered shows it.
        this.seekBarProgress.setSecondaryProgress(percent);
        if (!buffering) streaming(this.seekBarProgress.getProgress() > percent);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Applies the position where the user released the bar.
        changeOnTouchAndClick(seekBar.getProgress());
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The tick counter restarts for the new item. Playback is not started here, and the
        // receiver's init case starts it.
        processedRunning = 0;
        serviceIntent.setAction("com.ixviro.action.startforeground");
        // serviceIntent is reused, so each item overwrites all of its extras.
        serviceIntent.putExtra("intent", new Gson().toJson(currentAudio));
        serviceIntent.putExtra("nextButton", nextButton);
        serviceIntent.putExtra("previousButton", previousButton);
        serviceIntent.putExtra("playType", "custom");
        mContext.startService(serviceIntent);
    }

    @Override
    public void response(boolean success, Object data, String from) {
        // The `from` tag tells which flow is answering: the online check or the speed dialog.
        switch (from) {
            case "actionInternetCheck":
                if (success) {
                    // The online check's payload is either one of the API tags below or the item
                    // itself, which falls to default.
                    switch (data.toString()) {
                        case "likeDislikeNewsAPI":
                        case "visitingNewsAPI":
                            // Visits and ratings share one call, always tagged "visitingNewsAPI"
                            // for onResponse. feedBack is stored on the item before the server
                            // answers, so a rated item stops showing the rating row.
                            new ApiServiceInterface().get(CustomNewsPlayer.this,
                                    ApiGlobalAccess.getApiInterface().
                                            getVisitingNews(currentAudio.getId(), feedBack), "visitingNewsAPI", null);
                            currentAudio.setFeedback(feedBack);
                            break;

                        case "bookmarkedAPI":
                            // The same call serves for adding and removing a bookmark, and only
                            // the id is sent.
                            new ApiServiceInterface().get(CustomNewsPlayer.this,
                                    ApiGlobalAccess.getApiInterface().
                                            getRemoveAddBookmark(String.valueOf(currentAudio.getId())), "bookmarkedAPI", null);
                            break;

                        // Any other payload is the item to play. A released player is rebuilt. A
                        // different item resets the player, because setDataSource needs an idle
                        // player. The same item on a live player keeps its source, and only
                        // the sheet is shown again.
                        default:
                            NewNewResponse.Data.ItemsItem itemsItem = (NewNewResponse.Data.ItemsItem) data;
                            if (mediaPlayer == null) {
                                // The spinner stays until the receiver's init case, or until an
                                // exception below clears buffering.
                                streaming(true);
                                initializeMediaPlayer();
                                currentAudio = itemsItem;
                                setDataOnPlayer();
                            } else if (!itemsItem.equals(currentAudio)) {
                                streaming(true);
                                // reset() returns the player to idle, which setDataSource
                                // requires. The seek bar goes to 0 so that the next start does not
                                // seek into the new item.
                                mediaPlayer.reset();
                                seekBarProgress.setProgress(0);
                                currentAudio = itemsItem;
                                // Tells the service that a new item is loading.
                                Intent intent = new Intent(mContext, ForegroundPlayerService.class);
                                intent.setAction("com.ixviro.action.loading");
                                mContext.startService(intent);
                                setDataOnPlayer();
                            }

                            try {
                                buffering = true;
                                this.mediaPlayer.setDataSource(currentAudio.getMedia().getHref());
                                this.mediaPlayer.prepareAsync();
                            } catch (IllegalStateException e) {
                                // The item that plays already holds its source: reopening it only
                                // shows the sheet again.
                                buffering = false;
                            } catch (Exception e) {
                                // The source could not be opened: the player stops and says so.
                                Toast.makeText(mContext, mContext.getString(R.string.io_error), Toast.LENGTH_SHORT).show();
                                stopPlayer();
                                break;
                            }

                            // The sheet opens fully expanded and the mini player appears. The
                            // failure branch above breaks out before this, so a failed source
                            // shows neither.
                            bottomSheetBehaviour();
                            dialogPlayer.show();
                            this.miniPlayer.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    // A failed check for the visit tag resets the seen flag so that a later tick
                    // retries. A missing connection shows a toast. Other failures pass silently.
                    if (data != null && data.toString().equals("visitingNewsAPI")) {
                        currentAudio.setNews_seen("No");
                    } else if (data != null && data.toString().equals("connectionNotAvailable"))
                        Toast.makeText(mContext, mContext.getString(R.string.please_enable_your_internet),
                                Toast.LENGTH_SHORT).show();
                }
                break;

            case "actionPlaybackSpeed":
                if (data != null) {
                    // The label is stored and shown even when no case below matches. An unknown
                    // label then leaves the speed unchanged.
                    this.currentPlayBackSpeed = data.toString();
                    this.tvSpeed.setText(this.currentPlayBackSpeed);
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
     * stopService stops the service whatever the action, and the action is not delivered to it as
     * a start command.
     */
    private void stopService() {
        Intent intent = new Intent(mContext, ForegroundPlayerService.class);
        intent.setAction("com.ixviro.action.stopforeground");
        mContext.stopService(intent);
    }

    /**
     * Opens the sheet expanded and skips the collapsed state, so dragging down hides it instead of
     * leaving it half open.
     */
    private void bottomSheetBehaviour() {
        FrameLayout bottomSheet = dialogPlayer.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
            BottomSheetBehavior.from(bottomSheet).setHideable(true);
        }
    }

    private void streaming(boolean status) {
        // While loading, spinners replace the play buttons. INVISIBLE rather than GONE keeps each
        // button's space in the layout.
        this.pbLoading.setVisibility(status ? View.VISIBLE : View.GONE);
        this.pbMPLoading.setVisibility(status ? View.VISIBLE : View.GONE);
        this.ivPlayPause.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
        ivMPlayPause.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
    }

    @SuppressLint("NewApi")
    private void setPlaybackSpeed(float speed) {
        // Below API 23 the choice has no effect. Otherwise it is stored for the next start and
        // applied now only while playing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            playBackValue = speed;
            if (this.mediaPlayer.isPlaying()) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            }
        }
    }

    @Override
    public void onResponse(Response response, String from, Object type) {
        switch (from) {
            case "visitingNewsAPI":
            case "likeDislikeNewsAPI":
                // Visit and rating replies share one handler. After a rating with a value, the
                // rating row hides 2 s later.
                responseVisitingNewsAPI(response);

                if (this.feedBack != null && !Objects.equals(this.feedBack, "")) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        like_lay.setVisibility(View.GONE);
                    }, 2000);
                }
                break;

            case "bookmarkedAPI":
                responseBookmarkingAPI(response);
                break;
        }
        // Runs for every reply, matching the progress dialog shown for bookmarking.
        commonFunctions.HideProgressDialog();
    }

    @Override
    public void onError(Throwable t, String from) {
        // Any failed API call stops playback entirely, then shows the error message, or a generic
        // one, followed by the tag.
        stopPlayer();
        commonFunctions.HideProgressDialog();
        if (t != null && t.getMessage() != null && !t.getMessage().isEmpty()) {
            Toast.makeText(mContext, t.getMessage() + " " + from, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.could_not_connect_to_server)
                    + " " + from, Toast.LENGTH_SHORT).show();
        }
    }

    private void responseBookmarkingAPI(Response response) {
        // Only a 200 with a body is parsed, and its toString is treated as JSON for DefaultPojo.
        // On success the new state, the opposite of the current flag, is broadcast, then applied
        // locally with the icon. The receiver in this class applies such broadcasts only while the
        // sheet is hidden.
        if (response.code() == 200 && response.body() != null) {
            DefaultPojo defaultPojo = new Gson().fromJson(response.body().toString(),
                    DefaultPojo.class);
            if (defaultPojo.getStatus()) {
                Toast.makeText(mContext, defaultPojo.getMessage(), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent("broadcastAction")
                        .putExtra("parameter", String.valueOf(currentAudio.getId()))
                        .putExtra("bundleData", String.valueOf(!currentAudio.isBookmark()))
                        .putExtra("callByPlayer", "dana")
                        .putExtra("actionType", "actionBookmark");
                mContext.sendBroadcast(intent);
                currentAudio.setBookmark(!currentAudio.isBookmark());
                ivBookmark.setImageResource(currentAudio.isBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);
            } else {
                Toast.makeText(mContext, defaultPojo.getError().getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            commonFunctions.commonCheckResponse(response);
        }
    }

    private void responseVisitingNewsAPI(Response response) {
        // A successful visit broadcasts the item as seen and marks it "Yes". Every other outcome,
        // including a status of false, falls through to "No", so the tick retries.
        if (response.code() == 200 && response.body() != null) {
            DefaultPojo defaultPojo = new Gson().fromJson(response.body().toString(),
                    DefaultPojo.class);
            if (defaultPojo.getStatus()) {

                Intent intent = new Intent("broadcastAction")
                        .putExtra("parameter", String.valueOf(currentAudio.getId()))
                        .putExtra("callByPlayer", "dana")
                        .putExtra("bundleData", "Yes")
                        .putExtra("actionType", "actionVisitingNews");
                mContext.sendBroadcast(intent);
                currentAudio.setNews_seen("Yes");
                return;
            }
        } else {
            commonFunctions.commonCheckResponse(response);
        }
        currentAudio.setNews_seen("No");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        commonFunctions.HideProgressDialog();
        // Each known error code shows its own toast, and only MEDIA_ERROR_UNKNOWN also stops the
        // player.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Toast.makeText(mContext, mContext.getString(R.string.media_server_error),
                        Toast.LENGTH_SHORT).show();
                break;

            case MediaPlayer.MEDIA_ERROR_IO:
                Toast.makeText(mContext, mContext.getString(R.string.io_error), Toast.LENGTH_SHORT)
                        .show();
                break;

            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Toast.makeText(mContext, mContext.getString(R.string.media_error), Toast.LENGTH_SHORT)
                        .show();
                break;

            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Toast.makeText(mContext, mContext.getString(R.string.stream_offline), Toast.LENGTH_LONG)
                        .show();
                stopPlayer();
                break;
        }
        // Returning false reports the error as not handled, which leads MediaPlayer to call
        // onCompletion.
        return false;
    }

    private void initializeLinkDialog() {
        // Shows the item's external link in a WebView sheet. The wait dialog stays up until the
        // first page finishes. Links open inside the same view, and night mode changes the
        // background and text colours.
        AppCompatActivity activity = (AppCompatActivity) mContext;
        LayoutInflater inflater = activity.getLayoutInflater();
        @SuppressLint("InflateParams") final View sheetView = inflater.inflate(R.layout.link_dialog, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(mContext);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(sheetView);

        dialog.setCancelable(true);

        ImageView toolbarBack = dialog.findViewById(R.id.ivBack);

        if (toolbarBack != null) {
            toolbarBack.setVisibility(View.VISIBLE);
        }

        commonFunctions.ShowProgressDialog(mContext.getString(R.string.toast_please_wait));
        WebView webView = dialog.findViewById(R.id.webView);

        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setBackgroundColor(Color.parseColor(CustomSharedPreference.getInstance(mContext).
                    isNightModeEnabled() ? "#212121" : "#EDEDED"));
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view,
                                                        String url) {
                    // Loads every followed link in this view, and returning true stops another app
                    // from taking it.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    commonFunctions.HideProgressDialog();
                    if (CustomSharedPreference.getInstance(mContext).isNightModeEnabled()) {
                        // Runs after each page, setting the body text to white over the dark
                        // background.
                        view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"#FFFFFF\");");
                    }
                }
            });

            if (toolbarBack != null) toolbarBack.setOnClickListener(v -> dialog.dismiss());
            // Loads the current item's link. showPlayerScreenNew shows the link row only when that
            // link is present.
            webView.loadUrl(currentAudio.getExternalLink());

            dialog.show();
        }
    }

    public void onShareClick(Activity activity, NewNewResponse.Data.ItemsItem itemsItem) {

        // Builds a Branch share for the item. The canonical id is "content/" followed by the item
        // id, and the article fields ride along as control parameters. Nothing happens for a null
        // activity, and the share callbacks take no action.
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier("content/" + itemsItem.getId())
                .setContentImageUrl(itemsItem.getNewsThumb());
        LinkProperties lp = new LinkProperties()
                .setChannel("Display")
                .setFeature("sharing")
                .setCampaign("Article Sharing")
                .setStage("user")
                .addControlParameter("article_description", itemsItem.getDescription())
                .addControlParameter("thumb_image", itemsItem.getProvider().getThumb())
                .addControlParameter("article_url", itemsItem.getMedia().getHref())
                .addControlParameter("article_date", itemsItem.getCreatedAt())
                .addControlParameter("article_provider", itemsItem.getProvider().getName())
                .addControlParameter("article_title", itemsItem.getTitle())
                .addControlParameter("article_author", itemsItem.getAuthor())
                .addControlParameter("cover_image", itemsItem.getNewsThumb());

        String sharecard_title = mContext.getResources().getString(R.string.message_title);
        String shareCard_description = mContext.getResources().getString(R.string.message_body) + " " + itemsItem.getTitle();
        String sharecard_more = mContext.getResources().getString(R.string.show_more);
        String share_title = mContext.getResources().getString(R.string.share_title);
        ShareSheetStyle ss = new ShareSheetStyle(mContext, sharecard_title, shareCard_description)
                .setMoreOptionStyle(ContextCompat.getDrawable(mContext, android.R.drawable.ic_menu_more), sharecard_more)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.HANGOUT)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
                .setAsFullWidthStyle(true)
                .setSharingTitle(share_title);


        if (activity != null) {
            buo.showShareSheet(activity, lp, ss, new Branch.BranchLinkShareListener() {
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
                    }
            );
        }
    }
}
