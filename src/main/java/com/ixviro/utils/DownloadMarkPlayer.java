/*
 * Plays downloaded audio items in a full-screen bottom-sheet player and a small mini-player bar,
 * both driven by one shared MediaPlayer. showPlayerScreen checks access, initiatePlay sets the
 * next/previous state, and response("START_PLAYER") loads the item and calls prepareAsync.
 * onPrepared starts the foreground service and playback, and a Handler chain then updates the seek
 * bar and time labels once a second while audio plays. startPlayer toggles between play and pause,
 * and the buttons, the service's broadcast commands and the call-state listeners all use it.
 * stopPlayer releases the player, hides both views, removes the call listener and stops the
 * service, so the next item builds a new player.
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
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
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
import com.ixviro.modalClasses.DownloadModel;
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

import java.text.ParseException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * One instance serves as the listener for every button, the seek bar, all MediaPlayer callbacks,
 * the speed dialog callback (CallBackResponse) and the network replies (ApiResponse), so all of
 * these share the fields below.
 */
public class DownloadMarkPlayer implements View.OnClickListener, View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        CallBackResponse, ApiResponse {

    /**
     * The full player sheet. The broadcast receiver checks whether it is showing before applying
     * bookmark changes made elsewhere.
     */
    private BottomSheetDialog dialogPlayer;
    private ProgressBar pbLoading, pbMLoading, pbMPlayer;
    private ImageView ivPlayPause, ivMPlayPause;
    private TextView tvStartTime, tvEndTime, tvMPTitle;
    private View miniPlayer;
    private ImageView ivLogo, ivMiniPlayer, ivBookmark;
    private TextView tvTitle, tvSpeed, tvDescription, tvAuthorName, tvProvider, timeDate;
    private ImageView logo;
    private RelativeLayout link, like_lay;
    private ImageView like, dislike;
    private Context mContext;
    private Runnable runnable;
    /**
     * Counts the one-second ticks of the progress runnable; onPrepared sets it back to 0 for each
     * new item.
     */
    private int processedRunning = 0;
    private AppCompatSeekBar seekBarProgress;
    /**
     * Duration of the current item in milliseconds, cached by startPlayer and onPrepared. Every
     * percentage and seek position divides by it, and it stays 0 until the first of those runs.
     */
    private int mediaFileLengthInMilliseconds;
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * created this object; the progress ticks run there.
     */
    private final Handler handler = new Handler();
    private CommonFunctions commonFunctions;
    private CommonDialogs commonDialogs;
    /**
     * Label of the chosen speed, such as "1x". It is passed to the speed dialog and shown in
     * tvSpeed.
     */
    private String currentPlayBackSpeed;
    private DownloadModel currentAudio;
    private InternetServices internetServices;
    private ImageView ivNext, ivPrevious;
    private Intent serviceIntent;
    private MediaPlayer mediaPlayer;
    /**
     * Items that next and previous move through. When it is null, empty or has one item, both
     * buttons are disabled and indexInList always returns 0.
     */
    private List<DownloadModel> listNews;
    /**
     * nextButton and previousButton mirror the enabled state of the two buttons and are sent to
     * the service in onPrepared. lastStatePlaying records that a call paused playback, so the idle
     * state can resume it.
     */
    boolean previousButton, nextButton, lastStatePlaying = false;
    /**
     * Speed applied on API 23 and up each time playback starts. setPlaybackSpeed only changes a
     * running player, so a paused player picks the value up here later.
     */
    float playBackValue = 1.0f;

    /**
     * Computed from the duration and the number 20 through CommonFunctions.getDurationPercent,
     * then converted from milliseconds to whole seconds.
     */
    private long requiredSecForAPI;
    /**
     * True from setDataSource/prepareAsync until the service's init broadcast arrives. While it is
     * true, onBufferingUpdate leaves the loading spinners alone.
     */
    boolean buffering;
    public BroadcastReceiver mReceiver;

    /**
     * Guards against registering the call listener twice. It is set only after a registration call
     * actually ran.
     */
    private boolean callStateListenerRegistered = false;
    private PhoneStateListener phoneStateListener;

    /**
     * Joins TelephonyCallback with its CallStateListener interface, so one field has a type that
     * registerTelephonyCallback accepts and that receives call-state changes.
     */
    private abstract static class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public abstract void onCallStateChanged(int state);
    }

    /**
     * Exists only on API 31 and up; older versions use phoneStateListener. Because startPlayer
     * toggles, calling it on a playing player pauses it, and calling it again when the phone goes
     * idle resumes it.
     */
    private final CallStateListener callStateListener = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new CallStateListener() {
        @Override
        public void onCallStateChanged(int state) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Resume playback when a call ends
                    if (lastStatePlaying) startPlayer();
                    lastStatePlaying = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Pause playback when a call starts
                    if (mediaPlayer.isPlaying()) {
                        lastStatePlaying = true;
                        // startPlayer pauses here because the player is currently playing.
                        startPlayer();
                    }
                    break;
            }
        }
    } : null;

    /**
     * Leaves the context and every view unset. Only the two-argument constructor prepares an
     * instance for use.
     */
    public DownloadMarkPlayer() {
    }

    /**
     * The order matters. initializeDialog attaches a click listener to miniPlayer, so the view
     * must be assigned first. The receiver is registered last because its commands use the views,
     * the player and commonFunctions built before it.
     */
    public DownloadMarkPlayer(Context context, View view) {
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

    /**
     * Listens for "broadcastAction" intents. These carry two kinds of message: bookmark changes
     * for an item id, and playback commands from the foreground service in the extra named
     * "com.ixviro.action.main".
     */
    private void broadcastMethod() {
        IntentFilter filter = new IntentFilter("broadcastAction");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For bookmark messages, parameter holds the item id as text and bundleData holds
                // the new flag as "true" or "false".
                String parameter = intent.getStringExtra("parameter");
                String bundleData = intent.getStringExtra("bundleData");
                String actionType = intent.getStringExtra("com.ixviro.action.main");

                // The change is applied only while the full player is hidden. While it shows,
                // responseBookmarkingAPI updates the bookmark state itself.
                if (parameter != null && bundleData != null && "actionBookmark".equals(intent.getStringExtra("actionType")) && !dialogPlayer.isShowing()) {
                    // Integer.parseInt throws NumberFormatException if parameter is not a whole
                    // number.
                    int news_id = Integer.parseInt(parameter);
                    if (currentAudio != null) {
                        // The item id is unboxed and compared with the parsed int, so only the
                        // item now loaded is updated.
                        if (currentAudio.getId() == news_id) {
                            currentAudio.setBookmark(Boolean.parseBoolean(bundleData));
                            ivBookmark.setImageResource(currentAudio.isBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);
                        }
                    }
                }

                // Service commands are matched as exact strings. Any other value, or a missing
                // extra, does nothing.
                if (actionType != null)
                    switch (actionType) {
                        // The init action ends the loading state, registers the call listener and
                        // starts playback unless onPrepared already did.
                        case "com.ixviro.action.init":
                            buffering = false;
                            streaming(buffering);
                            stateCallListener(true);
                            if (mediaPlayer != null && !mediaPlayer.isPlaying()) startPlayer();
                            break;
                        case "com.ixviro.action.next":
                            // Next and previous go through performClick, so the same list bounds
                            // checks in onClick apply as for a tap.
                            if (mediaPlayer != null) ivNext.performClick();
                            break;
                        case "com.ixviro.action.prev":
                            if (mediaPlayer != null) ivPrevious.performClick();
                            break;
                        case "com.ixviro.action.stop":
                            stopPlayer();
                            break;
                        case "com.ixviro.action.button.play.pause":
                            // startPlayer toggles, so one command serves both play and pause.
                            startPlayer();
                            break;
                    }
            }
        };
        CommonFunctions.registerNotExportedReceiver(mContext, mReceiver, filter);
    }

    /**
     * Binds the mini-player views from the view passed in. The play/pause button here shares its
     * click case with the full player's button.
     */
    private void initializeMiniPlayer() {
        ivMPlayPause = miniPlayer.findViewById(R.id.ivMPlayPause);
        pbMPlayer = miniPlayer.findViewById(R.id.pbMPlayer);
        pbMLoading = miniPlayer.findViewById(R.id.pbLoading);

        tvMPTitle = miniPlayer.findViewById(R.id.tvMPTitle);
        ivMiniPlayer = miniPlayer.findViewById(R.id.ivMiniPlayer);
        ivMPlayPause.setOnClickListener(this);
        // Selecting the title lets a marquee-ellipsized TextView scroll.
        tvMPTitle.setSelected(true);
    }

    /**
     * Creates a fresh player and routes buffering, completion, prepared and error events to this
     * object. It runs at construction and again in response after stopPlayer has set the player to
     * null.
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
     * Turns position into a 0 to 100 value for both bars; for example, 45,000 ms of 180,000 gives
     * 0.25 × 100 = 25. It then calls startRunnable, which schedules the next tick, so each tick
     * re-arms the chain for as long as playback continues.
     */
    private void primarySeekBarProgressUpdater() {
        int progress = (int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100);
        seekBarProgress.setProgress(progress);
        pbMPlayer.setProgress(progress);
        startRunnable();
    }

    /**
     * mContext must be an AppCompatActivity, or the cast throws. The seek bar max of 100 makes its
     * progress a percentage of the duration, the same scale primarySeekBarProgressUpdater writes.
     */
    private void initializeDialog() {
        @SuppressLint("InflateParams") View dialogView = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.res_media_player, null);
        dialogPlayer = new BottomSheetDialog(mContext);
        if (dialogPlayer.getWindow() != null)
            dialogPlayer.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPlayer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPlayer.setContentView(dialogView);
        dialogPlayer.setCancelable(true);
        seekBarProgress = dialogPlayer.findViewById(R.id.seekBar);
        if (seekBarProgress != null) {
            seekBarProgress.setMax(100);
            // Touch, click and stop-tracking events all end in changeOnTouchAndClick, so each
            // seeks to the bar's current percentage.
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

        // ivBack only hides the sheet and playback continues; tvClose calls stopPlayer.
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
        // The mini-player opens the full sheet through the flMiniPlayer case, so the view passed
        // to the constructor must have that id.
        miniPlayer.setOnClickListener(this);
        // Speed control is hidden below API 23, since setPlaybackParams is used only from that
        // level on.
        tvSpeed.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? View.GONE : View.VISIBLE);
    }

    /**
     * Logs a start-of-listening analytics event, then fills both players with the current item's
     * texts, bookmark icon and images. Missing or empty thumbnails fall back to the nopreview
     * drawable.
     */
    private void setDataOnPlayer() {
        fireBaseEventCall(String.valueOf(currentAudio.getId()), currentAudio.getTitle());

        tvTitle.setText(currentAudio.getTitle());
        tvMPTitle.setText(currentAudio.getTitle());
        tvDescription.setText(currentAudio.getDescription());
        tvAuthorName.setText(currentAudio.getAuthor());
        tvProvider.setText(currentAudio.getProviderName());
        ivBookmark.setImageResource(currentAudio.isBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);

        if (currentAudio.getNewsThumb() != null && !currentAudio.getNewsThumb().isEmpty()) {
            Glide.with(mContext).load(currentAudio.getNewsThumb()).centerCrop().into(ivLogo);
            Glide.with(mContext).load(currentAudio.getNewsThumb()).centerCrop().into(ivMiniPlayer);
        } else {
            ivLogo.setImageResource(R.drawable.nopreview);
            ivMiniPlayer.setImageResource(R.drawable.nopreview);
        }
        if (currentAudio.getWhiteThumbnail() != null && !currentAudio.getWhiteThumbnail().isEmpty()) {
            Glide.with(mContext).load(currentAudio.getWhiteThumbnail()).into(logo);
        } else {
            logo.setImageResource(R.drawable.nopreview);
        }
        // If the date can't be parsed, the stack trace is printed and timeDate keeps its previous
        // text.
        try {
            timeDate.setText(CommonFunctions.getDateFormat(currentAudio.getCreated_at()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the event only when saved login details exist, parsing them from JSON with Gson. The
     * Firebase and Branch events each run on their own single-thread executor, so that work
     * happens off the calling thread.
     */
    private void fireBaseEventCall(String newsID, String title) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        String cred = CustomSharedPreference.getInstance(mContext).getCredentialsDetail();
        if (cred != null) {
            ResponseLogin responseLogin = new Gson().fromJson(cred, ResponseLogin.class);

            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(() -> {
                AppTrackEvents.listenStartEvent(mContext, responseLogin.getId().toString(), responseLogin.getEmail(), newsID, title, mFirebaseAnalytics.getFirebaseInstanceId(), mFirebaseAnalytics);
            });

            Executors.newSingleThreadExecutor().submit(() -> {
                BranchTrackEvents.listenStartEventBranch(mContext, responseLogin.getId().toString(), responseLogin.getEmail(), newsID, title, mFirebaseAnalytics.getFirebaseInstanceId());
            });

        }
    }

    /**
     * Shows the sheet again without changing the loaded item.
     */
    public void showPlayerScreen() {
        dialogPlayer.show();
    }

    /**
     * Returns at once when CommonFunctions.isInValidAppearance says so. The link row is shown
     * unless the external link is null, empty or the literal text "null". Playback starts only
     * after the access checks below pass.
     */
    public void showPlayerScreen(DownloadModel news, List<DownloadModel> newsList) {
        if (CommonFunctions.isInValidAppearance()) return;
        if (news != null) {
            if (news.getExternalLink() != null && !news.getExternalLink().equals("") && !news.getExternalLink().equals("null"))
                link.setVisibility(View.VISIBLE);
            else link.setVisibility(View.GONE);
        }
        String cred = CustomSharedPreference.getInstance(mContext).getCredentialsDetail();
        // For one stored user type, the membership end date is looked up by email and checked
        // asynchronously. A valid date plays directly, an invalid one falls back to the loadAllSKU
        // check, and a failed lookup plays nothing.
        if (cred!=null && CustomSharedPreference.getInstance(mContext).getUserType().equals("telekom")) {
            ResponseLogin responseLogin = new Gson().fromJson(cred, ResponseLogin.class);

            SpecialUserUtils.INSTANCE.isPlanActiveForSpecialUser(responseLogin.getEmail(), task -> {
                if (task.isSuccessful()) {
                    String emilValue = task.getResult().getString("membershipEndDate");

                    Boolean response= SpecialUserUtils.INSTANCE.isSubscriptionDateValid(emilValue);
                    if(response){
                        initiatePlay(news,newsList);
                    }
                    else{
                        // mContext must be a MainActivity here, or the cast throws.
                        if (((MainActivity) mContext).loadAllSKU()) {
                           initiatePlay(news,newsList);
                        }
                    }
                }
            });
        }
        else{
            // For all other users, or when no credentials are stored, playback depends only on
            // loadAllSKU returning true.
            if (((MainActivity) mContext).loadAllSKU()) {
                initiatePlay(news,newsList);
            }
        }
    }

    /**
     * Ignores a null item or an item without an id. Any exception thrown while starting the player
     * is caught and dropped, so the call simply returns.
     */
    private void initiatePlay(DownloadModel news, List<DownloadModel> listNews) {

        if (news != null) {
            if (news.getId() != null) {
                this.listNews = listNews;
                // Both directions start enabled only when the list has two or more items;
                // buttonEnableStatus then narrows this by position. For example, the first of
                // three items gets next on and previous off.
                buttonEnableStatus(!(this.listNews == null || this.listNews.isEmpty() || this.listNews.size() == 1), !(this.listNews == null || this.listNews.isEmpty() || this.listNews.size() == 1), news);
                try {
                    response(true, news, "START_PLAYER");
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Disables previous at index 0 and next at the last index, and leaves both on in between.
     * Since indexInList returns 0 for an item not in the list, such an item is treated as the
     * first one. The icons are tinted with blueWhite when enabled and colorAccentTransparent when
     * disabled.
     */
    private void buttonEnableStatus(boolean nextAvailability, boolean previousAvailability, DownloadModel news) {
        if (nextAvailability && previousAvailability)
            if (indexInList(news) == 0) {
                nextAvailability = true;
                previousAvailability = false;
            } else if (indexInList(news) == listNews.size() - 1) {
                nextAvailability = false;
                previousAvailability = true;
            }

        ivNext.setEnabled(nextAvailability);
        ivPrevious.setEnabled(previousAvailability);
        // Kept for the service intent built in onPrepared.
        nextButton = nextAvailability;
        previousButton = previousAvailability;

        ivNext.setColorFilter(ContextCompat.getColor(mContext, nextAvailability ? R.color.blueWhite : R.color.colorAccentTransparent), android.graphics.PorterDuff.Mode.SRC_IN);
        ivPrevious.setColorFilter(ContextCompat.getColor(mContext, previousAvailability ? R.color.blueWhite : R.color.colorAccentTransparent), android.graphics.PorterDuff.Mode.SRC_IN);
    }

    /**
     * Dispatches every registered view by its id. Next and previous go back through
     * showPlayerScreen, so the access checks run again for each step.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flMiniPlayer:
                showPlayerScreen(currentAudio, listNews);
                break;
            case R.id.ivBack:
                dialogPlayer.dismiss();
                break;
            case R.id.tvClose:
                stopPlayer();
                break;
            case R.id.ivMPlayPause:
            case R.id.ivPlayPause:
                startPlayer();
                break;
            case R.id.ivForward:
                if (mediaPlayer != null) {
                    int progress;
                    // Jumps ahead 10 seconds but never past the end; for example, at 175,000 of
                    // 180,000 the target is 180,000 and progress becomes 100.
                    int time = Math.min(mediaPlayer.getCurrentPosition() + 10000, mediaPlayer.getDuration());
                    progress = (int) (((float) time / mediaFileLengthInMilliseconds) * 100);
                    // Reads the elapsed time shown as mm:ss; the like panel is shown once more
                    // than 30 seconds have been listened to or at least a full minute has passed.
                    // The label is empty after a stop until the first tick.
                    if (tvStartTime.getText().toString().split(":").length == 2) {
                        int seconds = Integer.parseInt(tvStartTime.getText().toString().split(":")[1]);
                        int minutes = Integer.parseInt(tvStartTime.getText().toString().split(":")[0]);
                        if (seconds > 30 || minutes > 0) {
                            like_lay.setVisibility(View.VISIBLE);
                        }
                    }
                    // The bar is moved at once rather than on the next tick.
                    seekBarProgress.setProgress(progress);
                    mediaPlayer.seekTo(time);
                }
                break;
            case R.id.ivBackword:
                if (mediaPlayer != null) {
                    int progress;
                    // The target never goes before the start of the track.
                    int time = Math.max(mediaPlayer.getCurrentPosition() - 10000, 0);
                    // For example, at 4,000 ms the target is 0 and progress is 0.
                    progress = (int) (((float) time / mediaFileLengthInMilliseconds) * 100);
                    seekBarProgress.setProgress(progress);
                    mediaPlayer.seekTo(time);
                }
                break;
            case R.id.ivNext:
                // The early returns leave onClick when the list is null, the current item is last
                // (for example index 2 of 3 gives 3, which equals the size) or the list has one
                // item.
                int nextIndex = indexInList(currentAudio);
                nextIndex = nextIndex + 1;
                if (listNews == null) {
                    return;
                } else if (nextIndex == listNews.size()) {
                    return;
                } else if (listNews.size() == 1) {
                    return;
                }
                showPlayerScreen(listNews.get(nextIndex), listNews);
                break;
            case R.id.ivPrevious:
                // A null or single-item list makes indexInList return 0, so this also returns
                // before reading listNews.
                int previousIndex = indexInList(currentAudio);
                if (previousIndex == 0) {
                    return;
                }
                showPlayerScreen(listNews.get(previousIndex - 1), listNews);
                break;
            case R.id.tvSpeed:
                // This object is passed as the callback; the chosen label is handled under
                // "actionPlaybackSpeed" in response.
                commonDialogs.dialogSelectSpeed(this, currentPlayBackSpeed);
                break;
            case R.id.ivBookmark:
                // A missing login shows a warning alert instead of calling the API.
                if (GlobalClass.getInstance().getLoginCredentials() == null) {
                    commonFunctions.customSweetAlertListener(mContext.getString(R.string.logged_in), mContext.getString(R.string.you_are_not_logged_in), CommonFunctions.WARNING_TYPE);
                } else {
                    // The message tells the user which way the bookmark is changing, based on its
                    // current state.
                    commonFunctions.ShowProgressDialog(mContext.getString(currentAudio.isBookmark() ? R.string.removing_bookmark : R.string.adding_bookmark));
                    // The reply comes to onResponse, which hides the progress dialog.
                    new ApiServiceInterface<>().get(this, ApiGlobalAccess.getApiInterface().getRemoveAddBookmark(String.valueOf(currentAudio.getId())), "bookmarkedAPI", null);
                }
                break;
            case R.id.seekBar:
                // Clicking the bar seeks to its current percentage.
                changeOnTouchAndClick(seekBarProgress.getProgress());
                break;
            case R.id.share:
                // mContext must be an AppCompatActivity for this cast.
                onShareClick((AppCompatActivity) mContext, currentAudio);
                break;
            case R.id.link_add:
                initializeLinkDialog();
                break;
        }
    }

    /**
     * Linear search by id using equals. It returns 0 when the item isn't found or when the list is
     * null, empty or has one item, so 0 also means "not found".
     */
    private int indexInList(DownloadModel news) {
        int position = 0;
        if (listNews != null && !listNews.isEmpty() && listNews.size() != 1) {
            for (int i = 0; i < listNews.size(); i++) {
                if (listNews.get(i).getId().equals(news.getId())) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Same search and the same 0 result rules, matching by the id of a news list item.
     */
    private int indexInList(NewNewResponse.Data.NewsListItem newsListItem) {
        int position = 0;
        if (listNews != null && !listNews.isEmpty() && listNews.size() != 1) {
            for (int i = 0; i < listNews.size(); i++) {
                if (listNews.get(i).getId().equals(newsListItem.getId())) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Callbacks are removed before release so no pending tick reads a released player. Setting the
     * player to null makes the next START_PLAYER build a new one. The rest of the teardown runs
     * even when the player is already null.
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
     * Toggles between play and pause. When starting, it resumes from the seek bar percentage if
     * below 99; for example, 180,000 / 100 = 1,800 × 40 = 72,000 ms. Integer division drops up to
     * 99 ms. At 99 or 100 it keeps the current position.
     */
    private void startPlayer() {
        if (mediaPlayer == null)
            return;
        mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
        requiredSecForAPI = TimeUnit.MILLISECONDS.toSeconds(commonFunctions.getDurationPercent(mediaFileLengthInMilliseconds, 20));
        // At this point a player about to start is not yet playing, so no tick is posted here. The
        // call at the end of the method posts one once the new state is set.
        startRunnable();
        tvEndTime.setText(mContext.getString(R.string.remaining_time, timeInSec(mediaFileLengthInMilliseconds)));
        if (!mediaPlayer.isPlaying()) {
            if (seekBarProgress.getProgress() < 99) {
                int pos = (mediaFileLengthInMilliseconds / 100) * seekBarProgress.getProgress();
                mediaPlayer.seekTo(pos);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(playBackValue));
            mediaPlayer.start();
            ivPlayPause.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
            ivMPlayPause.setImageResource(R.drawable.ic_pause_simple);
        } else {
            mediaPlayer.pause();
            ivPlayPause.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
            ivMPlayPause.setImageResource(R.drawable.ic_play_simple);
        }
        Intent intent = new Intent(mContext, ForegroundPlayerService.class);
        intent.setAction("com.ixviro.action.button.play.pause");
        // The extra holds the state after the toggle, so the service shows a play or pause control
        // to match.
        intent.putExtra("intent", mediaPlayer.isPlaying());
        mContext.startService(intent);

        // Updates the bars right away and, if audio now plays, starts the one-second chain again.
        primarySeekBarProgressUpdater();
    }

    /**
     * Registers or removes the call-state listener that pauses playback during a phone call.
     * Registering again while already registered does nothing, and the PhoneStateListener is
     * made only once.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private void stateCallListener(boolean onOff) {
        if (onOff) {
            // Registered once, and only by the player that holds a media player: the service's
            // "init" reaches every player, and reaches this one again for each new item.
            if (callStateListenerRegistered || mediaPlayer == null) return;
            // Phone state listener, created once so that it can be removed again
            if (phoneStateListener == null) {
                phoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        switch (state) {
                            case TelephonyManager.CALL_STATE_IDLE:
                                // Resume playback when a call ends
                                if (lastStatePlaying) startPlayer();
                                lastStatePlaying = false;
                                break;
                            case TelephonyManager.CALL_STATE_RINGING:
                            case TelephonyManager.CALL_STATE_OFFHOOK:
                                // Pause playback when a call starts
                                if (mediaPlayer.isPlaying()) {
                                    lastStatePlaying = true;
                                    startPlayer();
                                }
                                break;
                        }
                        // Calls the base handler after the pause/resume logic.
                        super.onCallStateChanged(state, incomingNumber);
                    }
                };
            }
            // On API 31 and up, registration needs READ_PHONE_STATE. Without it, the flag stays
            // false and a later init broadcast tries again. Older versions register through listen
            // without that check.
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Check for READ_PHONE_STATE permission
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    telephonyManager.registerTelephonyCallback(
                            mContext.getMainExecutor(),
                            callStateListener
                    );
                    callStateListenerRegistered = true;
                }
            } else {
                // For older versions
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                callStateListenerRegistered = true;
            }
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Unregisters only what was registered, then clears the flag in every case.
                if (callStateListenerRegistered) {
                    telephonyManager.unregisterTelephonyCallback(callStateListener);
                }
            } else if (phoneStateListener != null) {
                // For older versions
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            callStateListenerRegistered = false;
        }
    }

    /**
     * Posts a single tick one second later, and only while the player is playing. The tick calls
     * primarySeekBarProgressUpdater, which calls back here, so the chain runs while audio plays
     * and stops on its own once paused.
     */
    private void startRunnable() {
        // A tick still pending (a pause and play within the second) is dropped, so one chain runs.
        handler.removeCallbacks(runnable);
        if (mediaPlayer.isPlaying()) {
            runnable = () -> {
                // A tick that fires after stopPlayer set the player to null does nothing.
                if (mediaPlayer == null)
                    return;
                primarySeekBarProgressUpdater();
                tvStartTime.setText(timeInSec(mediaPlayer.getCurrentPosition()));
                // Remaining time is the duration minus the position; for example, 180,000 − 45,000
                // = 135,000 ms shows as "02:15".
                tvEndTime.setText(mContext.getString(R.string.remaining_time, timeInSec(mediaFileLengthInMilliseconds - mediaPlayer.getCurrentPosition())));
                processedRunning += 1;
            };
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Formats as minutes and leftover seconds; for example, 135,000 ms gives 2 minutes and 135 −
     * 120 = 15 seconds, so "02:15". Minutes do not wrap at 60, so 3,900,000 ms shows "65:00".
     */
    private String timeInSec(int time) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(time), TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false lets the SeekBar handle the touch as usual. The seek uses the progress
        // before this event is applied.
        if (view.getId() == R.id.seekBar) changeOnTouchAndClick(seekBarProgress.getProgress());
        return false;
    }

    /**
     * Seeks only while playing; for example, 180,000 / 100 = 1,800 × 50 = 90,000 ms. When paused,
     * the next startPlayer seeks from the bar's progress instead.
     */
    private void changeOnTouchAndClick(int progress) {
        if (mediaPlayer.isPlaying()) {
            int positionInMS = (mediaFileLengthInMilliseconds / 100) * progress;
            mediaPlayer.seekTo(positionInMS);
        }
    }

    /**
     * On completion of audio the next audio in the list plays, if there is one.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Resets both icons to play, then moves to the next item. At the end of the list, or with
        // no list, the click returns without loading anything.
        ivPlayPause.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        ivMPlayPause.setImageResource(R.drawable.ic_play_simple);
        ivNext.performClick();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // Secondary progress shows the buffered percentage. Once loading is over, the spinners
        // appear when the play position is ahead of the buffer; for example, progress 60 with 40
        // buffered shows them.
        seekBarProgress.setSecondaryProgress(percent);
        if (!buffering) {
            streaming(seekBarProgress.getProgress() > percent);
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
        // Seeks to where the user released the thumb.
        changeOnTouchAndClick(seekBar.getProgress());
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        processedRunning = 0;

        serviceIntent.setAction("com.ixviro.action.startforeground");
        serviceIntent.putExtra("intent", new Gson().toJson(currentAudio));
        serviceIntent.putExtra("nextButton", nextButton);
        serviceIntent.putExtra("previousButton", previousButton);
        serviceIntent.putExtra("playType", "down");
        mContext.startService(serviceIntent);

        if (mediaPlayer == null)
            return;
        mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
        requiredSecForAPI = TimeUnit.MILLISECONDS.toSeconds(commonFunctions.getDurationPercent(mediaFileLengthInMilliseconds, 20));
        startRunnable();
        tvEndTime.setText(mContext.getString(R.string.remaining_time, timeInSec(mediaFileLengthInMilliseconds)));
        if (!mediaPlayer.isPlaying()) {
            if (seekBarProgress.getProgress() < 99) {
                int pos = (mediaFileLengthInMilliseconds / 100) * seekBarProgress.getProgress();
                mediaPlayer.seekTo(pos);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(playBackValue));
            mediaPlayer.start();
            ivPlayPause.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
            ivMPlayPause.setImageResource(R.drawable.ic_pause_simple);
        } else {
            mediaPlayer.pause();
            ivPlayPause.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
            ivMPlayPause.setImageResource(R.drawable.ic_play_simple);
        }
        Intent intent = new Intent(mContext, ForegroundPlayerService.class);
        intent.setAction("com.ixviro.action.button.play.pause");
        intent.putExtra("intent", mediaPlayer.isPlaying());
        mContext.startService(intent);
        primarySeekBarProgressUpdater();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Any open progress dialog is hidden. Only MEDIA_ERROR_UNKNOWN also stops the player.
        // Returning false makes MediaPlayer call onCompletion next, which tries to move on to the
        // next item.
        commonFunctions.HideProgressDialog();
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_IO:
                Toast.makeText(mContext, mContext.getString(R.string.io_error), Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Toast.makeText(mContext, mContext.getString(R.string.media_server_error), Toast.LENGTH_SHORT).show();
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

    @Override
    public void response(boolean onOff, Object data, String byWhom) {
        switch (byWhom) {
            case "START_PLAYER":
                DownloadModel news = (DownloadModel) data;
                if (mediaPlayer == null) {
                    streaming(true);
                    initializeMediaPlayer();
                    currentAudio = news;
                    setDataOnPlayer();
                } else if (!news.equals(currentAudio)) {
                    streaming(true);
                    mediaPlayer.reset();
                    seekBarProgress.setProgress(0);
                    currentAudio = news;
                    Intent intent = new Intent(mContext, ForegroundPlayerService.class);
                    intent.setAction("com.ixviro.action.loading");
                    mContext.startService(intent);
                    setDataOnPlayer();
                }
                try {
                    // Set before loading so onBufferingUpdate does not hide the spinners before
                    // the service's init broadcast.
                    buffering = true;
                    mediaPlayer.setDataSource(currentAudio.getUrlLink());
                    mediaPlayer.prepareAsync();
                } catch (IllegalStateException e) {
                    // When the same item is requested again the player already has a data source,
                    // so setDataSource throws; the dialog is still shown.
                    buffering = false;
                } catch (Exception e) {
                    // The file could not be opened: the player stops and says so.
                    Toast.makeText(mContext, mContext.getString(R.string.io_error), Toast.LENGTH_SHORT).show();
                    stopPlayer();
                    break;
                }
                // Opens the sheet fully expanded each time an item starts, and shows the
                // mini-player as well.
                bottomSheetBehaviour();
                dialogPlayer.show();
                miniPlayer.setVisibility(View.VISIBLE);
                break;
            case "actionPlaybackSpeed":
                // The label is stored and shown even when it matches none of the speed cases, in
                // which case the speed itself stays as it was.
                if (data != null) {
                    currentPlayBackSpeed = data.toString();
                    tvSpeed.setText(currentPlayBackSpeed);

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
                            setPlaybackSpeed(1f);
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
                            setPlaybackSpeed(2f);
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
     * Skipping the collapsed state means a drag down hides the sheet instead of leaving it half
     * open.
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
     * Shows or hides the loading spinners in both players together.
     */
    private void streaming(boolean status) {
        pbLoading.setVisibility(status ? View.VISIBLE : View.GONE);
        pbMLoading.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    /**
     * On API 23 and up, the value is stored for the next start and applied at once only while
     * playing. Below 23 nothing changes.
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
    public void onResponse(Response response, String serviceName, Object object) {
        switch (serviceName) {
            case "visitingNewsAPI":
                responseVisitingNewsAPI(response);
                break;
            case "bookmarkedAPI":
                responseBookmarkingAPI(response);
                break;
        }
        commonFunctions.HideProgressDialog();
    }

    @Override
    public void onError(Throwable throwable, String serviceName) {
        stopPlayer();
        commonFunctions.HideProgressDialog();
        if (throwable != null && throwable.getMessage() != null && !throwable.getMessage().isEmpty())
            Toast.makeText(mContext, throwable.getMessage() + " " + serviceName, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(mContext, mContext.getString(R.string.could_not_connect_to_server) + " " + serviceName, Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses the body's toString as a DefaultPojo. On success, it broadcasts the new bookmark
     * flag, which is the negation taken before the toggle, and then flips the local flag and its
     * icon. A failed status shows the server's error message.
     */
    private void responseBookmarkingAPI(Response<?> response) {
        Gson gson = new Gson();
        if (response.code() == 200 && (response.body() != null)) {
            DefaultPojo defaultPojo = gson.fromJson(response.body().toString(), DefaultPojo.class);
            if (defaultPojo.getStatus()) {
                Toast.makeText(mContext, defaultPojo.getMessage(), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("broadcastAction").putExtra("parameter", currentAudio.getId().toString()).putExtra("bundleData", String.valueOf(!currentAudio.isBookmark())).putExtra("callByPlayer", "sample_user").putExtra("actionType", "actionBookmark");
                mContext.sendBroadcast(intent);
                currentAudio.setBookmark(!currentAudio.isBookmark());
                ivBookmark.setImageResource(currentAudio.isBookmark() ? R.drawable.bookmark_sel : R.drawable.bookmark);
            } else {
                Toast.makeText(mContext, defaultPojo.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            commonFunctions.commonCheckResponse(response);
        }
    }

    private void responseVisitingNewsAPI(Response<?> response) {
        Gson gson = new Gson();
        if (response.code() == 200 && (response.body() != null)) {
            DefaultPojo defaultPojo = gson.fromJson(response.body().toString(), DefaultPojo.class);
            if (defaultPojo.getStatus()) {
                // Tells other screens that the item was opened. The item is marked "Yes" only on a
                // successful status, and "No" otherwise.
                Intent intent = new Intent("broadcastAction").putExtra("parameter", currentAudio.getId().toString()).putExtra("callByPlayer", "sample_user").putExtra("bundleData", "Yes").putExtra("actionType", "actionVisitingNews");
                mContext.sendBroadcast(intent);
                currentAudio.setNews_seen("Yes");
            } else
                currentAudio.setNews_seen("No");
        } else {
            // A non-200 code or an empty body goes to the shared response check and marks the item
            // "No".
            commonFunctions.commonCheckResponse(response);
            currentAudio.setNews_seen("No");
        }
    }

    /**
     * Builds a new bottom sheet each time and shows a progress dialog until the first page
     * finishes loading. Links inside the page load in the same WebView, and the background follows
     * the night-mode setting.
     */
    private void initializeLinkDialog() {
        @SuppressLint("InflateParams") View dialogView = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.link_dialog, null);
        BottomSheetDialog dialog = new BottomSheetDialog(mContext);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);

        ImageView ivBack = dialog.findViewById(R.id.ivBack);
        if (ivBack != null) {
            ivBack.setVisibility(View.VISIBLE);
        }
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
                    if (CustomSharedPreference.getInstance(mContext).isNightModeEnabled()) {
                        // In night mode, the page text is set to white after each load so it stays
                        // readable on the dark background.
                        view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"#FFFFFF\");");
                    }
                }
            });

            if (ivBack != null) {
                ivBack.setOnClickListener(v -> dialog.dismiss());
            }

            // Loads the current item's external link, the same link whose presence made the link
            // row visible in showPlayerScreen.
            webView.loadUrl(currentAudio.getExternalLink());
            dialog.show();
        }
    }

    /**
     * Builds a Branch deep link keyed "content/" plus the item id, with the item's fields as
     * control parameters. It opens a share sheet with a list of preferred channels. Nothing is
     * shown when activity is null.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    public void onShareClick(Activity activity, DownloadModel currentAudio) {
        // For deep link
        BranchUniversalObject buo = new BranchUniversalObject().setCanonicalIdentifier("content/" + currentAudio.getId()).setContentImageUrl(currentAudio.getNewsThumb());
        LinkProperties lp = new LinkProperties().setChannel("Display").setFeature("sharing").setCampaign("Article Sharing").setStage("user").addControlParameter("article_description", currentAudio.getDescription()).addControlParameter("thumb_image", currentAudio.getNewsThumb()).addControlParameter("article_url", currentAudio.getUrlLink()).addControlParameter("article_date", currentAudio.getCreated_at()).addControlParameter("article_provider", currentAudio.getProviderName()).addControlParameter("article_title", currentAudio.getTitle()).addControlParameter("article_author", currentAudio.getAuthor()).addControlParameter("cover_image", currentAudio.getNewsThumb());

        // For Regular share
        String subjectTitle = mContext.getResources().getString(R.string.message_title);
        // The share body is the message text followed by a space and the item title.
        String displayTitle = mContext.getResources().getString(R.string.message_body) + " " + currentAudio.getTitle();
        String showMore = mContext.getResources().getString(R.string.show_more);
        String shareTitle = mContext.getResources().getString(R.string.share_title);


        ShareSheetStyle ss = new ShareSheetStyle(mContext, subjectTitle, displayTitle)
                .setMoreOptionStyle(ContextCompat.getDrawable(mContext, android.R.drawable.ic_menu_more), showMore)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.HANGOUT)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
                .setAsFullWidthStyle(true)
                .setSharingTitle(shareTitle);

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

            });
        }
    }
}
