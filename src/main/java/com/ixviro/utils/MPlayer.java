/*
 * Plays news audio for one screen through a bottom-sheet player and a mini-player view, which
 * share one MediaPlayer and are kept in step with a foreground service through intents. A play
 * request goes from showPlayerScreen through an access check to initiatePlay, then through an
 * internet check whose callback in response loads the item and calls prepareAsync. onPrepared
 * starts the service, and playback itself begins only when the receiver gets the "init" action.
 * startPlayer toggles between play and pause, and a one-second Handler tick chain refreshes both
 * bars and both times, reveals the rating row and reports the item as seen. Bookmark, rating and
 * seen requests also pass the internet check, and their results return in onResponse or onError.
 * stopPlayer releases the MediaPlayer and nulls it, and the next play builds a new one.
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

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.ixviro.R;
import com.ixviro.activities.MainActivity;
import com.ixviro.analytics.AppTrackEvents;
import com.ixviro.analytics.BranchTrackEvents;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.defaultPojo.DefaultPojo;
import com.ixviro.requestAPI.CategorySelectFragment;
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
 * One object is the listener for every view click, seek bar touch, MediaPlayer event, internet
 * check and API result, so each callback branches on a view id, a method name or a tag string.
 */
public class MPlayer implements View.OnClickListener, View.OnTouchListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, CallBackResponse, ApiResponse {

    private ImageView ivPlayPause;
    private ImageView ivLogo;
    private ImageView ivNext;
    private ImageView ivMiniPlayer;
    private ImageView ivPrevious;
    private ImageView ivBookmark;
    private ImageView ivMPlayPause;
    private ImageView like;
    private ImageView dislike;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvTitle;
    private TextView tvMPTitle;
    private TextView tvSpeed;
    private TextView tvAuthorName;
    private TextView tvProvider;
    private TextView tvDescription;
    private TextView timeDate;
    private ProgressBar pbLoading;
    private ProgressBar pbMLoading;
    private ProgressBar pbMPlayer;
    /**
     * Rating for the loaded item: "L" after like, "D" after dislike, null when none is given. It
     * is sent with the seen request and then copied into the item.
     */
    private String feedBack = null;
    /**
     * Number of progress ticks since the item was prepared. Each tick is scheduled one second
     * after the one before, so while playing it roughly counts seconds. onPrepared resets it to 0.
     */
    private int processedRunning = 0;
    /**
     * Read from the MediaPlayer each time startPlayer runs. The percent and seek math divides by
     * it, so it holds whatever duration the last startPlayer saw.
     */
    private int mediaFileLengthInMilliseconds;
    /**
     * Seconds that processedRunning must pass before the seen request is sent. startPlayer derives
     * it from commonFunctions.getDurationPercent with the argument 20, converted from milliseconds
     * to seconds.
     */
    private long requiredSecForAPI;
    /**
     * Null after stopPlayer. Code that runs after a stop either checks for null or goes through
     * response, which builds a new player.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Bound to the looper of the thread that builds this object, and used to run the progress
     * ticks.
     */
    private final Handler handler = new Handler();
    private AppCompatSeekBar seekBarProgress;
    private BottomSheetDialog dialogPlayer;
    private RelativeLayout like_lay;
    private RelativeLayout link;
    private ImageView logo;
    private Context mContext;
    /**
     * The pending progress tick, kept so that startRunnable and stopPlayer can remove it.
     */
    private Runnable runnable;
    /**
     * Listens for "broadcastAction" intents, which carry bookmark changes made elsewhere and the
     * player actions sent from outside this object.
     */
    public BroadcastReceiver mReceiver;
    private InternetServices internetServices;
    private CommonFunctions commonFunctions;
    private CommonDialogs commonDialogs;
    /**
     * Last enabled state of the next and previous buttons. onPrepared passes both to the
     * foreground service.
     */
    boolean nextButton;
    boolean previousButton;
    /**
     * The list the item was opened from. Previous and next move through it by index.
     */
    private List<CategorySelectFragment.Data.News> listNews;
    /**
     * The item loaded into the player. Replaced only in response's loading branch.
     */
    public CategorySelectFragment.Data.News currentAudio;
    private Intent serviceIntent;
    private View miniPlayer;
    /**
     * Label of the chosen speed, such as "1x". It is passed to the speed dialog so the dialog can
     * show the current choice.
     */
    private String currentPlayBackSpeed;
    /**
     * True from setDataSource until the "init" action arrives. While true, onBufferingUpdate
     * leaves the loading spinners as the loading step set them.
     */
    boolean buffering;
    /**
     * True while a call listener is registered, so a repeated stateCallListener(true) does
     * nothing.
     */
    private boolean callStateListenerRegistered = false;
    // Listener registered below API 31, kept so that the same one can be removed again
    private PhoneStateListener phoneStateListener;

    /**
     * Set only when a call paused playback, so the end of the call resumes playback only if the
     * call stopped it.
     */
    boolean lastStatePlaying = false;
    // Pauses playback while a call is active and resumes it once the call ends
    private final CallStateListener callStateListener = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new CallStateListener() {
        @Override
        public void onCallStateChanged(int state) {
            // startPlayer is a toggle: the call at ringing or off-hook pauses a playing player,
            // and the call at idle starts it again. Below API 31 this field is null, and the
            // PhoneStateListener built in stateCallListener does the same work.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (lastStatePlaying) {
                        startPlayer();
                    }
                    lastStatePlaying = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        lastStatePlaying = true;
                        startPlayer();
                    }
                    break;
            }
        }
    } : null;

    /**
     * Leaves the context, the views and the MediaPlayer unset. Only the constructor below sets
     * them up.
     */
    public MPlayer() {
    }

    /**
     * The views must exist before the receiver is registered, because its actions click and update
     * them. mContext is cast to AppCompatActivity when the sheet is built, and showPlayerScreen
     * casts it to MainActivity.
     */
    public MPlayer(Context mContext, View miniPlayer) {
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
     * Bookmark updates carry the item id in "parameter" and "true" or "false" in "bundleData".
     * Player actions arrive in the "com.ixviro.action.main" extra, and one intent can carry both
     * kinds.
     */
    private void broadcastMethod() {
        IntentFilter intentFilter = new IntentFilter("broadcastAction");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String id = intent.getStringExtra("parameter");
                String data = intent.getStringExtra("bundleData");
                String actionType = intent.getStringExtra("com.ixviro.action.main");
                // Applies only while the sheet is hidden and only to the loaded item. For example,
                // id "42" with data "true" marks item 42 as bookmarked if it is currentAudio.
                // While the sheet shows, its own bookmark button and responseBookmarkingAPI keep
                // the icon right.
                if (id != null && data != null && "actionBookmark".equals(intent.getStringExtra("actionType"))) {
                    if (!dialogPlayer.isShowing()) {
                        boolean value = Boolean.parseBoolean(data);
                        int newsId = Integer.parseInt(id);
                        if (currentAudio != null) {
                            if (currentAudio.getId() == newsId) {
                                currentAudio.setBookmark(value);
                                ivBookmark.setImageResource(currentAudio.getBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);
                            }
                        }
                    }
                }
                // Next and prev reuse the button clicks so that the same index checks apply.
                // "init" ends loading: it hides the spinners, registers the call listener and
                // calls the toggle, which starts the prepared player.
                if (actionType != null) {
                    switch (actionType) {
                        case "com.ixviro.action.next":
                            if (mediaPlayer != null) ivNext.performClick();
                            break;
                        case "com.ixviro.action.init":
                            buffering = false;
                            streaming(false);
                            stateCallListener(true);
                            startPlayer();
                            break;
                        case "com.ixviro.action.prev":
                            if (mediaPlayer != null) ivPrevious.performClick();
                            break;
                        case "com.ixviro.action.stop":
                            stopPlayer();
                            break;
                        case "com.ixviro.action.button.play.pause":
                            startPlayer();
                            break;
                    }
                }
            }
        };
        CommonFunctions.registerNotExportedReceiver(mContext, mReceiver, intentFilter);
    }

    private void initializeMiniPlayer() {
        ivMPlayPause = miniPlayer.findViewById(R.id.ivMPlayPause);
        pbMPlayer = miniPlayer.findViewById(R.id.pbMPlayer);
        pbMLoading = miniPlayer.findViewById(R.id.pbLoading);
        tvMPTitle = miniPlayer.findViewById(R.id.tvMPTitle);
        ivMiniPlayer = miniPlayer.findViewById(R.id.ivMiniPlayer);

        ivMPlayPause.setOnClickListener(this);
        // A TextView marquee scrolls only while the view is selected, so this lets a long title
        // scroll in the mini-player.
        tvMPTitle.setSelected(true);
    }

    /**
     * Also called after stopPlayer has nulled the player. Each new instance needs all four
     * listeners, and the speed label goes back to "1x", while playBackValue keeps its last value.
     */
    private void initializeMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        currentPlayBackSpeed = "1x";
        mediaPlayer.setOnBufferingUpdateListener(this);//Set Buffering Listener
        mediaPlayer.setOnCompletionListener(this);//Set Completion Listener
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * Converts the position into a percent of the duration for both bars. For example, 30,000 of
     * 120,000 ms gives 0.25 * 100 = 25. It then calls startRunnable, and the tick calls this
     * method again, which forms the one-second loop.
     */
    private void primarySeekBarProgressUpdater() {
        int progress = (int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100);
        seekBarProgress.setProgress(progress);
        pbMPlayer.setProgress(progress);
        startRunnable();
    }

    /**
     * Inflates the sheet layout, binds its views and sends every click here. The seek bar range of
     * 0 to 100 makes its progress a percent of the duration.
     */
    private void initializeDialog() {
        @SuppressLint("InflateParams") View dialogView = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.res_media_player, null);

        dialogPlayer = new BottomSheetDialog(mContext);
        if (dialogPlayer.getWindow() != null) {
            dialogPlayer.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialogPlayer.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogPlayer.setContentView(dialogView);
        dialogPlayer.setCancelable(true);

        seekBarProgress = dialogPlayer.findViewById(R.id.seekBar);

        if (seekBarProgress != null) {
            seekBarProgress.setMax(100);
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


        ivPlayPause.setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivBack).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.tvClose).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivForward).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivBackword).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.tvSpeed).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivBookmark).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.share).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.link_add).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivPrevious).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivNext).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.like).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.dislike).setOnClickListener(this);
        miniPlayer.setOnClickListener(this);

        // setPlaybackParams needs API 23, so the speed control is hidden below it.
        tvSpeed.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends a listen-start event to both analytics trackers only when stored credentials exist.
     * Each event is submitted to its own single-thread executor, so the calling thread does not
     * wait for it.
     */
    @SuppressLint("MissingPermission")
    private void fireBaseEventCall(String audio, String title) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        String userDetailJson = CustomSharedPreference.getInstance(mContext).getCredentialsDetail();
        if (userDetailJson != null) {
            ResponseLogin data = new Gson().fromJson(userDetailJson, ResponseLogin.class);
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(() -> {
                AppTrackEvents.listenStartEvent(mContext, data.getId().toString(), data.getEmail(), audio, title, firebaseAnalytics.getFirebaseInstanceId(), firebaseAnalytics);
            });
            Executors.newSingleThreadExecutor().submit(() -> {
                BranchTrackEvents.listenStartEventBranch(mContext, data.getId().toString(), data.getEmail(), audio, title, firebaseAnalytics.getFirebaseInstanceId());
            });
        }
    }

    /**
     * Fills the sheet and the mini-player from currentAudio. response calls it only when the
     * loaded item changes.
     */
    private void setDataOnPlayer() {
        // A new item starts unrated.
        feedBack = null;
        like.clearColorFilter();
        dislike.clearColorFilter();
        fireBaseEventCall(currentAudio.getMedia().getAudio(), currentAudio.getTitle());
        tvTitle.setText(currentAudio.getTitle());
        tvMPTitle.setText(currentAudio.getTitle());
        tvDescription.setText(currentAudio.getDescription());
        tvAuthorName.setText(currentAudio.getAuthor());
        tvProvider.setText(currentAudio.getProvider().getName());
        ivBookmark.setImageResource(currentAudio.getBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);
        String imgUrl = currentAudio.getNewsThumb();
        if (imgUrl != null && !imgUrl.isEmpty()) {
            Glide.with(mContext).load(imgUrl).centerCrop().into(ivLogo);
            Glide.with(mContext).load(imgUrl).centerCrop().into(ivMiniPlayer);
        } else {
            ivLogo.setImageResource(R.drawable.nopreview);
            ivMiniPlayer.setImageResource(R.drawable.nopreview);
        }
        // The provider thumbnail, or the placeholder, goes into both logo and the mini-player
        // image, so it is set after the item thumbnail written above.
        String providerThumbUrl = currentAudio.getProvider().getThumb();
        if (providerThumbUrl != null && !providerThumbUrl.isEmpty()) {
            Glide.with(mContext).load(providerThumbUrl).centerCrop().into(logo);
            Glide.with(mContext).load(providerThumbUrl).centerCrop().into(ivMiniPlayer);
        } else {
            logo.setImageResource(R.drawable.nopreview);
            ivMiniPlayer.setImageResource(R.drawable.nopreview);
        }
        timeDate.setText(currentAudio.getModifiedDate());
    }

    public void showPlayerScreen() {
        dialogPlayer.show();
    }

    /**
     * Entry point for playing an item. It returns early when CommonFunctions.isInValidAppearance()
     * is true. The link row shows only when the external link is non-null, non-empty and not the
     * text "null".
     */
    public void showPlayerScreen(CategorySelectFragment.Data.News audio, List<CategorySelectFragment.Data.News> news) {
        if (CommonFunctions.isInValidAppearance())
            return;
        if (audio != null) {
            if (audio.getExternalLink() != null && !audio.getExternalLink().equals("") && !audio.getExternalLink().equals("null")) {
                link.setVisibility(View.VISIBLE);
            } else {
                link.setVisibility(View.GONE);
            }
        }
        // Users of the user type checked here get a membership end date fetched asynchronously. A
        // valid date plays directly. Otherwise, and for all other users, play goes ahead only when
        // MainActivity.loadAllSKU() returns true. A failed task plays nothing.
        String userDetailJson = CustomSharedPreference.getInstance(mContext).getCredentialsDetail();
        if (userDetailJson != null && CustomSharedPreference.getInstance(mContext).getUserType().equals("telekom")) {
            ResponseLogin data = new Gson().fromJson(userDetailJson, ResponseLogin.class);
            SpecialUserUtils.INSTANCE.isPlanActiveForSpecialUser(data.getEmail(), task -> {
                if (task.isSuccessful()) {
                    String subscriptionExpiration = task.getResult().getString("membershipEndDate");
                    if (SpecialUserUtils.INSTANCE.isSubscriptionDateValid(subscriptionExpiration))
                        initiatePlay(audio, news);
                    else {
                        if (((MainActivity) mContext).loadAllSKU())
                            initiatePlay(audio, news);
                    }
                }
            });
        } else {
            if (((MainActivity) mContext).loadAllSKU())
                initiatePlay(audio, news);
        }

    }

    /**
     * Keeps the list and turns both buttons on only for a list of two or more items. The item is
     * loaded only after the internet check calls response with it as data.
     */
    private void initiatePlay(CategorySelectFragment.Data.News audio, List<CategorySelectFragment.Data.News> news) {
        if (audio == null || audio.getId() == null) {
            return;
        }

        listNews = news;
        boolean next = listNews != null && !listNews.isEmpty() && listNews.size() != 1;
        boolean previous = next;
        buttonEnableStatus(previous, next, audio);
        internetServices.isOnline(MPlayer.this, "actionInternetCheck", audio);
    }

    private void buttonEnableStatus(boolean previous, boolean next, CategorySelectFragment.Data.News audio) {
        // The first item disables previous and the last disables next. indexInList also returns 0
        // for an id not in the list, so such audio gets previous disabled.
        if (previous && next) {
            int position = indexInList(audio);
            if (position == 0) {
                previous = false;
            } else if (position == listNews.size() - 1) {
                next = false;
            }
        }
        // The flags are kept as well as applied, because onPrepared sends them to the service. The
        // tint makes a disabled button look faded.
        ivNext.setEnabled(next);
        ivPrevious.setEnabled(previous);
        nextButton = next;
        previousButton = previous;
        ivNext.setColorFilter(ContextCompat.getColor(mContext, next ? R.color.blueWhite : R.color.colorAccentTransparent), PorterDuff.Mode.SRC_IN);
        ivPrevious.setColorFilter(ContextCompat.getColor(mContext, !previous ? R.color.colorAccentTransparent : R.color.blueWhite), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Uses the same rules as the overload above for items of the other list type. The matching
     * indexInList compares the item's id with the ids in listNews.
     */
    private void buttonEnableStatus(boolean previous, boolean next, NewNewResponse.Data.NewsListItem audio) {
        if (previous && next) {
            int position = indexInList(audio);
            if (position == 0) {
                previous = false;
            } else if (position == listNews.size() - 1) {
                next = false;
            }
        }
        ivNext.setEnabled(next);
        ivPrevious.setEnabled(previous);
        nextButton = next;
        previousButton = previous;
        ivNext.setColorFilter(ContextCompat.getColor(mContext, next ? R.color.blueWhite : R.color.colorAccentTransparent), PorterDuff.Mode.SRC_IN);
        ivPrevious.setColorFilter(ContextCompat.getColor(mContext, !previous ? R.color.colorAccentTransparent : R.color.blueWhite), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Rating requires a login. A rating tints its icon and goes through the internet
            // check. The request sent is the seen request with feedBack attached.
            case R.id.dislike:
                if (GlobalClass.getInstance().getLoginCredentials() == null) {
                    commonFunctions.customSweetAlertListener(mContext.getString(R.string.logged_in),
                            mContext.getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                } else {
                    feedBack = "D";
                    dislike.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimarySecond),
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    internetServices.isOnline(this, "actionInternetCheck", "likeDislikeNewsAPI");
                }
                break;
            // Reopening from the mini-player runs the full access and internet check again. With
            // the same item loaded, response only shows the sheet again.
            case R.id.flMiniPlayer:
                showPlayerScreen(currentAudio, listNews);
                break;
            case R.id.ivBack:
                dialogPlayer.dismiss();
                break;
            case R.id.ivBackword:
                if (mediaPlayer != null) {
                    // Steps back 10 seconds, clamped at 0. The seek bar is moved to the same point
                    // in percent.
                    int position = Math.max(mediaPlayer.getCurrentPosition() - 10000, 0);
                    int seekPosition = (int) (((float) position / mediaFileLengthInMilliseconds) * 100);
                    seekBarProgress.setProgress(seekPosition);
                    mediaPlayer.seekTo(position);
                }
                break;
            // For example, the item at index 3 opens index 2. Index 0 also covers an item that is
            // not in the list, since indexInList returns 0 for it.
            case R.id.ivPrevious: {
                int selectedIndex = indexInList(currentAudio);
                if (selectedIndex == 0)
                    return;
                CategorySelectFragment.Data.News previousAudio = listNews.get(selectedIndex - 1);
                showPlayerScreen(previousAudio, listNews);
            }
            break;
            // For example, with 3 items and the current one at index 2, nextIndex 3 equals the
            // size, so it returns. This also ends onCompletion's move to the next item at the last
            // item.
            case R.id.ivNext: {
                int selectedIndex = indexInList(currentAudio);
                int nextIndex = selectedIndex + 1;
                if (listNews == null)
                    return;
                if (nextIndex == listNews.size())
                    return;
                if (listNews.size() == 1)
                    return;
                CategorySelectFragment.Data.News nextAudio = listNews.get(nextIndex);
                showPlayerScreen(nextAudio, listNews);
            }
            break;
            // Jumps ahead 10 seconds, clamped to the duration. For example, 115,000 of 120,000 ms
            // becomes 120,000, which is 100 percent on the bar.
            case R.id.ivForward:
                if (mediaPlayer != null) {
                    int position = Math.min(mediaPlayer.getCurrentPosition()
                                    + 10000,
                            mediaPlayer.getDuration());
                    int seekPosition = (int) (((float) position / mediaFileLengthInMilliseconds) * 100);
                    String feedback = currentAudio.getFeedback();
                    if (currentAudio != null && Objects.equals(feedback, null) || Objects.equals(feedback, "null") || Objects.equals(feedback, "")) {
                        String time = tvStartTime.getText().toString();
                        String[] arr = time.split(":");
                        // Reads the elapsed label as mm:ss. For example, "00:31" and "01:05" show
                        // the rating row, while "00:30" does not.
                        if (arr.length == 2 && (Integer.parseInt(arr[1]) > 30 || Integer.parseInt(arr[0]) > 0)) {
                            like_lay.setVisibility(View.VISIBLE);
                        }

                    }
                    seekBarProgress.setProgress(seekPosition);
                    mediaPlayer.seekTo(position);
                }
                break;
            // Both play buttons, in the sheet and in the mini-player, share the same toggle.
            case R.id.ivMPlayPause:
            case R.id.ivPlayPause:
                startPlayer();
                break;
            case R.id.tvSpeed:
                commonDialogs.dialogSelectSpeed(MPlayer.this, currentPlayBackSpeed);
                break;
            case R.id.tvClose:
                stopPlayer();
                break;
            case R.id.ivBookmark:
                if (GlobalClass.getInstance().getLoginCredentials() == null) {
                    commonFunctions.customSweetAlertListener(mContext.getString(R.string.logged_in),
                            mContext.getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                } else {
                    // The progress dialog is hidden again in onResponse or in onError.
                    commonFunctions.ShowProgressDialog(currentAudio.getBookmark() ?
                            mContext.getString(R.string.removing_bookmark) : mContext.getString(R.string.adding_bookmark));
                    internetServices.isOnline(MPlayer.this, "actionInternetCheck", "bookmarkedAPI");
                }
                break;
            case R.id.like:
                if (GlobalClass.getInstance().getLoginCredentials() == null) {
                    commonFunctions.customSweetAlertListener(mContext.getString(R.string.logged_in),
                            mContext.getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                } else {
                    feedBack = "L";
                    like.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimarySecond),
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    internetServices.isOnline(this, "actionInternetCheck", "likeDislikeNewsAPI");
                }
                break;
            // Seeks to the bar's percent. changeOnTouchAndClick acts only while audio plays.
            case R.id.seekBar:
                changeOnTouchAndClick(seekBarProgress.getProgress());
                break;
            case R.id.link_add:
                initializeLinkDialog();
                break;
            case R.id.share:
                onShareClick((AppCompatActivity) mContext, currentAudio);
        }
    }

    /**
     * Searches the list by id. It returns 0 when the id is not found or the list has fewer than
     * two items, so callers cannot tell the first item from a missing one.
     */
    private int indexInList(CategorySelectFragment.Data.News audio) {
        if (listNews != null && !listNews.isEmpty() && listNews.size() != 1) {
            int i;
            for (i = 0; i < listNews.size(); i++) {
                if (listNews.get(i).getId().equals(audio.getId())) {
                    return i;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    private int indexInList(NewNewResponse.Data.NewsListItem audio) {
        if (listNews != null && !listNews.isEmpty() && listNews.size() != 1) {
            int i;
            for (i = 0; i < listNews.size(); i++) {
                if (listNews.get(i).getId().equals(audio.getId())) {
                    return i;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * The pending tick is removed before the release, and the tick also checks for null. The
     * mini-player, the sheet, the call listener and the service are torn down even when there is
     * no player.
     */
    public void stopPlayer() {
        if (mediaPlayer != null) {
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
     * Toggles between play and pause. Each call reads the duration and the seen threshold again
     * and restarts the tick chain. It does nothing once stopPlayer has nulled the player.
     */
    private void startPlayer() {
        if (mediaPlayer == null)
            return;
        mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
        requiredSecForAPI = TimeUnit.MILLISECONDS.toSeconds(
                commonFunctions.getDurationPercent(mediaFileLengthInMilliseconds, 20));

        startRunnable();

        tvEndTime.setText(mContext.getString(R.string.remaining_time,
                timeInSec(mediaFileLengthInMilliseconds)));

        if (!mediaPlayer.isPlaying()) {
            if (seekBarProgress.getProgress() < 99) {
                // Resumes from the bar's percent unless the bar is at 99 or more. For example, a
                // 125,000 ms item at 40 percent gives 1250 * 40 = 50,000 ms.
                int position = (mediaFileLengthInMilliseconds / 100) * seekBarProgress.getProgress();
                mediaPlayer.seekTo(position);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Applies the stored speed before starting, so a speed chosen while paused takes
                // effect here.
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(playBackValue));
            }
            mediaPlayer.start();
            ivPlayPause.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
            ivMPlayPause.setImageResource(R.drawable.ic_pause_simple);
        } else {
            mediaPlayer.pause();
            ivPlayPause.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
            ivMPlayPause.setImageResource(R.drawable.ic_play_simple);
        }
        // Tells the service the state after the toggle. The "intent" extra is true when the player
        // is now playing.
        Intent intent = new Intent(mContext, ForegroundPlayerService.class);
        intent.setAction("com.ixviro.action.button.play.pause");
        intent.putExtra("intent", mediaPlayer.isPlaying());
        mContext.startService(intent);
        primarySeekBarProgressUpdater();
    }

    private void stateCallListener(boolean status) {
        // The pre-API-31 path keeps the listener it registers and clears that same one.
        TelephonyManager mgr;
        if (status) {
            // Registered once, and only by the player that holds a media player: the service's
            // "init" reaches every player, and reaches this one again for each new item.
            if (callStateListenerRegistered || mediaPlayer == null) return;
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
                        case TelephonyManager.CALL_STATE_RINGING:
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                lastStatePlaying = true;
                                startPlayer();
                            }
                            break;
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }

            };
            // Below API 31 the listener registers without a check. On API 31 and later it needs
            // READ_PHONE_STATE; without it nothing registers and the flag stays false, so a later
            // call tries again.
            mgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    mgr.registerTelephonyCallback(mContext.getMainExecutor(), callStateListener);
                    callStateListenerRegistered = true;
                }
            } else {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                callStateListenerRegistered = true;
            }
        } else {
            mgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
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
     * Joins TelephonyCallback with its CallStateListener interface, so that one anonymous object
     * can be passed to registerTelephonyCallback.
     */
    private abstract static class CallStateListener extends TelephonyCallback implements
            TelephonyCallback.CallStateListener {
        public abstract void onCallStateChanged(int state);
    }

    private void startRunnable() {
        // A tick still pending (a pause and play within the second) is dropped, so one chain runs.
        handler.removeCallbacks(runnable);
        // Schedules a tick only while playing. When paused, the chain ends because no new tick is
        // posted.
        if (mediaPlayer.isPlaying()) {
            runnable = () -> {
                if (mediaPlayer == null)
                    return;
                primarySeekBarProgressUpdater();
                tvStartTime.setText(timeInSec(mediaPlayer.getCurrentPosition()));
                String feedback = currentAudio.getFeedback();
                if (currentAudio != null && Objects.equals(feedback, null) || Objects.equals(feedback, "null") || Objects.equals(feedback, "")) {
                    String time = tvStartTime.getText().toString();
                    String[] arr = time.split(":");
                    if (arr.length == 2 && (Integer.parseInt(arr[1]) > 30 || Integer.parseInt(arr[0]) > 0)) {
                        like_lay.setVisibility(View.VISIBLE);
                    }

                }
                tvEndTime.setText(mContext.getString(R.string.remaining_time,
                        timeInSec(mediaFileLengthInMilliseconds - mediaPlayer.getCurrentPosition())));
                // Counts one step per tick. The comparison below is against seconds, because ticks
                // are one second apart.
                processedRunning++;
                // Reports the article as seen once enough of it has been played
                if (processedRunning > requiredSecForAPI &&
                        GlobalClass.getInstance().getLoginCredentials() != null) {
                    // Setting "Yes" before the reply arrives keeps it to one request per item. A
                    // failed reply sets "No" again, so the next tick past the threshold sends it
                    // again.
                    if (!currentAudio.getNewsSeen().equals("Yes")) {
                        Log.d("ReadyForSeen", String.valueOf(processedRunning));
                        Log.println(Log.DEBUG, "Media Player:", "ReadyForSeen: " + processedRunning);
                        internetServices.isOnline(this, "actionInternetCheck", "visitingNewsAPI");
                        currentAudio.setNewsSeen("Yes");
                    }
                }
            };
            handler.postDelayed(runnable, 1000);
        }
    }

    // Formats milliseconds as mm:ss
    private String timeInSec(int milliseconds) {
        // For example, 125,000 ms is 2 minutes, and 125 - 120 = 5 seconds, which gives "02:05".
        // Minutes are not wrapped into hours, so 3,725,000 ms gives "62:05".
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    /**
     * Returns false so the seek bar still handles the touch itself. The progress read here is the
     * value before the drag, and onStopTrackingTouch seeks to where the drag ends.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.seekBar) {
            changeOnTouchAndClick(seekBarProgress.getProgress());
        }
        return false;
    }

    /**
     * Seeks only while playing; while paused, startPlayer seeks from the bar's percent when
     * playback resumes. For example, progress 25 of 120,000 ms gives 1200 * 25 = 30,000 ms.
     */
    private void changeOnTouchAndClick(int progress) {
        if (mediaPlayer.isPlaying()) {
            int position = (mediaFileLengthInMilliseconds / 100) * progress;
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Resets both icons and moves to the next item through the same click path as the next button.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        ivPlayPause.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        ivMPlayPause.setImageResource(R.drawable.ic_play_simple);
        ivNext.performClick();
    }

    /**
     * percent is the buffered share of the stream, shown as the secondary progress. After "init",
     * the spinners show when playback passes it. For example, progress 60 with 45 buffered shows
     * them.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        seekBarProgress.setSecondaryProgress(percent);
        if (!buffering)
            streaming(seekBarProgress.getProgress() > percent);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        changeOnTouchAndClick(seekBar.getProgress());
    }

    /**
     * Playback does not start here. The item goes to the service as JSON, together with both
     * button states and play type "mp", and the receiver's "init" action then starts it.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        processedRunning = 0;
        serviceIntent.setAction("com.ixviro.action.startforeground");
        serviceIntent.putExtra("intent", new Gson().toJson(currentAudio));
        serviceIntent.putExtra("nextButton", nextButton);
        serviceIntent.putExtra("previousButton", previousButton);
        serviceIntent.putExtra("playType", "mp");
        mContext.startService(serviceIntent);
    }

    /**
     * Results of the internet check carry as data either a request name or the News item to load.
     * "actionPlaybackSpeed" carries the label chosen in the speed dialog.
     */
    @Override
    public void response(boolean status, Object data, String method) {
        switch (method) {
            case "actionInternetCheck":
                if (status) {
                    switch (data.toString()) {
                        // The rating and the seen report share one request, which carries
                        // feedBack. The rating is copied into the item once the request has been
                        // made.
                        case "likeDislikeNewsAPI":
                        case "visitingNewsAPI":
                            new ApiServiceInterface<>().get(this,
                                    ApiGlobalAccess.getApiInterface().getVisitingNews(currentAudio.getId(), feedBack),
                                    "visitingNewsAPI", null);
                            currentAudio.setFeedback(feedBack);
                            break;
                        case "bookmarkedAPI":
                            new ApiServiceInterface<>().get(this,
                                    ApiGlobalAccess.getApiInterface().getRemoveAddBookmark(String.valueOf(currentAudio.getId())),
                                    "bookmarkedAPI", null);
                            break;
                        default:
                            // No player, as after a stop, builds a new one. A different item
                            // resets the current player to idle so that it accepts a new source.
                            // The same item keeps the player as it is.
                            CategorySelectFragment.Data.News audio = (CategorySelectFragment.Data.News) data;
                            if (mediaPlayer == null) {
                                streaming(true);
                                initializeMediaPlayer();
                                currentAudio = audio;
                                setDataOnPlayer();
                            } else if (!audio.equals(currentAudio)) {
                                streaming(true);
                                mediaPlayer.reset();
                                seekBarProgress.setProgress(0);
                                currentAudio = audio;
                                Intent intent = new Intent(mContext, ForegroundPlayerService.class);
                                intent.setAction("com.ixviro.action.loading");
                                mContext.startService(intent);
                                setDataOnPlayer();
                            }
                            try {
                                buffering = true;
                                mediaPlayer.setDataSource(currentAudio.getMedia().getHref());
                                mediaPlayer.prepareAsync();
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
                            bottomSheetBehaviour();
                            dialogPlayer.show();
                            miniPlayer.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A failed check for the seen report sets the item back to "No", so that a
                    // later tick tries again. Other failures show a message only when no
                    // connection is available.
                    if (data != null && data.toString().equals("visitingNewsAPI")) {
                        currentAudio.setNewsSeen("No");
                        return;
                    }
                    if (data != null && data.toString().equals("connectionNotAvailable")) {
                        Toast.makeText(mContext, mContext.getString(R.string.please_enable_your_internet), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "actionPlaybackSpeed":
                if (data != null) {
                    currentPlayBackSpeed = data.toString();
                    tvSpeed.setText(data.toString());
                    // A label not listed here changes the text but not the speed.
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

    private void stopService() {
        Intent intent = new Intent(mContext, ForegroundPlayerService.class);
        intent.setAction("com.ixviro.action.stopforeground");
        mContext.stopService(intent);
    }

    /**
     * Opens the sheet fully expanded, skips the collapsed state and lets a drag hide it.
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
     * true means loading: the spinners show, and the play buttons become INVISIBLE, which keeps
     * their space in the layout.
     */
    private void streaming(boolean status) {
        pbLoading.setVisibility(status ? View.VISIBLE : View.GONE);
        pbMLoading.setVisibility(status ? View.VISIBLE : View.GONE);
        ivPlayPause.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
        ivMPlayPause.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Speed factor applied in startPlayer. It keeps its value when the MediaPlayer is rebuilt.
     */
    float playBackValue = 1.0f;

    /**
     * While paused, the speed is only stored, and startPlayer applies it at the next start.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setPlaybackSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            playBackValue = speed;
            if (mediaPlayer.isPlaying())
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
        }
    }

    /**
     * A failed API call stops playback fully and hides the progress dialog. The message is the
     * error's own text, or a generic one, followed by the tag.
     */
    @Override
    public void onError(Throwable th, String tag) {
        stopPlayer();
        commonFunctions.HideProgressDialog();
        if (th != null && th.getMessage() != null && !th.getMessage().isEmpty()) {
            Toast.makeText(mContext, th.getMessage() + " " + tag, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.could_not_connect_to_server) +
                    " " + tag, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponse(Response response, String tag, Object data) {
        switch (tag) {
            case "visitingNewsAPI":
            case "likeDislikeNewsAPI":
                responseVisitingNewsAPI(response);
                // The rating row hides after 2 seconds, and only when a rating was given. A seen
                // report with no rating leaves the row visible.
                if (feedBack != null && !Objects.equals(feedBack, "")) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> like_lay.setVisibility(View.GONE),
                            2000);
                }
                break;
            case "bookmarkedAPI":
                responseBookmarkingAPI(response);
                break;
        }
        commonFunctions.HideProgressDialog();
    }


    /**
     * Only MEDIA_ERROR_UNKNOWN stops the player; the other errors only show a message. Returning
     * false makes MediaPlayer call the OnCompletionListener, and onCompletion here moves to the
     * next item.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        commonFunctions.HideProgressDialog();
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Toast.makeText(mContext,
                        mContext.getString(R.string.stream_offline), Toast.LENGTH_LONG).show();
                stopPlayer();
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Toast.makeText(mContext,
                        mContext.getString(R.string.media_server_error), Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Toast.makeText(mContext,
                        mContext.getString(R.string.media_error), Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                Toast.makeText(mContext, mContext.getString(R.string.io_error), Toast.LENGTH_SHORT).show();
                break;
        }
        return false;
    }

    /**
     * On success it broadcasts the new state, the negation of the current one, before flipping it
     * locally. The id is sent as text and the state as "true" or "false", which is what the
     * receiver parses.
     */
    private void responseBookmarkingAPI(Response response) {
        if (response.code() == 200 && response.body() != null) {
            DefaultPojo apiResponse = new Gson().fromJson(response.body().toString(), DefaultPojo.class);
            if (apiResponse.getStatus()) {
                Toast.makeText(mContext, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("broadcastAction").putExtra("parameter", currentAudio.getId().toString()).putExtra("bundleData", String.valueOf(!currentAudio.getBookmark())).putExtra("callByPlayer", "alder").putExtra("actionType", "actionBookmark");
                mContext.sendBroadcast(intent);
                currentAudio.setBookmark(!currentAudio.getBookmark());
                ivBookmark.setImageResource(currentAudio.getBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);
            } else {
                Toast.makeText(mContext, apiResponse.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            commonFunctions.commonCheckResponse(response);
        }
    }

    /**
     * On success it broadcasts "actionVisitingNews" and marks the item seen. Any other outcome,
     * including a status of false, marks it "No" so that a later tick retries.
     */
    private void responseVisitingNewsAPI(Response response) {
        if (response.code() == 200 && response.body() != null) {
            DefaultPojo apiResponse = new Gson().fromJson(response.body().toString(), DefaultPojo.class);
            if (apiResponse.getStatus()) {
                Intent intent = new Intent("broadcastAction").putExtra("parameter", currentAudio.getId().toString()).putExtra("callByPlayer", "alder").putExtra("bundleData", "Yes").putExtra("actionType", "actionVisitingNews");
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
     * Opens the item's external link in a web view inside a separate sheet. The progress dialog
     * shown here is hidden in onPageFinished.
     */
    private void initializeLinkDialog() {
        @SuppressLint("InflateParams") View dialogView = ((AppCompatActivity) mContext)
                .getLayoutInflater().inflate(R.layout.link_dialog, null);

        BottomSheetDialog dialog = new BottomSheetDialog(mContext);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(dialogView);
        dialog.setCancelable(true);

        ImageView ivBack = dialog.findViewById(R.id.ivBack);
        if (ivBack != null) {
            ivBack.setVisibility(View.VISIBLE);
        }

        commonFunctions.ShowProgressDialog(mContext.getString(R.string.toast_please_wait));
        WebView webView;
        webView = dialog.findViewById(R.id.webView);
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setBackgroundColor(Color.parseColor(CustomSharedPreference.getInstance(mContext).isNightModeEnabled() ? "#212121" : "#EDEDED"));
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    commonFunctions.HideProgressDialog();
                    // In night mode, a script run after each load sets the body text to white, to
                    // match the dark background set above.
                    if (CustomSharedPreference.getInstance(mContext).isNightModeEnabled()) {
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
     * Builds a Branch link with canonical id "content/" plus the item id, puts the article's
     * fields in its control parameters, and shows a share sheet with preferred channels. The sheet
     * shows only for a non-null activity, and the listener callbacks do nothing.
     */
    public void onShareClick(Activity activity, CategorySelectFragment.Data.News articleBrief) {
        // this is the object the links will be generated from.
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier("content/" + articleBrief.getId())
                .setContentImageUrl(articleBrief.getNewsThumb());

        LinkProperties lp = new LinkProperties()
                .setChannel("Display")
                .setFeature("sharing")
                .setCampaign("Article Sharing")
                .setStage("user")
                .addControlParameter("article_description", articleBrief.getDescription())
                .addControlParameter("thumb_image", articleBrief.getProvider().getThumb())
                .addControlParameter("article_url", articleBrief.getMedia().getHref())
                .addControlParameter("article_date", articleBrief.getCreatedAt())
                .addControlParameter("article_provider", articleBrief.getProvider().getName())
                .addControlParameter("article_title", articleBrief.getTitle())
                .addControlParameter("article_author", articleBrief.getAuthor())
                .addControlParameter("cover_image", articleBrief.getNewsThumb());

        String messageTitle = mContext.getResources().getString(R.string.message_title);
        String message = mContext.getResources().getString(R.string.message_body) + " " +
                articleBrief.getTitle();
        String moreButtonText = mContext.getResources().getString(R.string.show_more);
        String shareTitle = mContext.getResources().getString(R.string.share_title);
        ShareSheetStyle shareSheetStyle = new ShareSheetStyle(mContext, messageTitle, message).setMoreOptionStyle(
                        ContextCompat.getDrawable(mContext, android.R.drawable.ic_menu_more),
                        moreButtonText).addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.HANGOUT)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
                .setAsFullWidthStyle(true)
                .setSharingTitle(shareTitle);

        if (activity != null) {
            buo.showShareSheet(activity,
                    lp,
                    shareSheetStyle,
                    new Branch.BranchLinkShareListener() {
                        @Override
                        public void onShareLinkDialogLaunched() {
                        }

                        @Override
                        public void onShareLinkDialogDismissed() {
                        }

                        @Override
                        public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {
                        }

                        public void onChannelSelected(String channelName) {
                        }
                    }
            );

        }
    }
}
