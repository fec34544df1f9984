/*
 * Plays news audio items one at a time in a bottom-sheet player and a mini player, and keeps a
 * foreground service, analytics and the backend informed. A request goes through showPlayerScreen
 * or showPlayerScreenNew, which check the subscription or SKU state. It then passes to
 * initiatePlay, which sets the Previous/Next state and asks for a connectivity check. The check's
 * reply reaches response, which hands the stream to the MediaPlayer and prepares it
 * asynchronously; onPrepared starts the foreground service, and playback begins when the "init"
 * broadcast reaches the receiver. While playing, a one-second handler chain updates the seek bar
 * and time labels, shows the rating panel, and reports the item as seen once enough ticks have
 * passed; completion moves on through the Next button's click path. mediaPlayer, currentAudio and
 * listNewsNew are shared by all of these paths, and mediaPlayer is null after stopPlayer until the
 * next item builds a new one.
 */
package com.ixviro.utils;

import android.Manifest;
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
import android.webkit.WebSettings;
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
import com.ixviro.responseAPI.ResponseNews;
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
 * One object serves as the listener for its own views, the MediaPlayer callbacks, the seek bar and
 * the app's async interfaces. response receives connectivity-check results and the chosen playback
 * speed, while onResponse and onError receive the results of the backend calls.
 */
public class NewListPlayer implements View.OnClickListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener,
        SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        CallBackResponse,
        ApiResponse,
        View.OnTouchListener {


    /**
     * True from the moment a source is handed to the player until the "init" broadcast; while
     * true, buffering updates leave the loading indicator alone.
     */
    boolean buffering;
    /**
     * The item being shown and played; response replaces it only when a different item arrives,
     * and stopPlayer leaves it in place.
     */
    public NewNewResponse.Data.NewsListItem currentAudio;
    private Context mContext;
    private CommonFunctions commonFunctions;
    private CommonDialogs commonDialogs;
    /**
     * Read from the player on every startPlayer call; all percent-to-milliseconds conversions for
     * the seek bar divide or multiply by it.
     */
    private int mediaFileLengthInMilliseconds;
    private BottomSheetDialog dialogPlayer;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the player; it carries the one-second progress tick.
     */
    private Handler handler = new Handler();
    /**
     * Set only when a call pauses playback, so the end of the call resumes only what the call
     * itself paused.
     */
    boolean lastStatePlaying = false;


    private ImageView ivPlayPause, ivLogo, logo;
    private TextView tvStartTime, tvEndTime, tvSpeed;
    private TextView tvTitle, tvDescription, tvAuthorName, tvProvider;
    private TextView timeDate;
    private AppCompatSeekBar seekBarProgress;
    private ImageView ivBookmark, ivPrevious, ivNext;
    // Media Player
    private MediaPlayer mediaPlayer;
    private ProgressBar pbLoading, pbMLoading, pbMPlayer;
    // Mini Player
    private ImageView ivMPlayPause, ivMiniPlayer;
    private TextView tvMPTitle;
    private View miniPlayer;
    /**
     * The last state computed by buttonEnableStatus, handed to the service in onPrepared.
     */
    boolean nextButton, previousButton;
    /**
     * The number of ticks that must pass before the item is reported as seen.
     */
    private long requiredSecForAPI;
    // BroadCast Receiver
    public BroadcastReceiver mReceiver;
    /**
     * Label of the current speed (such as "1x"), handed to the speed dialog and shown in tvSpeed.
     */
    private String currentPlayBackSpeed;
    /**
     * The list that Previous and Next walk through; replaced on every initiatePlay.
     */
    private List<NewNewResponse.Data.NewsListItem> listNewsNew;
    /**
     * Speed factor that startPlayer applies on API 23 and above each time it starts playback.
     */
    float playBackValue = 1.0f;
    private InternetServices internetServices;
    private Intent serviceIntent;
    private RelativeLayout like_lay;
    private ImageView like, dislike;
    private RelativeLayout link;
    private ImageView link_add;

    /**
     * "L", "D" or null; it is sent with the visiting call, and null there means a plain seen
     * report without a rating.
     */
    private String feedBack = null;

    /**
     * Guards against registering twice and tells the unregister branch on API 31+ whether there is
     * anything to remove.
     */
    private boolean callStateListenerRegistered = false;
    // Listener registered below API 31, kept so that the same one can be removed again
    private PhoneStateListener phoneStateListener;
    // Pauses playback during a call and resumes it once the call ends
    private CallStateListener callStateListener = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new CallStateListener() {
        @Override
        public void onCallStateChanged(int state) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Playback resumes only if the call had paused it; the flag is cleared on
                    // every idle event.
                    if (lastStatePlaying) {
                        startPlayer();
                    }
                    lastStatePlaying = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // startPlayer toggles, so calling it while the player is playing pauses it.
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
     * Joins TelephonyCallback with its CallStateListener interface so that a single object can be
     * passed to registerTelephonyCallback. The field above is built only on API 31+, where
     * TelephonyCallback exists.
     */
    private abstract static class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public abstract void onCallStateChanged(int state);
    }

    /**
     * Leaves every field at its default: no views, helpers or media player exist, so any method
     * that touches them needs the two-argument constructor.
     */
    public NewListPlayer() {
    }

    /**
     * The dialog and mini-player views come first because initializeDialog wires the mini player's
     * click listener. The receiver is registered last so that a broadcast arriving at once finds
     * the views, the player and the helpers already set.
     */
    public NewListPlayer(Context context, View view) {
        mContext = context;
        miniPlayer = view;
        initializeDialog();
        initializeMiniPlayer();
        initializeMediaPlayer();
        commonFunctions = new CommonFunctions(mContext);
        commonDialogs = new CommonDialogs(mContext);
        internetServices = new InternetServices(mContext);
        serviceIntent = new Intent(mContext, ForegroundPlayerService.class);
        broadcastMethod();
    }

    private void broadcastMethod() {

        // The receiver handles two kinds of message on this action: bookmark updates (parameter,
        // bundleData, actionType) and player commands, which come in the "com.ixviro.action.main"
        // extra.
        IntentFilter intentReceive = new IntentFilter("broadcastAction");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String parameter = intent.getStringExtra("parameter");
                String bundleData = intent.getStringExtra("bundleData");
                String action = intent.getStringExtra("com.ixviro.action.main");

                // Bookmark changes are applied only while the sheet is closed; with the sheet
                // open, responseBookmarkingAPI updates the icon itself. A change applies only to
                // the item now loaded, matched by id.
                if (parameter != null && bundleData != null && "actionBookmark".equals(intent.getStringExtra("actionType")) && !dialogPlayer.isShowing()) {
                    int idParameter = Integer.parseInt(parameter);
                    if (currentAudio != null && currentAudio.getId() == idParameter) {

                        // Boolean.valueOf yields true only for "true" in any letter case; any
                        // other text gives false.
                        currentAudio.setBookmark(Boolean.valueOf(bundleData));
                        ivBookmark.setImageResource(currentAudio.getBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);
                    }


                }
                if (action != null) {

                    switch (action) {
                        // Ends the loading state, registers for call events and toggles the
                        // player; because a freshly prepared player is not playing, the toggle
                        // starts it.
                        case "com.ixviro.action.init":

                            buffering = false;
                            streaming(false);
                            stateCallListener(true);
                            startPlayer();
                            break;

                        case "com.ixviro.action.prev":
                            // Going through performClick reuses the bounds checks in onClick;
                            // after stopPlayer the null player causes these commands to be
                            // ignored.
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

                    }
                }

            }
        };
        // Registered through the app's helper rather than directly on the context.
        CommonFunctions.registerNotExportedReceiver(this.mContext, mReceiver, intentReceive);

    }

    private void initializeMiniPlayer() {
        // Binds the mini-player views; the title is selected, which a TextView needs before a
        // marquee ellipsize set in the layout will scroll.
        ivMPlayPause = miniPlayer.findViewById(R.id.ivMPlayPause);
        pbMPlayer = miniPlayer.findViewById(R.id.pbMPlayer);
        pbMLoading = miniPlayer.findViewById(R.id.pbLoading);
        tvMPTitle = miniPlayer.findViewById(R.id.tvMPTitle);
        ivMiniPlayer = miniPlayer.findViewById(R.id.ivMiniPlayer);
        ivMPlayPause.setOnClickListener(this);
        tvMPTitle.setSelected(true);
    }

    private void initializeMediaPlayer() {
        // Called from the constructor and again from response after stopPlayer has released and
        // nulled the previous player; each new player reports its buffering, completion,
        // preparation and errors to this object.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Resets only the label; playBackValue keeps its last value.
        currentPlayBackSpeed = "1x";
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    private void primarySeekBarProgressUpdater() {
        // Played fraction as a percent, for example 30000 ms of 120000 ms gives 0.25 × 100 = 25,
        // which is shown on both the sheet's and the mini player's bar.
        int progress = (int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100);
        seekBarProgress.setProgress(progress);
        pbMPlayer.setProgress(progress);
        // Re-arms the tick; when this runs inside the tick itself, this call is what keeps the
        // once-per-second chain going.
        startRunnable();
    }

    private void initializeDialog() {
        // Inflated without a parent and then set as the content of a new bottom sheet whose window
        // background is transparent.
        View playerDialog = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.res_media_player, null);
        dialogPlayer = new BottomSheetDialog(mContext);
        if (dialogPlayer.getWindow() != null) {
            dialogPlayer.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialogPlayer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPlayer.setContentView(playerDialog);
        dialogPlayer.setCancelable(true);
        seekBarProgress = dialogPlayer.findViewById(R.id.seekBar);
        if (seekBarProgress != null) {
            // With a maximum of 100, progress values are percents of mediaFileLengthInMilliseconds
            // throughout the class.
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
        like = dialogPlayer.findViewById(R.id.like);
        dislike = dialogPlayer.findViewById(R.id.dislike);
        link = dialogPlayer.findViewById(R.id.link);
        link_add = dialogPlayer.findViewById(R.id.link_add);

        if (currentAudio != null) {
            if (currentAudio.getExternalLink() == null || currentAudio.getExternalLink().equals("") || currentAudio.getExternalLink().equals("null")) {
                link.setVisibility(View.GONE);
            } else {
                link.setVisibility(View.VISIBLE);
            }
        }


        dialogPlayer.findViewById(R.id.ivBack).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.tvClose).setOnClickListener(this);
        ivPlayPause.setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivForward).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivBackword).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.tvSpeed).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivBookmark).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.share).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivPrevious).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.ivNext).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.link_add).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.like).setOnClickListener(this);
        dialogPlayer.findViewById(R.id.dislike).setOnClickListener(this);
        miniPlayer.setOnClickListener(this);
        // The speed control is hidden below API 23, where MediaPlayer has no setPlaybackParams.
        tvSpeed.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills both players from currentAudio, which must be set and must have media and a provider.
     * It is called only when the loaded item changes, so the rating icons are reset here.
     */
    private void setDataOnPlayer() {
        // A new item starts unrated.
        feedBack = null;
        like.clearColorFilter();
        dislike.clearColorFilter();

        // Each new item sends a listen-start event before the views are filled.
        fireBaseEventCall(currentAudio.getMedia().getAudio(), currentAudio.getTitle());
        tvTitle.setText(currentAudio.getTitle());
        tvMPTitle.setText(currentAudio.getTitle());
        tvDescription.setText(currentAudio.getDescription());
        tvAuthorName.setText(currentAudio.getAuthor());
        tvProvider.setText(currentAudio.getProvider().getName());
        ivBookmark.setImageResource(currentAudio.getBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);
        String thumbUrl = currentAudio.getNewsThumb();

        // A missing or empty thumbnail URL shows the nopreview image in both the sheet and the
        // mini player instead of a Glide load.
        if (thumbUrl != null && !thumbUrl.isEmpty()) {
            Glide.with(mContext).load(thumbUrl).centerCrop().into(ivLogo);
            Glide.with(mContext).load(thumbUrl).centerCrop().into(ivMiniPlayer);
        } else {
            ivLogo.setImageResource(R.drawable.nopreview);
            ivMiniPlayer.setImageResource(R.drawable.nopreview);
        }

        String providerThumbUrl = currentAudio.getProvider().getThumb();
        if (providerThumbUrl != null && !providerThumbUrl.isEmpty()) {
            Glide.with(mContext).load(providerThumbUrl).into(logo);
        } else {
            logo.setImageResource(R.drawable.nopreview);
        }

        timeDate.setText(currentAudio.getModified_date());
    }

    /**
     * Runs only when stored credentials exist, parsing them from JSON. The app and Branch events
     * are each submitted to their own single-thread executor so that neither tracking call runs on
     * the caller's thread.
     */
    private void fireBaseEventCall(String audioQueue, String newsTitle) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        String credentialsDetail = CustomSharedPreference.getInstance(mContext).getCredentialsDetail();
        if (credentialsDetail != null) {
            final ResponseLogin userCredentials = new Gson().fromJson(credentialsDetail, ResponseLogin.class);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(() -> {
                AppTrackEvents.listenStartEvent(mContext, userCredentials.getId().toString(), userCredentials.getEmail(), audioQueue, newsTitle, firebaseAnalytics.getFirebaseInstanceId(), firebaseAnalytics);
            });
            executor = Executors.newSingleThreadExecutor();
            executor.submit(() -> {
                BranchTrackEvents.listenStartEventBranch(mContext, userCredentials.getId().toString(), userCredentials.getEmail(), audioQueue, newsTitle, firebaseAnalytics.getFirebaseInstanceId());
            });
        }
    }

    public void showPlayerScreen() {
        // Shows the sheet again as it stands, without loading or changing any item.
        dialogPlayer.show();
    }

    /**
     * The invalid-appearance check ends the call before anything else. Users whose type is
     * "telekom" are checked against their stored plan first; all others are gated only by
     * loadAllSKU.
     */
    public void showPlayerScreen(NewNewResponse.Data.NewsListItem newsList, List<NewNewResponse.Data.NewsListItem> newsListItem) {
        if (CommonFunctions.isInValidAppearance()) {
            return;
        }

        String userData = CustomSharedPreference.getInstance(mContext).getCredentialsDetail();

        if (userData != null && CustomSharedPreference.getInstance(mContext).getUserType().equals("telekom")) {
            ResponseLogin responseLogin = new Gson().fromJson(userData, ResponseLogin.class);

            // The plan check completes asynchronously, so playback starts later from its callback.
            // A failed task plays nothing and shows nothing.
            SpecialUserUtils.INSTANCE.isPlanActiveForSpecialUser(responseLogin.getEmail(), task -> {
                if (task.isSuccessful()) {
                    String subscriptionEndDate = task.getResult().getString("membershipEndDate");
                    boolean isActive = SpecialUserUtils.INSTANCE.isSubscriptionDateValid(subscriptionEndDate);
                    if (isActive) {
                        initiatePlay(newsList, newsListItem);
                    } else {
                        // When the plan has lapsed, loadAllSKU on the hosting MainActivity
                        // decides; false means nothing is played.
                        boolean loadAllSKU = ((MainActivity) mContext).loadAllSKU();
                        if (loadAllSKU) {
                            initiatePlay(newsList, newsListItem);
                        }
                    }
                }
            });
        } else {
            boolean loadAllSKU = ((MainActivity) mContext).loadAllSKU();
            if (loadAllSKU) {
                initiatePlay(newsList, newsListItem);
            }
        }
    }

    /**
     * Follows the same gating as showPlayerScreen, but first shows or hides the external-link
     * button for the incoming item.
     */
    public void showPlayerScreenNew(NewNewResponse.Data.NewsListItem newsList, List<NewNewResponse.Data.NewsListItem> newsListItem) {
        if (CommonFunctions.isInValidAppearance()) {
            return;
        }

        if (newsList != null) {
            // A null link, an empty string or the literal text "null" all count as having no link.
            if (newsList.getExternalLink() == null || newsList.getExternalLink().equals("") || newsList.getExternalLink().equals("null")) {
                link.setVisibility(View.GONE);
            } else {
                link.setVisibility(View.VISIBLE);
            }
        }

        String userData = CustomSharedPreference.getInstance(mContext).getCredentialsDetail();

        if (userData != null && CustomSharedPreference.getInstance(mContext).getUserType().equals("telekom")) {
            ResponseLogin responseLogin = new Gson().fromJson(userData, ResponseLogin.class);

            SpecialUserUtils.INSTANCE.isPlanActiveForSpecialUser(responseLogin.getEmail(), task -> {
                if (task.isSuccessful()) {
                    String subscriptionEndDate = task.getResult().getString("membershipEndDate");
                    boolean isActive = SpecialUserUtils.INSTANCE.isSubscriptionDateValid(subscriptionEndDate);
                    if (isActive) {
                        initiatePlay(newsList, newsListItem);
                    } else {
                        boolean loadAllSKU = ((MainActivity) mContext).loadAllSKU();
                        if (loadAllSKU) {
                            initiatePlay(newsList, newsListItem);
                        }
                    }
                }
            });
        } else {
            boolean loadAllSKU = ((MainActivity) mContext).loadAllSKU();
            if (loadAllSKU) {
                initiatePlay(newsList, newsListItem);
            }
        }
    }

    /**
     * An item without an id is ignored. Otherwise the list is stored, the navigation buttons are
     * set, and a connectivity check runs whose reply comes back to response. There, any body other
     * than the three API tags is taken as this item.
     */
    private void initiatePlay(NewNewResponse.Data.NewsListItem news, List<NewNewResponse.Data.NewsListItem> listNews) {


        if (news == null || news.getId() == null) {
            return;
        }

        listNewsNew = listNews;
        // Navigation is possible only with two or more items; for example, a null list, an empty
        // list or a single-item list disables both buttons.
        boolean isEnable = !(listNewsNew == null || listNewsNew.isEmpty() || listNewsNew.size() == 1);
        buttonEnableStatus(isEnable, isEnable, news);
        internetServices.isOnline(this, "actionInternetCheck", news);
    }

    /**
     * Applies the same rules as the NewsListItem overload below, looking the item up through the
     * ResponseNews variant of indexInList.
     */
    private void buttonEnableStatus(boolean previousStatus, boolean nextStatus, ResponseNews news) {
        if (previousStatus && nextStatus) {
            int positionOfItem = indexInList(news);
            // indexInList also returns 0 when the item is not in the list, which disables
            // Previous in that case.
            if (positionOfItem == 0) {
                previousStatus = false;
            } else if (positionOfItem == (listNewsNew.size() - 1)) {
                nextStatus = false;
            }
        }
        ivNext.setEnabled(nextStatus);
        ivPrevious.setEnabled(previousStatus);
        nextButton = nextStatus;
        previousButton = previousStatus;
        ivNext.setColorFilter(ContextCompat.getColor(mContext, nextStatus ? R.color.blueWhite : R.color.colorAccentTransparent), PorterDuff.Mode.SRC_IN);
        ivPrevious.setColorFilter(ContextCompat.getColor(mContext, previousStatus ? R.color.blueWhite : R.color.colorAccentTransparent), PorterDuff.Mode.SRC_IN);
    }


    private void buttonEnableStatus(boolean previousStatus, boolean nextStatus, NewNewResponse.Data.NewsListItem news) {
        // With both buttons allowed, position alone decides: in a list of 5, index 0 disables
        // Previous, index 4 disables Next, and any index from 1 to 3 keeps both.
        if (previousStatus && nextStatus) {
            int positionOfItem = indexInList(news);
            if (positionOfItem == 0) {
                previousStatus = false;
            } else if (positionOfItem == (listNewsNew.size() - 1)) {
                nextStatus = false;
            }
        }
        ivNext.setEnabled(nextStatus);
        ivPrevious.setEnabled(previousStatus);
        nextButton = nextStatus;
        previousButton = previousStatus;
        // Enabled buttons are tinted blueWhite and disabled ones colorAccentTransparent, so the
        // look follows the flags.
        ivNext.setColorFilter(ContextCompat.getColor(mContext, nextStatus ? R.color.blueWhite : R.color.colorAccentTransparent), PorterDuff.Mode.SRC_IN);
        ivPrevious.setColorFilter(ContextCompat.getColor(mContext, previousStatus ? R.color.blueWhite : R.color.colorAccentTransparent), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; the same method also serves the mini player, which
        // opens the full sheet.
        switch (view.getId()) {
            case R.id.ivBack:
                dialogPlayer.dismiss();
                break;
            case R.id.ivMPlayPause:
            case R.id.ivPlayPause:
                startPlayer();
                break;
            case R.id.tvClose:
                stopPlayer();
                break;
            case R.id.flMiniPlayer:
                // Reopening from the mini player goes back through the full gating path with the
                // current item. Because that item is already loaded, response only shows the sheet
                // again.
                showPlayerScreen(currentAudio, listNewsNew);
                break;
            case R.id.ivBackword:
                if (mediaPlayer != null) {
                    // Steps back 10 s but not below 0; for example, from 4000 ms the player seeks
                    // to 0 and the bar shows 0.
                    int currentPosition = Math.max(mediaPlayer.getCurrentPosition() - 10000, 0);
                    int progress = (int) (((float) currentPosition / mediaFileLengthInMilliseconds) * 100);
                    seekBarProgress.setProgress(progress);
                    mediaPlayer.seekTo(currentPosition);
                }
                break;
            case R.id.ivForward:
                if (mediaPlayer != null) {
                    // Steps forward 10 s but not past the duration; for example, from 115000 ms in
                    // 120000 ms the player seeks to 120000 and the bar shows 100.
                    int currentPosition = Math.min(mediaPlayer.getCurrentPosition() + 10000, mediaPlayer.getDuration());
                    int progress = (int) (((float) currentPosition / mediaFileLengthInMilliseconds) * 100);
                    // The rating panel appears here under the same rule as in the tick: the item
                    // has no stored feedback and the elapsed label is past 00:30 or at least a
                    // minute.
                    if ((Objects.equals(currentAudio.getFeedback(), null) || Objects.equals(currentAudio.getFeedback(), "null") || Objects.equals(currentAudio.getFeedback(), ""))
                            // The label is empty after a stop until the first tick.
                            && tvStartTime.getText().toString().split(":").length == 2
                            && ((Integer.parseInt(tvStartTime.getText().toString().split(":")[1]) > 30) || ((Integer.parseInt(tvStartTime.getText().toString().split(":")[0]) > 0)))) {
                        like_lay.setVisibility(View.VISIBLE);
                    }
                    seekBarProgress.setProgress(progress);
                    mediaPlayer.seekTo(currentPosition);
                }
                break;
            case R.id.seekBar:
                // A click seeks to the bar's current percent, but only while the player is
                // playing.
                changeOnTouchAndClick(seekBarProgress.getProgress());
                break;
            case R.id.tvSpeed:
                // The chosen speed comes back through response under "actionPlaybackSpeed".
                commonDialogs.dialogSelectSpeed(this, currentPlayBackSpeed);
                break;
            case R.id.ivBookmark:

                // Bookmarking needs a logged-in user; without one, only a warning is shown.
                // Otherwise a progress dialog shows the add or remove message, and the call goes
                // out after the connectivity check.
                if (GlobalClass.getInstance().getLoginCredentials() == null) {
                    commonFunctions.customSweetAlertListener(mContext.getString(R.string.logged_in), mContext.getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                } else {
                    String toastMSG;
                    if (currentAudio.getBookmark()) {
                        toastMSG = mContext.getString(R.string.removing_bookmark);
                    } else {
                        toastMSG = mContext.getString(R.string.adding_bookmark);
                    }
                    commonFunctions.ShowProgressDialog(toastMSG);
                    internetServices.isOnline(this, "actionInternetCheck", "bookmarkedAPI");
                }
                break;
            case R.id.ivPrevious:
                // Not finding the item counts as index 0, so Previous does nothing for it.
                int currentPosition = indexInList(currentAudio);
                if (currentPosition == 0) {
                    break;
                }
                showPlayerScreen(listNewsNew.get(currentPosition - 1), listNewsNew);
                break;
            case R.id.ivNext:
                currentPosition = indexInList(currentAudio);
                // Not finding the item counts as index 0, so Next then opens index 1. Past the end
                // of the list, with no list, or with a single item, nothing happens.
                currentPosition = currentPosition + 1;
                if (listNewsNew == null) {
                    break;
                } else if (currentPosition == listNewsNew.size()) {
                    break;
                } else if (listNewsNew.size() == 1) {
                    break;
                }
                // Unlike Previous, this path also refreshes the link button for the new item.
                showPlayerScreenNew(listNewsNew.get(currentPosition), listNewsNew);
                break;
            case R.id.share:
                onShareClick((AppCompatActivity) mContext, currentAudio);
                break;
            case R.id.like:

                if (GlobalClass.getInstance().getLoginCredentials() == null) {
                    commonFunctions.customSweetAlertListener(mContext.getString(R.string.logged_in), mContext.getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                } else {
                    // The like is shown at once and sent with the same visiting call as a seen
                    // report, carrying "L".
                    feedBack = "L";
                    like.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimarySecond), PorterDuff.Mode.SRC_IN);
                    internetServices.isOnline(this, "actionInternetCheck", "likeDislikeNewsAPI");
                }
                break;
            case R.id.dislike:

                if (GlobalClass.getInstance().getLoginCredentials() == null) {
                    commonFunctions.customSweetAlertListener(mContext.getString(R.string.logged_in), mContext.getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                } else {
                    // The dislike is shown at once and sent with the same visiting call, carrying
                    // "D".
                    feedBack = "D";
                    dislike.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimarySecond), PorterDuff.Mode.SRC_IN);
                    internetServices.isOnline(this, "actionInternetCheck", "likeDislikeNewsAPI");
                }
                break;
            case R.id.link_add:
                // Opens the item's external link in a separate sheet.
                initializeLinkDialog();
                break;
        }

    }

    /**
     * Returns the first index whose id equals the item's id. It returns 0 for a null, empty or
     * single-item list and for an item that is not present, so callers cannot tell 0 from "not
     * found".
     */
    private int indexInList(ResponseNews news) {
        int listPosition = 0;
        if (listNewsNew != null && !listNewsNew.isEmpty() && listNewsNew.size() != 1) {
            for (int index = 0; index < listNewsNew.size(); index++) {
                if (listNewsNew.get(index).getId().equals(news.getId())) {
                    listPosition = index;
                    break;
                }
            }
        }
        return listPosition;
    }

    private int indexInList(NewNewResponse.Data.NewsListItem news) {
        int listPosition = 0;
        if (listNewsNew != null && !listNewsNew.isEmpty() && listNewsNew.size() != 1) {
            for (int index = 0; index < listNewsNew.size(); index++) {
                if (listNewsNew.get(index).getId().equals(news.getId())) {
                    listPosition = index;
                    break;
                }
            }
        }
        return listPosition;
    }

    public void stopPlayer() {
        // Cancels the pending tick before releasing, so no tick reaches the released player.
        // Nulling the player makes the next item build a new one in response. The UI and service
        // steps below run even when there was no player.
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
        // Also removes the call listener and stops the foreground service, so no call event or
        // notification outlives the player.
        stopService();
    }

    private void startPlayer() {

        if (mediaPlayer == null) {
            return;
        }
        mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
        // The seen threshold is recomputed from the duration on every toggle.
        requiredSecForAPI = TimeUnit.MILLISECONDS.toSeconds(commonFunctions.getDurationPercent(mediaFileLengthInMilliseconds, 20));
        // Clears any pending tick before the state changes; the final call at the end re-arms the
        // tick for the new state.
        startRunnable();

        tvEndTime.setText(mContext.getString(R.string.remaining_time, timeInSec(mediaFileLengthInMilliseconds)));
        if (!mediaPlayer.isPlaying()) {
            if (seekBarProgress.getProgress() < 99) {
                // Resuming seeks to the bar's percent: for example, 120000 / 100 × 25 = 30000 ms.
                // From 99 percent up, no seek is made. The integer division drops any remainder
                // under 100 ms.
                int currentPosition = (mediaFileLengthInMilliseconds / 100) * seekBarProgress.getProgress();
                mediaPlayer.seekTo(currentPosition);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Each start reapplies the chosen speed, including a speed picked while paused.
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


        // Tells the service the new state through the "intent" extra so its controls can follow.
        Intent startIntent = new Intent(mContext, ForegroundPlayerService.class);
        startIntent.setAction("com.ixviro.action.button.play.pause");
        startIntent.putExtra("intent", mediaPlayer.isPlaying());
        mContext.startService(startIntent);


        // After a pause, the startRunnable reached from here finds the player stopped and posts
        // nothing, so the tick ends; after a start, it arms the next tick.
        primarySeekBarProgressUpdater();
    }

    /**
     * true registers one listener for call-state changes, using TelephonyCallback on API 31+ and
     * PhoneStateListener below that; false removes whichever one was registered and clears the
     * flag.
     */
    private void stateCallListener(boolean register) {

        if (register) {
            // Registered once, and only by the player that holds a media player: the service's
            // "init" reaches every player, and reaches this one again for each new item.
            if (callStateListenerRegistered || mediaPlayer == null) return;
            PhoneStateListener phoneStateListeners = new PhoneStateListener() {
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On API 31+, registration happens only with READ_PHONE_STATE granted; without it,
                // playback simply ignores calls.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    mgr.registerTelephonyCallback(mContext.getMainExecutor(), callStateListener);
                    callStateListenerRegistered = true;
                }
            } else {
                // The listener is kept in a field so that the unregister branch can pass the same
                // object back with LISTEN_NONE.
                phoneStateListener = phoneStateListeners;
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                callStateListenerRegistered = true;
            }
        } else {
            TelephonyManager mgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (callStateListenerRegistered) {
                    mgr.unregisterTelephonyCallback(callStateListener);
                }
            } else if (phoneStateListener != null) {
                // LISTEN_NONE is sent with the listener registered above.
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                phoneStateListener = null;
            }
            callStateListenerRegistered = false;
        }
    }

    // Updates the progress every second and reports the news as seen once enough of it has been played
    private void startRunnable() {
        // A tick still pending (a pause and play within the second) is dropped, so one chain runs.
        handler.removeCallbacks(runnable);
        if (mediaPlayer.isPlaying()) {
            // Each run updates the bars, the labels and the rating panel, counts one tick and may
            // report the item as seen.
            runnable = () -> {
                // stopPlayer nulls the player, so a tick that is already running stops here.
                if (mediaPlayer == null) {
                    return;
                }
                // This call re-posts the next tick through startRunnable, which replaces this
                // runnable with a fresh one.
                primarySeekBarProgressUpdater();
                tvStartTime.setText(timeInSec(mediaPlayer.getCurrentPosition()));
                // Shows the rating panel once the elapsed label passes 00:30 or reaches a minute,
                // for an item with no stored feedback: "00:31" or "01:05" qualifies, "00:30" does
                // not.
                if ((Objects.equals(currentAudio.getFeedback(), null) || Objects.equals(currentAudio.getFeedback(), "null") || Objects.equals(currentAudio.getFeedback(), ""))
                        && ((Integer.parseInt(tvStartTime.getText().toString().split(":")[1]) > 30) ||
                        ((Integer.parseInt(tvStartTime.getText().toString().split(":")[0]) > 0)))) {
                    like_lay.setVisibility(View.VISIBLE);
                }
                tvEndTime.setText(mContext.getString(R.string.remaining_time, timeInSec(mediaFileLengthInMilliseconds - mediaPlayer.getCurrentPosition())));
                // Counts ticks rather than reading the position, so seeking does not advance the
                // count; onPrepared resets it for each item.
                processedRunning++;
                Log.println(Log.DEBUG, "Media Player:", "Processing run: " + processedRunning);
                Log.println(Log.DEBUG, "Media Player:", "Required run: " + requiredSecForAPI);
                if (processedRunning > requiredSecForAPI) {
                    // Reported only for a logged-in user and an item not yet marked "Yes".
                    if (GlobalClass.getInstance().getLoginCredentials() != null && !currentAudio.getNews_seen().equals("Yes")) {
                        Log.d("ReadyForSeen", String.valueOf(processedRunning));
                        Log.println(Log.DEBUG, "Media Player:", "ReadyForSeen: " + processedRunning);
                        internetServices.isOnline(this, "actionInternetCheck", "visitingNewsAPI");
                        // Marked "Yes" at once so later ticks send no second report; a failed
                        // connectivity check or response sets it back to "No", which lets a later
                        // tick try again.
                        currentAudio.setNews_seen("Yes");
                    }

                }

            };
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Ticks counted for the current item since it was prepared.
     */
    private int processedRunning = 0;
    /**
     * The tick that is currently posted; kept so that removeCallbacks can cancel exactly that one.
     */
    private Runnable runnable;

    /**
     * Formats milliseconds as minutes and leftover seconds: 125000 ms gives 2 minutes and 125 −
     * 120 = 5 seconds, so "02:05". Minutes are not capped at 59, so 6000000 ms gives "100:00".
     */
    private String timeInSec(int duration) {

        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Seeks on each touch event reaching the bar.
        if (view.getId() == R.id.seekBar) {
            changeOnTouchAndClick(seekBarProgress.getProgress());
        }

        // Returning false lets the SeekBar still handle the touch itself.
        return false;
    }

    private void changeOnTouchAndClick(int progress) {
        // Seeks only while playing; a paused player picks up the bar's position when startPlayer
        // resumes it.
        if (mediaPlayer.isPlaying()) {
            int currentPosition = (mediaFileLengthInMilliseconds / 100) * progress;
            mediaPlayer.seekTo(currentPosition);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        ivPlayPause.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        ivMPlayPause.setImageResource(R.drawable.ic_play_simple);
        ivNext.performClick();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The secondary bar shows the buffered percent. Outside the initial buffering, the loading
        // indicator shows when playback has passed the buffered part: for example, progress 40
        // with 35 buffered shows it, and 35 with 40 buffered hides it.
        seekBarProgress.setSecondaryProgress(percent);
        if (!buffering) {
            streaming(!(seekBarProgress.getProgress() <= percent));
        }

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

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        processedRunning = 0;
        serviceIntent.setAction("com.ixviro.action.startforeground");
        serviceIntent.putExtra("intent", new Gson().toJson(currentAudio));
        serviceIntent.putExtra("nextButton", nextButton);
        serviceIntent.putExtra("previousButton", previousButton);
        serviceIntent.putExtra("playType", "new");
        mContext.startService(serviceIntent);
    }

    @Override
    public void response(boolean isSuccessResponse, Object responseBody, String action) {
        // Dispatches on the action tag: connectivity results carry the API tag or the item in
        // responseBody, and the speed dialog sends the label it picked.
        switch (action) {
            case "actionInternetCheck":
                if (isSuccessResponse) {
                    switch (responseBody.toString()) {
                        case "visitingNewsAPI":
                        case "likeDislikeNewsAPI":
                            // Seen reports, likes and dislikes share one endpoint; feedBack
                            // decides which one it is, and it is also stored on the item so the
                            // rating panel stops appearing.
                            new ApiServiceInterface<>().get(this, ApiGlobalAccess.getApiInterface().getVisitingNews(currentAudio.getId(), feedBack), "visitingNewsAPI", null);
                            currentAudio.setFeedback(feedBack);
                            break;
                        case "bookmarkedAPI":
                            new ApiServiceInterface<>().get(this, ApiGlobalAccess.getApiInterface().getRemoveAddBookmark(String.valueOf(currentAudio.getId())), "bookmarkedAPI", null);
                            break;
                        default:
                            // Any other body is an item sent by initiatePlay. With no player, one
                            // is built for it; a different item resets the current player; the
                            // same item leaves the player untouched.
                            NewNewResponse.Data.NewsListItem selectedAudio = (NewNewResponse.Data.NewsListItem) responseBody;
                            if (mediaPlayer == null) {
                                streaming(true);
                                initializeMediaPlayer();
                                currentAudio = selectedAudio;
                                setDataOnPlayer();
                            } else if (!selectedAudio.equals(currentAudio)) {
                                streaming(true);
                                // Reset returns the player to its idle state, which setDataSource
                                // requires before a new source can be set.
                                mediaPlayer.reset();
                                seekBarProgress.setProgress(0);
                                currentAudio = selectedAudio;
                                // Tells the service a new item is loading before its views are
                                // filled.
                                Intent loadingIntent = new Intent(mContext, ForegroundPlayerService.class);
                                loadingIntent.setAction("com.ixviro.action.loading");
                                mContext.startService(loadingIntent);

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
                            // Reached when the source was set or the same item is reopened: the
                            // sheet opens fully expanded and the mini player is shown.
                            bottomSheetBehaviour();
                            dialogPlayer.show();
                            miniPlayer.setVisibility(View.VISIBLE);
                            break;
                    }

                } else {
                    // A failed check for a seen report resets the flag so a later tick can send it
                    // again. No connection shows a toast; other failures show nothing.
                    if (responseBody != null && responseBody.toString().equals("visitingNewsAPI")) {
                        currentAudio.setNews_seen("No");
                    } else if (responseBody != null && responseBody.toString().equals("connectionNotAvailable")) {
                        Toast.makeText(mContext, mContext.getString(R.string.please_enable_your_internet), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "actionPlaybackSpeed":
                if (responseBody != null) {
                    // The label is shown as picked; a label not listed below changes the text but
                    // not the speed.
                    currentPlayBackSpeed = responseBody.toString();
                    tvSpeed.setText(currentPlayBackSpeed);
                    switch (responseBody.toString()) {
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
            default:
                break;
        }
    }

    private void stopService() {
        // Sent to the same service component that onPrepared started in the foreground.
        Intent stopIntent = new Intent(mContext, ForegroundPlayerService.class);
        stopIntent.setAction("com.ixviro.action.stopforeground");
        mContext.stopService(stopIntent);
    }

    private void bottomSheetBehaviour() {
        // Opens the sheet fully expanded; with collapsing skipped, a downward swipe hides it
        // instead of stopping halfway.
        FrameLayout bottomSheet = dialogPlayer.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
            BottomSheetBehavior.from(bottomSheet).setHideable(true);
        }
    }

    private void streaming(boolean status) {
        // true shows both spinners and hides both play buttons; INVISIBLE rather than GONE keeps
        // their space in the layout.
        pbLoading.setVisibility(status ? View.VISIBLE : View.GONE);
        pbMLoading.setVisibility(status ? View.VISIBLE : View.GONE);
        ivPlayPause.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
        ivMPlayPause.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
    }

    private void setPlaybackSpeed(float value) {
        // Stored on API 23+ and applied at once only while playing; a paused player receives it
        // from playBackValue the next time startPlayer starts it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            playBackValue = value;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(value));
            }
        }
    }

    //Network Dispatcher
    @Override
    public void onResponse(Response response, String msgCode, Object responseBody) {
        // Routes each backend reply by its tag; in every case the progress dialog is then closed.
        switch (msgCode) {
            case "bookmarkedAPI":
                responseBookmarkingAPI(response);
                break;
            case "visitingNewsAPI":
            case "likeDislikeNewsAPI":
                responseVisitingNewsAPI(response);
                // After a like or dislike succeeds, the rating panel hides 2 s later; a plain seen
                // report has a null feedBack and leaves the panel as it is.
                if (feedBack != null && !Objects.equals(feedBack, "")) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        like_lay.setVisibility(View.GONE);
                    }, 2000);
                }
                break;
        }
        commonFunctions.HideProgressDialog();
    }

    @Override
    public void onError(Throwable error, String msgCode) {
        // Any failed backend call stops playback entirely before showing the error text, or a
        // generic message when there is none, followed by the call's tag.
        stopPlayer();
        commonFunctions.HideProgressDialog();
        if (error != null && error.getMessage() != null && !error.getMessage().isEmpty()) {
            Toast.makeText(mContext, error.getMessage() + " " + msgCode, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.could_not_connect_to_server) + " " + msgCode, Toast.LENGTH_SHORT).show();
        }
    }

    private void responseBookmarkingAPI(Response response) {
        // Only a 200 response with a body is parsed; anything else goes to the shared response
        // check.
        if (response.code() == 200 && response.body() != null) {
            DefaultPojo responseBookmark = new Gson().fromJson(response.body().toString(), DefaultPojo.class);
            if (responseBookmark.getStatus()) {
                Toast.makeText(mContext, responseBookmark.getMessage(), Toast.LENGTH_SHORT).show();
                // The broadcast carries the new state (the reverse of the current one) so other
                // screens can update, and then the local item and icon are flipped.
                Intent intent = new Intent("broadcastAction")
                        .putExtra("parameter", currentAudio.getId().toString())
                        .putExtra("bundleData", String.valueOf(!currentAudio.getBookmark()))
                        .putExtra("callByPlayer", "robin")
                        .putExtra("actionType", "actionBookmark");
                mContext.sendBroadcast(intent);

                currentAudio.setBookmark(!currentAudio.getBookmark());
                ivBookmark.setImageResource(currentAudio.getBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);
            } else {
                // A status of false shows the server's error message and leaves the bookmark
                // unchanged.
                Toast.makeText(mContext, responseBookmark.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            commonFunctions.commonCheckResponse(response);
        }
    }

    private void responseVisitingNewsAPI(Response response) {
        // A successful report marks the item seen and tells other screens through the broadcast;
        // every other path ends by marking it "No".
        if (response.code() == 200 && response.body() != null) {
            DefaultPojo responseVisitingNews = new Gson().fromJson(response.body().toString(), DefaultPojo.class);
            if (responseVisitingNews.getStatus()) {
                Intent intent = new Intent("broadcastAction").putExtra("parameter", currentAudio.getId().toString())
                        .putExtra("callByPlayer", "robin")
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
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_IO:
                Toast.makeText(mContext, mContext.getString(R.string.io_error), Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Toast.makeText(mContext, mContext.getString(R.string.media_server_error), Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Toast.makeText(mContext, mContext.getString(R.string.stream_offline), Toast.LENGTH_LONG).show();
                stopPlayer();
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Toast.makeText(mContext, mContext.getString(R.string.media_error), Toast.LENGTH_SHORT).show();
                break;
        }
        // Returning false tells MediaPlayer the error was not handled, which under its contract
        // leads it to call onCompletion.
        return false;
    }

    private void initializeLinkDialog() {
        // Builds a new sheet for each click and loads the item's external link into its WebView.
        View dialogView = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.link_dialog, null);
        BottomSheetDialog dialogLink = new BottomSheetDialog(mContext);
        if (dialogLink.getWindow() != null) {
            dialogLink.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialogLink.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLink.setContentView(dialogView);
        dialogLink.setCancelable(true);


        ImageView back = dialogLink.findViewById(R.id.ivBack);
        if (back != null)
            back.setVisibility(View.VISIBLE);
        // The wait dialog stays until onPageFinished hides it.
        commonFunctions.ShowProgressDialog(mContext.getString(R.string.toast_please_wait));


        WebView webView = dialogLink.findViewById(R.id.webView);

        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // The background is chosen from the night-mode setting.
            webView.setBackgroundColor(Color.parseColor(CustomSharedPreference.getInstance(mContext).isNightModeEnabled() ? "#212121" : "#EDEDED"));
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation inside the page stays in this WebView instead of opening
                    // another app.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    commonFunctions.HideProgressDialog();
                    // In night mode, the page text is turned white after each page load by running
                    // a script in the page.
                    if (CustomSharedPreference.getInstance(mContext).isNightModeEnabled()) {
                        view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"#FFFFFF\");");
                    }
                }
            });

            if (back != null) {
                back.setOnClickListener(view -> dialogLink.dismiss());
            }
            // The sheet is shown only when the layout has a WebView.
            webView.loadUrl(currentAudio.getExternalLink());

            dialogLink.show();
        }
    }

    /**
     * Builds a Branch link for the item and opens Branch's share sheet; the listener callbacks are
     * left empty.
     */
    public void onShareClick(Activity context, NewNewResponse.Data.NewsListItem item) {
        // The canonical identifier is "content/" followed by the item id, for example
        // "content/42".
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier("content/" + item.getId())
                .setContentImageUrl(item.getNewsThumb());

        // The article's details travel as control parameters of the link, under the keys given
        // here.
        LinkProperties lp = new LinkProperties()
                .setChannel("Display")
                .setFeature("sharing")
                .setCampaign("Article Sharing")
                .setStage("user")
                .addControlParameter("article_description", item.getDescription())
                .addControlParameter("thumb_image", item.getProvider().getThumb())
                .addControlParameter("article_url", item.getMedia().getHref())
                .addControlParameter("article_date", item.getCreated_at())
                .addControlParameter("article_provider", item.getProvider().getName())
                .addControlParameter("article_title", item.getTitle())
                .addControlParameter("article_author", item.getAuthor())
                .addControlParameter("cover_image", item.getNewsThumb());

        ShareSheetStyle ss = new ShareSheetStyle(mContext, mContext.getResources().getString(R.string.message_title), mContext.getResources().getString(R.string.message_body) + " " + item.getTitle())
                .setMoreOptionStyle(ContextCompat.getDrawable(mContext, android.R.drawable.ic_menu_more), mContext.getResources().getString(R.string.show_more))
                // Share options shown in this order
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.HANGOUT)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
                .setAsFullWidthStyle(true)
                .setSharingTitle(mContext.getResources().getString(R.string.share_title));

        // With no activity, the link and style are built but no share sheet is shown.
        if (context != null) {
            buo.showShareSheet(context, lp, ss, new Branch.BranchLinkShareListener() {
                @Override
                public void onShareLinkDialogLaunched() {
                }

                @Override
                public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {
                }

                @Override
                public void onChannelSelected(String channelName) {
                }

                @Override
                public void onShareLinkDialogDismissed() {
                }

            });
        }
    }
}
