/*
 * Plays news audio items from a list in a bottom-sheet player and a separate mini player view,
 * both driven by one MediaPlayer that is released on stop and rebuilt for the next item. A request
 * to play passes an entitlement check and sets the next and previous buttons, then goes through an
 * internet check whose callback, response(), loads the item, prepares it asynchronously and shows
 * the sheet. onPrepared hands the item to the foreground service, and playback begins when the
 * broadcast receiver gets the init action. While playing, a one-second Handler tick moves the seek
 * bars and time labels, shows the like row after thirty seconds and reports the item as seen once
 * the tick count passes a threshold derived from its duration. Bookmarks, likes and the seen
 * report are network calls that also pass the internet check and land in onResponse or onError,
 * sharing fields such as mediaPlayer (null after stopPlayer), currentAudio, listNews, feedBack and
 * the tick counter.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.ixviro.R;
import com.ixviro.activities.MainActivity;
import com.ixviro.analytics.AppTrackEvents;
import com.ixviro.analytics.BranchTrackEvents;
import com.ixviro.callBackInterface.CallBackResponse;
import com.ixviro.defaultPojo.DefaultPojo;
import com.ixviro.requestAPI.MostWatchedModal;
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

import java.text.ParseException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * One object is the listener for every view, the seek bar, the media player and both network
 * callbacks, so all handlers read and write the same fields and run on the main thread. Tags
 * passed as strings ("actionInternetCheck", "bookmarkedAPI" and so on) decide which branch of
 * response and onResponse handles a result.
 */
public class DiscoveryPlayer implements View.OnClickListener, View.OnTouchListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, CallBackResponse, ApiResponse {

    /**
     * Must be an AppCompatActivity, because the dialogs inflate through it, and a MainActivity,
     * because showPlayerScreen calls loadAllSKU on it; any other context fails with a
     * ClassCastException.
     */
    private final Context mContext;
    private final InternetServices internetServices;
    private final CommonFunctions commonFunctions;
    private final CommonDialogs commonDialogs;
    private final View miniPlayer;
    /**
     * The item loaded into the player; it is replaced only in the default branch of response, and
     * most handlers read it without a null check, so they assume an item has been loaded.
     */
    public MostWatchedModal.Datum currentAudio;
    /**
     * Created and registered once, in broadcastMethod during construction, for the
     * "broadcastAction" filter.
     */
    public BroadcastReceiver mReceiver;
    private BottomSheetDialog dialogPlayer;
    private TextView tvMPTitle, tvTitle, tvDescription, tvAuthorName;
    private TextView tvStartTime, tvEndTime, tvSpeed;
    private TextView tvProvider, timeDate;
    private AppCompatSeekBar seekBarProgress;
    private ImageView ivMPlayPause, ivPlayPause, ivMiniPlayer, ivLogo, ivBookmark;
    private ImageView ivPrevious, ivNext, like, dislike, logo;
    private ProgressBar pbMPlayer, pbLoading, pbMLoading;
    /**
     * Null after stopPlayer releases it until response builds a new one for the next item, which
     * is why the receiver, startPlayer, the tick and the seek buttons check it first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The queue that next and previous walk through; it may be null, empty or hold one item, and
     * indexInList treats all three alike.
     */
    private List<MostWatchedModal.Datum> listNews;
    private int mediaFileLengthInMilliseconds; // this value contains the song duration in
    // milliseconds. Look at getDuration() method in MediaPlayer class
    private Runnable runnable;
    /**
     * The enabled states set by buttonEnableStatus, sent to the foreground service in onPrepared
     * so its notification controls can match the sheet.
     */
    boolean nextButton;
    boolean previousButton;
    /**
     * "L" for like, "D" for dislike or null when unrated; reset for each new item and sent with
     * every call to the visiting endpoint.
     */
    private String feedBack = null;
    /**
     * The label shown on the speed button and passed to the speed dialog; set to "1x" whenever a
     * MediaPlayer is built.
     */
    private String currentPlayBackSpeed;
    /**
     * Counts ticks, about one per second of playback, since the current item was prepared;
     * compared with requiredSecForAPI to trigger the seen report.
     */
    private int processedRunning = 0;

    private final Intent serviceIntent;
    /**
     * Created without a looper argument, so it posts to the thread that built this player, and
     * each tick runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Seconds of playback needed before the item is reported as seen; recomputed by startPlayer
     * from getDurationPercent with the track length and 20.
     */
    private long requiredSecForAPI;
    /**
     * The speed applied each time startPlayer starts playback on API 23 and later, kept across
     * pauses so a resume keeps the chosen rate.
     */
    float playBackValue = 1.0f;
    /**
     * True from setDataSource until the init action arrives; while it holds, onBufferingUpdate
     * leaves the loading spinners as they are.
     */
    boolean buffering;
    private RelativeLayout link, like_lay;


    /**
     * Views come first because the receiver, registered last, touches dialogPlayer and its views
     * as soon as a broadcast arrives; registering it earlier could run onReceive against unset
     * fields.
     */
    public DiscoveryPlayer(Context mContext, View miniPlayer) {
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
     * One receiver handles two kinds of message: bookmark changes made elsewhere in the app, and
     * playback commands in the "com.ixviro.action.main" extra from the foreground service's
     * controls.
     */
    private void broadcastMethod() {
        IntentFilter intentFilter = new IntentFilter("broadcastAction");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String param = intent.getStringExtra("parameter");
                String bundleData = intent.getStringExtra("bundleData");
                String action = intent.getStringExtra("com.ixviro.action.main");

                // Bookmark changes are applied only while the sheet is hidden and only when the id
                // matches the loaded item; bundleData holds "true" or "false", and a non-numeric
                // id makes parseInt throw.
                if (param != null && bundleData != null && "actionBookmark".equals(intent.getStringExtra("actionType"))) {

                    if (!dialogPlayer.isShowing()) {
                        int newsId = Integer.parseInt(param);
                        if (currentAudio != null && currentAudio.getId() == newsId) {
                            currentAudio.setBookmark(Boolean.valueOf(bundleData));
                            ivBookmark.setImageResource(currentAudio.getBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);
                        }
                    }
                }
                // Previous and next reuse the sheet buttons' click handlers through performClick,
                // so the notification follows the same index checks as a tap; play/pause toggles
                // through startPlayer.
                if (action != null) {
                    switch (action) {
                        case "com.ixviro.action.prev":
                            if (mediaPlayer != null) ivPrevious.performClick();
                            break;
                        case "com.ixviro.action.next":
                            if (mediaPlayer != null) ivNext.performClick();
                            break;
                        case "com.ixviro.action.button.play.pause":
                            startPlayer();
                            break;
                        case "com.ixviro.action.stop":
                            stopPlayer();
                            break;
                        // Sent once the prepared item is in the service: buffering ends, spinners
                        // give way to the play buttons, the call listener is registered and
                        // startPlayer starts playback from the seek bar position.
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
        CommonFunctions.registerNotExportedReceiver(mContext, mReceiver, intentFilter);
    }

    //UI methods starts
    private void initializeMiniPlayer() {
        // The lookups need the mini player layout to contain these ids; ivMPlayPause gets a click
        // listener, and the title is selected because a marquee-ellipsized TextView only scrolls
        // while selected.
        ivMPlayPause = miniPlayer.findViewById(R.id.ivMPlayPause);
        pbMPlayer = miniPlayer.findViewById(R.id.pbMPlayer);
        pbMLoading = miniPlayer.findViewById(R.id.pbLoading);
        tvMPTitle = miniPlayer.findViewById(R.id.tvMPTitle);
        ivMiniPlayer = miniPlayer.findViewById(R.id.ivMiniPlayer);
        ivMPlayPause.setOnClickListener(this);
        tvMPTitle.setSelected(true);
    }

    /**
     * Called at construction and again by response when stopPlayer has released the previous
     * instance; a fresh player is idle, so setDataSource may follow.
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

    private void primarySeekBarProgressUpdater() {
        // Percent of the track played, e.g. 45 000 ms of 180 000 ms gives 0.25 × 100 = 25, which
        // suits both bars since the seek bar max is 100.
        int progress = (int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100); // This math construction give a percentage of "was playing"/"song length"
        seekBarProgress.setProgress(progress);
        pbMPlayer.setProgress(progress);
        // startRunnable queues the next tick only while the player is playing, so this call keeps
        // the one-second chain alive during playback and ends it after a pause.
        startRunnable(); // Update the Seekbar every 1 seconds
    }
    //UI methods ends

    @SuppressLint("ClickableViewAccessibility")
    private void initializeDialog() {
        @SuppressLint("InflateParams")
        View view = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.res_media_player, null);
        dialogPlayer = new BottomSheetDialog(mContext);
        if (dialogPlayer.getWindow() != null)
            dialogPlayer.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPlayer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPlayer.setContentView(view);
        dialogPlayer.setCancelable(true);

        // The seek bar's range is fixed at 100 so its progress is a percent of the track, and
        // touch, click and drag release all lead to changeOnTouchAndClick.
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

        // Every control shares onClick, which switches on the view id; the mini player view also
        // reports its click there.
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
        dialogPlayer.findViewById(R.id.like).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.dislike).setOnClickListener(this);
        miniPlayer.setOnClickListener(this);

        // setPlaybackParams exists from API 23 (M), so the speed control is hidden on older
        // releases.
        tvSpeed.setVisibility((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? View.GONE : View.VISIBLE);
    }

    /**
     * Called for each newly loaded item before its source is prepared; getProvider() and
     * getMedia() must be non-null because their fields are read without checks.
     */
    private void setDataOnPlayer() {
        // A new item starts unrated.
        feedBack = null;
        // Clearing both tints removes the highlight left by a rating on the previous item.
        like.clearColorFilter();
        dislike.clearColorFilter();
        fireBaseEventCall(currentAudio.getMedia().getAudio(), currentAudio.getTitle());
        tvTitle.setText(currentAudio.getTitle());
        tvMPTitle.setText(currentAudio.getTitle());
        tvDescription.setText(currentAudio.getDescription());
        tvAuthorName.setText(currentAudio.getAuthor());
        tvProvider.setText(currentAudio.getProvider().getName());
        ivBookmark.setImageResource(currentAudio.getBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);

        String newsThumb = currentAudio.getNewsThumb();
        if (newsThumb != null && !newsThumb.isEmpty()) {
            Glide.with(mContext).load(newsThumb).centerCrop().into(ivLogo);
            Glide.with(mContext).load(newsThumb).centerCrop().into(ivMiniPlayer);
        } else {
            ivLogo.setImageResource(R.drawable.nopreview);
            ivMiniPlayer.setImageResource(R.drawable.nopreview);
        }

        String thumbProvider = currentAudio.getProvider().getThumb();
        if (thumbProvider != null && !thumbProvider.isEmpty()) {
            Glide.with(mContext).load(thumbProvider).into(logo);
        } else {
            logo.setImageResource(R.drawable.nopreview);
        }

        // If the creation date cannot be parsed, the stack trace is printed and the label keeps
        // the previous item's date.
        try {
            timeDate.setText(CommonFunctions.getDateFormat(currentAudio.getCreatedAt()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when stored login credentials exist: the stored JSON is parsed into ResponseLogin,
     * and the listen-start events are sent to Firebase and Branch on two single-thread executors
     * so the main thread does not wait for them.
     */
    private void fireBaseEventCall(String url, String newsTitle) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        String loginResponse = CustomSharedPreference.getInstance(mContext).getCredentialsDetail();
        if (loginResponse != null) {
            Gson gson = new Gson();
            ResponseLogin responseLogin = gson.fromJson(loginResponse, ResponseLogin.class);
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(() -> AppTrackEvents.listenStartEvent(mContext, responseLogin.getId().toString(), responseLogin.getEmail(), url, newsTitle, firebaseAnalytics.getFirebaseInstanceId(), firebaseAnalytics));

            ExecutorService executorServiceBranch= Executors.newSingleThreadExecutor();
            executorServiceBranch.submit(()-> BranchTrackEvents.listenStartEventBranch(mContext, responseLogin.getId().toString(), responseLogin.getEmail(), url, newsTitle, firebaseAnalytics.getFirebaseInstanceId()));

        }
    }

    // Audio Player methods starts
    public void showPlayerScreen() {
        // Shows the sheet with whatever is loaded; nothing is reloaded or checked.
        dialogPlayer.show();
    }

    /**
     * Entry point for playing an item; isInValidAppearance can cancel it, and the external-link
     * row is shown only when the link is non-empty and not the text "null".
     */
    public void showPlayerScreen(MostWatchedModal.Datum news, List<MostWatchedModal.Datum> listNews) {
        if (CommonFunctions.isInValidAppearance()) return;
        if(news != null){
            if (news.getExternalLink() != null && !news.getExternalLink().equals("") && !news.getExternalLink().equals("null")) {
                link.setVisibility(View.VISIBLE);
            } else{
                link.setVisibility(View.GONE);
            }
        }

        String loginResponse = CustomSharedPreference.getInstance(mContext).getCredentialsDetail();
        String userType=CustomSharedPreference.getInstance(mContext).getUserType();
        // Users of one stored type are checked against a membership end date fetched
        // asynchronously; a valid date plays at once, otherwise loadAllSKU decides, and a failed
        // lookup plays nothing. All other users go straight to loadAllSKU.
        if (loginResponse != null && userType.equals("telekom")) {
            Gson gson = new Gson();
            ResponseLogin responseLogin = gson.fromJson(loginResponse, ResponseLogin.class);

            SpecialUserUtils.INSTANCE.isPlanActiveForSpecialUser(responseLogin.getEmail(), task -> {
                if (task.isSuccessful()) {
                    String membershipEndDate = task.getResult().getString("membershipEndDate");

                    if (SpecialUserUtils.INSTANCE.isSubscriptionDateValid(membershipEndDate)) {
                        initiatePlay(news,listNews);
                    }else{
                        if (((MainActivity) mContext).loadAllSKU()) {
                        initiatePlay(news,listNews);

                    }
                    }
                }
            });
        }
        else {
            if (((MainActivity) mContext).loadAllSKU()) {
                initiatePlay(news,listNews);
            }
        }

    }

    /**
     * Items without an id are ignored; the item travels as data through the internet check and
     * comes back in the default branch of response, which loads it.
     */
    private void initiatePlay(MostWatchedModal.Datum news, List<MostWatchedModal.Datum> listNews) {
        if(news != null && news.getId() != null) {
            this.listNews = listNews;
            // Both buttons start enabled whenever the list holds two or more items;
            // buttonEnableStatus then narrows them by position.
            boolean next = listNews != null && !listNews.isEmpty() && listNews.size() != 1;
            boolean previous = next;
            buttonEnableStatus(next, previous, news);
            internetServices.isOnline(this, "actionInternetCheck", news);
        }
    }

    /**
     * Example with three items: index 0 enables only next, index 2 only previous, index 1 both;
     * with two items, index 0 enables next and index 1 previous. Disabled buttons are tinted with
     * the transparent accent color.
     */
    private void buttonEnableStatus(boolean next, boolean previous, MostWatchedModal.Datum audioModal) {
        if (next && previous) {
            // indexInList returns 0 both for the first item and when the item is not found in the
            // list. Either way, previous is disabled and next is enabled.
            int position = indexInList(audioModal);
            if (position == 0) {
                next = true;
                previous = false;
            } else if (position == listNews.size() - 1) {
                next = false;
                previous = true;
            }
        }
        ivNext.setEnabled(next);
        ivPrevious.setEnabled(previous);
        nextButton = next;
        previousButton = previous;
        ivNext.setColorFilter(ContextCompat.getColor(mContext, (next) ? R.color.blueWhite : R.color.colorAccentTransparent), PorterDuff.Mode.SRC_IN);
        ivPrevious.setColorFilter(ContextCompat.getColor(mContext, (previous) ? R.color.blueWhite : R.color.colorAccentTransparent), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Reopens through the full entitlement and load path with the current item; because it
            // equals currentAudio, response skips the reset and only shows the sheet again.
            case R.id.flMiniPlayer:
                showPlayerScreen(currentAudio, listNews);
                break;

            case R.id.ivPlayPause:
            case R.id.ivMPlayPause:
                startPlayer();
                break;

            // Index 0 covers both the first item and an item not found in the list, so neither
            // moves back.
            case R.id.ivPrevious:
                int positionP = indexInList(currentAudio);
                if (positionP == 0) return;
                MostWatchedModal.Datum prevAudio = listNews.get((positionP - 1));
                showPlayerScreen(prevAudio, listNews);
                break;
            case R.id.ivNext:
                // Example: with three items and the current one at index 2, positionN becomes 3,
                // equals the size and returns; indexInList runs before the null check because it
                // handles a null list itself.
                int positionN = indexInList(currentAudio);
                positionN = positionN + 1;
                if (listNews == null) return;
                if (positionN == listNews.size()) return;
                if (listNews.size() == 1) return;
                MostWatchedModal.Datum nextAudio = listNews.get(positionN);
                showPlayerScreen(nextAudio, listNews);
                break;

            // Close ends playback completely, while back only dismisses the sheet and leaves audio
            // and the mini player running.
            case R.id.tvClose:
                stopPlayer();
                break;
            case R.id.ivBack:
                dialogPlayer.dismiss();
                break;
            case R.id.link_add:
                initializeLinkDialog();
                break;
            case R.id.seekBar:
                //seek to the exact second of the track
                changeOnTouchAndClick(seekBarProgress.getProgress());
                break;
            case R.id.ivForward:
                //fast forward the time by 10 seconds
                if (mediaPlayer != null) {
                    // making the difference of 10 sec forward
                    int position = Math.min(mediaPlayer.getCurrentPosition() + (10 * 1000), mediaPlayer.getDuration());
                    // Same percent as the tick, e.g. 60 000 ms of 200 000 ms gives 30, so the bar
                    // moves at once rather than on the next tick.
                    int positionSeek = (int) (((float) position / mediaFileLengthInMilliseconds) * 100);

                    // The same "mm:ss" test as the tick is used here, but this one ignores
                    // existing feedback. Skipping forward can therefore show the like row again.
                    // The label is empty after a stop until the first tick.
                    if(tvStartTime.getText().toString().split(":").length == 2 && (Integer.parseInt(tvStartTime.getText().toString().split(":")[1]) > 30 || Integer.parseInt(tvStartTime.getText().toString().split(":")[0]) > 0))
                        like_lay.setVisibility(View.VISIBLE);

                    seekBarProgress.setProgress(positionSeek);
                    mediaPlayer.seekTo(position);
                }
                break;
            case R.id.ivBackword:
                //rewind the time by 10 seconds
                if (mediaPlayer != null) {
                    // making the difference of 10 sec backward, clamped at 0
                    int position = Math.max((mediaPlayer.getCurrentPosition() - (10 * 1000)), 0);
                    int positionSeek = (int) (((float) position / mediaFileLengthInMilliseconds) * 100);
                    seekBarProgress.setProgress(positionSeek);
                    mediaPlayer.seekTo(position);
                }
                break;
            case R.id.tvSpeed:
                // The chosen label comes back through response with the "actionPlaybackSpeed" tag.
                commonDialogs.dialogSelectSpeed(this, currentPlayBackSpeed);
                break;

            case R.id.ivBookmark:
                // Bookmarking needs a login; the progress dialog shown next is hidden in
                // onResponse or onError.
                if (GlobalClass.getInstance().getLoginCredentials() == null) {
                    commonFunctions.customSweetAlertListener(mContext.getString(R.string.logged_in), mContext.getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                    return;
                }
                String message = currentAudio.getBookmark() ? mContext.getString(R.string.removing_bookmark) : mContext.getString(R.string.adding_bookmark);
                commonFunctions.ShowProgressDialog(message);
                internetServices.isOnline(this, "actionInternetCheck", "bookmarkedAPI");
                break;
            case R.id.share:
                this.onShareClick((AppCompatActivity)mContext, this.currentAudio);
                break;

            case R.id.like:
                if (GlobalClass.getInstance().getLoginCredentials() == null) {
                    commonFunctions.customSweetAlertListener(mContext.getString(R.string.logged_in), mContext.getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                    return;
                }
                // feedBack is set and the button tinted before the request, and response stores it
                // on currentAudio once the internet check passes, so the like row can hide when
                // the answer arrives.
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
     * Ids are compared with equals, so boxed ids match by value; the result is the first match, or
     * 0 for a null, empty or single-item list or when no item matches. audio must be non-null once
     * the list has two or more items.
     */
    private int indexInList(MostWatchedModal.Datum audio) {
        int position = 0;
        if (listNews == null || listNews.isEmpty() || listNews.size() == 1) return position;

        for (int i = 0; i < listNews.size(); i++) {
            if (listNews.get(i).getId().equals(audio.getId())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Removing the tick before release keeps a pending tick from reading a released player, and
     * setting the field to null makes every later handler skip playback work. A second call skips
     * that part and only hides, dismisses, unregisters and stops the service again.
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

    @SuppressLint("ClickableViewAccessibility")
    private void startPlayer() {
        if (mediaPlayer == null) return;

        // The duration is read on every toggle, so mediaFileLengthInMilliseconds holds the real
        // length from the first start onwards.
        mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); // gets the song length in milliseconds from URL
        requiredSecForAPI = TimeUnit.MILLISECONDS.toSeconds(commonFunctions.getDurationPercent(mediaFileLengthInMilliseconds, 20));

        // This call runs before the toggle, so whether a tick survives is decided by the
        // primarySeekBarProgressUpdater call at the end, after start or pause has taken effect.
        startRunnable();
        tvEndTime.setText(mContext.getString(R.string.remaining_time, timeInSec(mediaFileLengthInMilliseconds)));

        if (!mediaPlayer.isPlaying()) {
            if (seekBarProgress.getProgress() < 99) {
                //seek to play at starting position
                int position = (mediaFileLengthInMilliseconds / 100) * (seekBarProgress.getProgress());
                mediaPlayer.seekTo(position);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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

        // The service is told the new playing state so its notification shows the matching play or
        // pause control.
        Intent intentStartPlayPause = new Intent(mContext, ForegroundPlayerService.class);
        intentStartPlayPause.setAction("com.ixviro.action.button.play.pause");
        intentStartPlayPause.putExtra("intent", mediaPlayer.isPlaying());
        mContext.startService(intentStartPlayPause);
        primarySeekBarProgressUpdater();
    }

    /**
     * Joins TelephonyCallback and its call-state interface into one type so a single anonymous
     * object can be registered on API 31 and later.
     */
    private abstract static class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public abstract void onCallStateChanged(int state);
    }

    /**
     * Records that a call paused playback, so the end of the call resumes only audio that was
     * playing when it began.
     */
    boolean lastStatePlaying = false;
    private boolean callStateListenerRegistered = false;
    // Listener registered below API 31, kept so that the same one can be removed again
    private PhoneStateListener phoneListener;

    // Only created on API 31+, where TelephonyCallback exists
    private final CallStateListener callStateListener = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new CallStateListener() {
        @Override
        public void onCallStateChanged(int state) {
            // startPlayer toggles, so it pauses here only when the player is playing, and on idle
            // it resumes only when lastStatePlaying was set, leaving a user pause untouched.
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        lastStatePlaying = true;
                        startPlayer();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (lastStatePlaying) {
                        startPlayer();
                    }
                    lastStatePlaying = false;
            }
        }
    } : null;

    /**
     * On API 31 and later registration needs the READ_PHONE_STATE permission; without it nothing
     * is registered and the flag stays false, so a later init tries again. Below 31 the older
     * listen call is used.
     */
    @Deprecated
    private void stateCallListener(boolean listen) {
        // Registered once, and only by the player that holds a media player: the service's
        // "init" reaches every player, and reaches this one again for each new item.
        if (listen && (callStateListenerRegistered || mediaPlayer == null)) return;
        if (listen) {
            phoneListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                        case TelephonyManager.CALL_STATE_RINGING:
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                lastStatePlaying = true;
                                startPlayer();
                            }
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            if (lastStatePlaying) {
                                startPlayer();
                            }
                            lastStatePlaying = false;
                    }
                    // The base PhoneStateListener receives the same state after the pause or
                    // resume above.
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
        }

        TelephonyManager mgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (listen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    mgr.registerTelephonyCallback(mContext.getMainExecutor(), callStateListener);
                    callStateListenerRegistered = true;
                }
            } else {
                mgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                callStateListenerRegistered = true;
            }
        } else {
            // The API 31 callback is removed only if it was registered; below 31 the stored
            // PhoneStateListener is switched to LISTEN_NONE and dropped so the next listen builds
            // a new one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (callStateListenerRegistered) {
                    mgr.unregisterTelephonyCallback(callStateListener);
                }
            } else if (phoneListener != null) {
                mgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
                phoneListener = null;
            }
            callStateListenerRegistered = false;
        }
    }

    private void startRunnable() {
        // A runnable is queued only while playing, and each tick re-queues the next one. Pausing
        // therefore ends the chain, and the next startPlayer call starts it again. A tick still
        // pending (a pause and play within the second) is dropped, so one chain runs.
        handler.removeCallbacks(runnable);
        if (mediaPlayer.isPlaying()) {
            runnable = () -> {
                if (mediaPlayer == null) return;
                primarySeekBarProgressUpdater();
                tvStartTime.setText(timeInSec(mediaPlayer.getCurrentPosition()));

                // The row appears once the label just written passes thirty seconds, e.g. "00:31"
                // by seconds 31 > 30 or "01:05" by minutes 1 > 0, and only when the item has no
                // feedback, whether null, the text "null" or empty.
                if ((Objects.equals(currentAudio.getFeedback(), null) || Objects.equals(currentAudio.getFeedback(), "null") || Objects.equals(currentAudio.getFeedback(), "")) && (Integer.parseInt(tvStartTime.getText().toString().split(":")[1]) > 30 || Integer.parseInt(tvStartTime.getText().toString().split(":")[0]) > 0))
                    like_lay.setVisibility(View.VISIBLE);

                // Remaining time is the length minus the position, e.g. 180 000 − 45 000 = 135 000
                // ms, shown as "02:15".
                tvEndTime.setText(mContext.getString(R.string.remaining_time, timeInSec((mediaFileLengthInMilliseconds - mediaPlayer.getCurrentPosition()))));
                processedRunning = processedRunning + 1;
                Log.println(Log.DEBUG, "Media Player:", "Processing run: " + processedRunning);
                Log.println(Log.DEBUG, "Media Player:", "Required run: " + requiredSecForAPI);

                // After requiredSecForAPI ticks the next one reports the seen state; setting "Yes"
                // at once stops later ticks from sending again, and a failed report sets "No" so a
                // later tick retries. Inside the lambda, this still refers to the player.
                if (processedRunning > requiredSecForAPI && GlobalClass.getInstance().getLoginCredentials() != null && !currentAudio.getNewsSeen().equals("Yes")) {
                    Log.d("ReadyForSeen", String.valueOf(processedRunning));
                    Log.println(Log.DEBUG, "Media Player:", "ReadyForSeen: " + processedRunning);
                    internetServices.isOnline(this, "actionInternetCheck", "visitingNewsAPI");
                    currentAudio.setNewsSeen("Yes");
                }
            };
            handler.postDelayed(runnable, 1000);
        }
    }

    @SuppressLint("DefaultLocale")
    private String timeInSec(int duration) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.seekBar) changeOnTouchAndClick(seekBarProgress.getProgress());
        return false;
    }

    /**
     * Seeks only while playing; a paused player keeps the bar's value, and startPlayer seeks to it
     * on resume. Example: progress 50 of 200 000 ms gives 2 000 × 50 = 100 000 ms.
     */
    private void changeOnTouchAndClick(int progress) {
        if (mediaPlayer.isPlaying()) {
            //seek to the exact second of the track
            int position = (mediaFileLengthInMilliseconds / 100) * (progress);
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Progress changes are not acted on; seeking happens on touch, click and drag release.
     */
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
     * Finishing an item advances through the next button, which returns early on the last item,
     * leaving the play icons shown.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        ivPlayPause.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        ivMPlayPause.setImageResource(R.drawable.ic_play_simple);
        ivNext.performClick();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        //set the buffering percent
        seekBarProgress.setSecondaryProgress(percent);
        if (!buffering) streaming(seekBarProgress.getProgress() > percent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        processedRunning = 0;
        serviceIntent.setAction("com.ixviro.action.startforeground");
        serviceIntent.putExtra("intent", new Gson().toJson(currentAudio));
        serviceIntent.putExtra("nextButton", nextButton);
        serviceIntent.putExtra("previousButton", previousButton);
        serviceIntent.putExtra("playType", "dis");
        mContext.startService(serviceIntent);
    }

    /**
     * Sends the stop-foreground action while stopping the service, used only by stopPlayer.
     */
    private void stopService() {
        Intent intent = new Intent(mContext, ForegroundPlayerService.class);
        intent.setAction("com.ixviro.action.stopforeground");
        mContext.stopService(intent);
    }

    @Override
    public void response(boolean success, Object data, String TAG) {
        // Internet checks, the speed dialog and network results all come back here, split by the
        // tag passed with each request.
        switch (TAG) {
            case "actionInternetCheck":
                if (success) {
                    // data is either one of the request names or the item passed by initiatePlay;
                    // any value that is not a request name is treated as an item.
                    switch (data.toString()) {
                        case "bookmarkedAPI":
                            new ApiServiceInterface<>().get(this, ApiGlobalAccess.getApiInterface().getRemoveAddBookmark(String.valueOf(currentAudio.getId())), "bookmarkedAPI", null);
                            break;
                        case "likeDislikeNewsAPI":
                        case "visitingNewsAPI":
                            // Likes, dislikes and the seen report hit the same endpoint with the
                            // current feedBack, which is null for a plain seen report, and all use
                            // the "visitingNewsAPI" event so onResponse handles them alike.
                            new ApiServiceInterface<>().get(this, ApiGlobalAccess.getApiInterface().getVisitingNews(currentAudio.getId(), feedBack), "visitingNewsAPI", null);
                            currentAudio.setFeedback(feedBack);
                            break;
                        default:
                            MostWatchedModal.Datum selectedAudio = (MostWatchedModal.Datum) data;
                            // After a stop the player is rebuilt; a different item resets the
                            // existing one to idle and tells the service it is loading. The same
                            // item needs neither, since it is already prepared.
                            if (mediaPlayer == null) {
                                streaming(true);
                                initializeMediaPlayer();
                                currentAudio = selectedAudio;
                                setDataOnPlayer();
                            } else if (!selectedAudio.equals(currentAudio)) {
                                streaming(true);
                                mediaPlayer.reset();
                                seekBarProgress.setProgress(0);
                                currentAudio = selectedAudio;
                                Intent intent = new Intent(mContext,ForegroundPlayerService.class);
                                intent.setAction("com.ixviro.action.loading");
                                mContext.startService(intent);
                                setDataOnPlayer();
                            }
                            try {
                                // buffering is raised before preparing so onBufferingUpdate leaves
                                // the spinners alone until the init action lowers it again.
                                buffering = true;
                                //using the url to load the song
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
                            // The sheet is expanded and shown for a new item and for the same item
                            // alike; the break in the catch above keeps it closed when the source
                            // fails.
                            bottomSheetBehaviour();
                            dialogPlayer.show();
                            miniPlayer.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    // A failed check for the seen report resets the flag so a later tick retries;
                    // "connectionNotAvailable" tells the user to go online.
                    if (data != null) {
                        if (data.toString().equals("visitingNewsAPI")) {
                            currentAudio.setNewsSeen("No");
                        } else if (data.toString().equals("connectionNotAvailable")) {
                            Toast.makeText(mContext, mContext.getString(R.string.please_enable_your_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case "actionPlaybackSpeed":
                // The label is stored and shown before it is converted, so a label not listed
                // below changes the text but not the speed.
                if (data != null) {
                    currentPlayBackSpeed = data.toString();
                    tvSpeed.setText(currentPlayBackSpeed);

                    switch (data.toString()) {
                        case "1x":
                            setPlaybackSpeed(1.0F);
                            break;
                        case "1.1x":
                            setPlaybackSpeed(1.1F);
                            break;
                        case "1.2x":
                            setPlaybackSpeed(1.2F);
                            break;
                        case "1.3x":
                            setPlaybackSpeed(1.3F);
                            break;
                        case "1.4x":
                            setPlaybackSpeed(1.4F);
                            break;
                        case "1.5x":
                            setPlaybackSpeed(1.5F);
                            break;
                        case "0.8x":
                            setPlaybackSpeed(0.8F);
                            break;
                        case "0.9x":
                            setPlaybackSpeed(0.9F);
                            break;
                        case "2x":
                            setPlaybackSpeed(2.0F);
                            break;
                        case "0.3x":
                            setPlaybackSpeed(0.3F);
                            break;
                        case "0.5x":
                            setPlaybackSpeed(0.5F);
                            break;
                    }
                }
                break;
        }
    }


    /**
     * design_bottom_sheet is the Material container that holds the content; skipping the collapsed
     * state means a swipe down hides the sheet instead of leaving a peek.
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
     * Spinners and play buttons swap places; INVISIBLE rather than GONE keeps each button's space
     * in the layout while loading.
     */
    private void streaming(boolean show) {
        pbLoading.setVisibility((show) ? View.VISIBLE : View.GONE);
        pbMLoading.setVisibility((show) ? View.VISIBLE : View.GONE);
        ivPlayPause.setVisibility((show) ? View.INVISIBLE : View.VISIBLE);
        ivMPlayPause.setVisibility((show) ? View.INVISIBLE : View.VISIBLE);
    }
    // Audio Player methods ends

    private void setPlaybackSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.playBackValue = speed;
            if (mediaPlayer.isPlaying())
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
        }
    }

    @Override
    public void onResponse(retrofit2.Response response, String event, Object data) {
        switch (event) {
            case "bookmarkedAPI":
                responseBookmarkingAPI(response);
                break;
            case "likeDislikeNewsAPI":
            case "visitingNewsAPI":
                responseVisitingNewsAPI(response);
                if(feedBack != null && !Objects.equals(feedBack, "")){
                    new Handler(Looper.getMainLooper()).postDelayed(() -> like_lay.setVisibility(View.GONE), 2000);
                }
                break;
        }
        commonFunctions.HideProgressDialog();
    }

    @Override
    public void onError(Throwable throwable, String event) {
        stopPlayer();
        commonFunctions.HideProgressDialog();
        if(throwable != null && throwable.getMessage()!=null && !throwable.getMessage().isEmpty()) {
            Toast.makeText(mContext, throwable.getMessage() + " " + event, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(mContext, mContext.getString(R.string.could_not_connect_to_server) + " " + event, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The body is turned back into text and parsed as DefaultPojo; on success the broadcast
     * carries the negated state, then the local copy is toggled to match it and the icon redrawn.
     */
    private void responseBookmarkingAPI(retrofit2.Response response) {
        if (response.code() == 200 && response.body() != null) {
            Gson gson = new Gson();
            DefaultPojo defaultPojo = gson.fromJson(response.body().toString(), DefaultPojo.class);
            if (defaultPojo.getStatus()) {
                Toast.makeText(mContext, defaultPojo.getMessage(), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("broadcastAction")
                        .putExtra("parameter", currentAudio.getId().toString())
                        .putExtra("bundleData", String.valueOf(!currentAudio.getBookmark()))
                        .putExtra("callByPlayer", "orlin")
                        .putExtra("actionType", "actionBookmark");
                mContext.sendBroadcast(intent);
                currentAudio.setBookmark(!currentAudio.getBookmark());
                ivBookmark.setImageResource(currentAudio.getBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);
            } else Toast.makeText(mContext, defaultPojo.getError().getMessage(), Toast.LENGTH_SHORT).show();
        } else commonFunctions.commonCheckResponse(response);
    }

    /**
     * Success marks the item seen and tells other screens; any other outcome, including a status
     * of false, resets the flag to "No" so a later tick can report again.
     */
    private void responseVisitingNewsAPI(retrofit2.Response response) {
        if (response.code() == 200 && response.body() != null) {
            Gson gson = new Gson();
            DefaultPojo defaultPojo = gson.fromJson(response.body().toString(), DefaultPojo.class);
            if (defaultPojo.getStatus()) {
                Intent intent = new Intent("broadcastAction")
                        .putExtra("parameter", currentAudio.getId().toString())
                        .putExtra("callByPlayer", "orlin")
                        .putExtra("bundleData", "Yes")
                        .putExtra("actionType", "actionVisitingNews");
                mContext.sendBroadcast(intent);
                currentAudio.setNewsSeen("Yes");
                return;
            }
        } else commonFunctions.commonCheckResponse(response);
        currentAudio.setNewsSeen("No");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        commonFunctions.HideProgressDialog();
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_IO:
                Toast.makeText(mContext, mContext.getString(R.string.io_error), Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Toast.makeText(mContext, mContext.getString(R.string.media_error), Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Toast.makeText(mContext, mContext.getString(R.string.media_server_error), Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Toast.makeText(mContext, mContext.getString(R.string.stream_offline), Toast.LENGTH_LONG).show();
                stopPlayer();
                break;
        }
        return false;
    }

    /**
     * Builds a new sheet on every tap and shows the item's external link in a WebView; the
     * progress dialog shown here is hidden in onPageFinished.
     */
    private void initializeLinkDialog() {
        View view = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.link_dialog, null);
        BottomSheetDialog dialog = new BottomSheetDialog(mContext);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        ImageView ivBack = dialog.findViewById(R.id.ivBack);
        if (ivBack != null) ivBack.setVisibility(View.VISIBLE);
        commonFunctions.ShowProgressDialog(mContext.getString(R.string.toast_please_wait));
        WebView webView = dialog.findViewById(R.id.webView);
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
                    // In night mode the page's body text is recolored white through a JavaScript
                    // URL once loading finishes, to match the dark background set above.
                    if (CustomSharedPreference.getInstance(mContext).isNightModeEnabled()) {
                        view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"#FFFFFF\");");
                    }
                }
            });

            if (ivBack != null) ivBack.setOnClickListener(v -> dialog.dismiss());
            webView.loadUrl(currentAudio.getExternalLink());
            dialog.show();
        }
    }


    /*
     * This method is used to show Share
     * through variable apps like WhatsApp, Email, Hang-outs etc*/
    public void onShareClick(Activity activity, MostWatchedModal.Datum newsModel) {
        // Setting up the branch link

        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier("content/" + newsModel.getId())
                .setContentImageUrl(newsModel.getNewsThumb());

        // The item's fields travel as control parameters on the shared link, so a receiving app
        // can read title, description, media link, date, provider, author and images from it.
        LinkProperties linkProperties = new LinkProperties()
                .setChannel("Display")
                .setFeature("sharing")
                .setCampaign("Article Sharing")
                .setStage("user")
                .addControlParameter("article_description",newsModel.getDescription())
                .addControlParameter("thumb_image",newsModel.getProvider().getThumb())
                .addControlParameter("article_url",newsModel.getMedia().getHref())
                .addControlParameter("article_date",newsModel.getCreatedAt())
                .addControlParameter("article_provider",newsModel.getProvider().getName())
                .addControlParameter("article_title",newsModel.getTitle())
                .addControlParameter("article_author",newsModel.getAuthor())
                .addControlParameter("cover_image",newsModel.getNewsThumb());

        String messageTitle = mContext.getResources().getString(R.string.message_title);
        // The message body ends with the item title after a space.
        String messageBody = mContext.getResources().getString(R.string.message_body) + " " + newsModel.getTitle();
        String moreOption = mContext.getResources().getString(R.string.show_more);
        String sharingTitle = mContext.getResources().getString(R.string.share_title);
        // The share sheet lists the preferred channels first, with a more option for the rest.
        ShareSheetStyle shareSheetStyle = new ShareSheetStyle(mContext, messageTitle, messageBody)
                .setMoreOptionStyle(ContextCompat.getDrawable(mContext,android.R.drawable.ic_menu_more), moreOption)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.HANGOUT)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
                .setAsFullWidthStyle(true)
                .setSharingTitle(sharingTitle);
        // A null activity shows no share sheet; the listener callbacks are left empty, so no share
        // result is handled.
        if(activity != null) {
            branchUniversalObject.showShareSheet(activity, linkProperties, shareSheetStyle,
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

                        @Override
                        public void onChannelSelected(String channelName) {
                        }
                    });
        }
    }
}
