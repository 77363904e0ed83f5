/*
 * Runs the reader's listen mode. It inflates a settings panel the first time it is needed, and it
 * builds or rebuilds a ListenPlayer to match the mode and engine saved in TtsConfig. It then
 * starts, pauses, stops or releases that player while TextDraw marks the passage being spoken.
 * Mode MODE_REAL_VOICE plays a RealVoicePlayer fed from the book url or file path. The other modes
 * use a speech player picked by engine type: TingTingTtsPlayer for 0, XunfeiTtsPlayer otherwise.
 * The sleep timer lives on the activity. This class writes its seconds and minutes, starts or
 * cancels it, and mirrors it in three text views and six preset buttons. The listener fields route
 * UI events back into this controller. uiHandler is created only when a RealVoicePlayer is built,
 * and it is dropped when a speech player replaces it or the player is released.
 */
package com.tormelin.tts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.Analytics;
import com.tormelin.TextReaderActivity;
import com.tormelin.bookread.ListenStatus;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.common.BrightnessHelper;
import com.tormelin.common.SkinResources;
import com.tormelin.common.view.ContentFormatter;
import com.tormelin.common.widget.dialog.CommonDialog;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.DisplayUtil;
import com.fuchun.reader.R;
import com.iflytek.speech.SynthesizerListener;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Passed to XunfeiTtsPlayer through setUiCallback, so the overridden onListenStopped and
 * refreshRoleList below are the callback entry points that player receives.
 */
public class ListenModeController implements ListenUiCallback {

    TextViewerActivity activity;
    TextDraw textDraw;
    ListenHost listenHost;
    /**
     * Null until switchPlayer builds a player, and null again after releasePlayer or
     * destroyPlayer. Most methods check it first. updateTimerDisplay, applyTimer, updateProgress,
     * updateMax and updateSecondary read it directly, so they need a player to exist.
     */
    ListenPlayer listenPlayer;

    HorizontalScrollView ttsRoleScroll;
    private LinearLayout ttsRoleContainer;
    private RadioGroup ttsRoleGroup;
    /**
     * Given in dp and converted to pixels once by the constructor. Each role radio button built by
     * refreshRoleList gets this width.
     */
    int roleItemWidth = 110;

    /**
     * Holds the constructor's or updateBookSource's timeLimit times 1000: 300 becomes 300000. It
     * is handed unchanged to every RealVoicePlayer this class builds.
     */
    private int timerSeconds;
    /**
     * While true, hidePanel leaves the panel visible and the window flags alone, though it still
     * drops uiHandler messages 0 and 1. showPanel resets it to false.
     */
    boolean panelLocked = false;
    /**
     * A reading fraction that resumePanel scales twice: by 1000 for the seek bar and by 100 for
     * the percent label. 0.5 gives progress 500 and "50%". showPanel resets it to 0.
     */
    private float readPercent = 0.0F;
    /**
     * True between showDarkLayer and hideDarkLayer. hideDarkLayer uses it to report whether it
     * consumed the request.
     */
    private boolean screenDark = false;
    /**
     * Set false only at the end of resumePanel. It is set true by showPanel, and by hidePanel when
     * the panel is not locked. onKeyDown and isPanelVisible read it.
     */
    private boolean panelHidden = false;

    /**
     * Built once by showExitDialog and reused afterwards. startPlayback checks whether it is
     * showing when playback is blocked.
     */
    AlertDialog exitDialog = null;
    /**
     * Consumed by checkPendingResume, which clears it before rebuilding the role list and showing
     * the panel.
     */
    boolean pendingResume = false;

    private boolean timerEnabled = true;
    /**
     * The saved listen mode as used by the buttons. 0 selects the online button, 1 the local
     * button, and MODE_REAL_VOICE the real-voice button. For XunfeiTtsPlayer, mode 1 maps to
     * engine type 0 and any other mode to engine type 1.
     */
    int ttsMode = 1;
    /**
     * Engine 0 means TingTingTtsPlayer with the single-engine row and no role list. Any other
     * value means XunfeiTtsPlayer with a role strip and a volume bar.
     */
    int ttsEngine = 1;
    /**
     * Cleared at the start of refreshRoleList and set again only after the group has been rebuilt.
     * It stays false when the role arrays are missing.
     */
    boolean roleLoaded = false;

    /**
     * Empty until showPanel inflates the stub. Every later lookup goes through the views inside
     * it.
     */
    private LinearLayout readUiPanel = null;
    private LinearLayout exitLayout = null;
    private LinearLayout timerLayout = null;
    private LinearLayout readMode1Layout = null;
    private LinearLayout readMode2Layout = null;
    private LinearLayout readMode3Layout = null;
    private LinearLayout topPanel1 = null;
    private LinearLayout topPanel2 = null;
    private LinearLayout volumeLayout = null;

    /**
     * Two sets of mode buttons. The "2" and "3" suffixed ones serve the rows shown when real voice
     * is available. The plain onlineButton and localButton serve the row without it.
     * updateReadModeViews binds only the set that matches realVoiceAvailable.
     */
    private Button onlineButton2 = null;
    private Button localButton2 = null;
    private Button realButton2 = null;
    private Button onlineButton = null;
    private Button localButton = null;
    private Button localButton3 = null;
    private Button realButton3 = null;

    /**
     * The preset sleep-timer buttons, recoloured by updateTimerButtons and applyTimer. Exactly one
     * of them carries the select drawable after each update.
     */
    private Button time30Button = null;
    private Button time60Button = null;
    private Button time90Button = null;
    private Button time120Button = null;
    private Button timeNoLimitButton = null;
    private Button timeCustomButton = null;

    /**
     * Progress bar for the real-voice top panel, in the player's millisecond units. The playback
     * views bound next to it are looked up only while the mode is MODE_REAL_VOICE.
     */
    SeekBar listenProgressBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView preButton;
    ImageView stopButton;
    private ImageView nextButton;
    /**
     * Reading-progress bar for the speech modes, driven by a fraction scaled by 1000. It is
     * distinct from listenProgressBar, which tracks audio time.
     */
    private SeekBar listenProgressSeek = null;
    SeekBar volumeSeek = null;

    String bookPath = null;
    private String bookUrl = null;

    private static final int STATE_STOPPED = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_WAITING = 3;
    private static final int STATE_ERROR = 4;

    private static final int MSG_UPDATE_PROGRESS = 5;
    private static final int MSG_UPDATE_TIME = 6;
    private static final int MSG_HIDE_PANEL = 7;
    private static final int REQUEST_LISTEN_TIMEOUT = 200011;

    /**
     * True when a url and a path are both given, or when the path names an existing file. It picks
     * the button rows shown, and it decides whether mode MODE_REAL_VOICE may be kept.
     */
    private boolean realVoiceAvailable = false;
    public static final int MODE_REAL_VOICE = 2;
    int lastRole = 0;
    /**
     * Set when a saved MODE_REAL_VOICE is dropped to local because no source exists. releasePlayer
     * and updateBookSource then write MODE_REAL_VOICE back to TtsConfig. restartPlayback clears
     * it, because an explicit mode choice replaces the fallback.
     */
    private boolean ttsResumeNeeded = false;

    /**
     * Both callbacks are created together by initCallbacks the first time a RealVoicePlayer is
     * built. They are then reused by every later RealVoicePlayer.
     */
    private MediaPlayer.OnCompletionListener completionListener = null;
    private RealVoicePlayer.StateListener realVoiceCallback = null;
    /**
     * A RealVoiceHandler. The message codes 0 to 7 posted to it drive the real-voice progress and
     * state refreshes scheduled throughout this class.
     */
    Handler uiHandler = null;

    /**
     * Each listener wraps this controller and is created once, so rebinding views in
     * updateTopPanel or updateReadModeViews reuses the same instances.
     */
    private View.OnClickListener ttsControlClick = new TtsControlClickListener(this);
    private SeekBar.OnSeekBarChangeListener progressSeekListener = new ProgressSeekListener(this);
    private ListenPlayerEvents.Listener playerCallback = new PlayerEventHandler(this);
    private View.OnClickListener ttsPanelClick = new TtsPanelClickListener(this);
    private SeekBar.OnSeekBarChangeListener listenSeekListener = new ListenSeekListener(this);
    private SeekBar.OnSeekBarChangeListener volumeSeekListener = new VolumeSeekListener(this);
    private RadioGroup.OnCheckedChangeListener roleCheckListener = new RoleCheckListener(this);
    private View.OnClickListener readModeClick = new ReadModeClickListener(this);
    private View.OnClickListener timerClick = new TimerClickListener(this);
    private View.OnClickListener timerLayoutClick = new TimerLayoutClickListener(this);
    private View.OnClickListener exitClick = new ExitReadClickListener(this);
    public Handler messageHandler = new ListenMessageHandler(this);
    /**
     * Attached to the player in startPlayback only when a fresh ListenPosition is created.
     * releasePlayer and destroyPlayer detach it again.
     */
    SynthesizerListener synthesizerListener = new ListenSynthesizerListener(this);

    public ListenModeController(TextViewerActivity activity, TextDraw textDraw, ListenHost listenHost, String url, String path, int timeLimit) {
        this.activity = activity;
        this.textDraw = textDraw;
        this.listenHost = listenHost;

        // A source counts when url and path are both non-empty, or when path is non-empty and the
        // file exists. An empty url with an existing file therefore still enables real voice. When
        // neither holds, the book fields stay null and realVoiceAvailable stays false.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path) || !TextUtils.isEmpty(path) && new File(path) != null && new File(path).exists()) {
            this.bookUrl = url;
            this.bookPath = path;
            this.timerSeconds = timeLimit * 1000;
            this.realVoiceAvailable = true;
        }

        // TtsConfig must be initialised before the getMode and getEngineType reads below.
        TtsConfig.init(activity);
        this.roleItemWidth = DisplayUtil.dipToPx(this.roleItemWidth);
        this.ttsMode = TtsConfig.getMode();
        this.ttsEngine = TtsConfig.getEngineType();

        // A saved real-voice mode without a usable source is lowered to local mode.
        // resetToLocalMode also marks the choice for restoring later.
        if (!this.realVoiceAvailable && this.ttsMode == MODE_REAL_VOICE) {
            this.resetToLocalMode();
        }
    }

    /**
     * Forces mode 1 both in memory and in TtsConfig. It sets ttsResumeNeeded so that releasePlayer
     * or a later updateBookSource can put MODE_REAL_VOICE back.
     */
    final void resetToLocalMode() {
        this.realVoiceAvailable = false;
        this.ttsResumeNeeded = true;
        this.ttsMode = 1;
        TtsConfig.setMode(this.ttsMode);
    }

    public void setTextDraw(TextDraw textDraw) {
        this.textDraw = textDraw;
    }

    public boolean isScreenDark() {
        return this.screenDark;
    }

    /**
     * Prepares the panel without showing it. It inflates the stub on first use, binds the top,
     * mode and timer views, styles them, and restarts the timer text when the activity's timer is
     * counting or suspended. resumePanel does the actual showing.
     */
    public void showPanel() {
        this.readPercent = 0.0F;
        this.panelLocked = false;
        // The panel counts as hidden until resumePanel shows it, so isPanelVisible returns false
        // until then.
        this.panelHidden = true;

        // A ViewStub leaves the hierarchy once it is inflated, so the stub lookup only matters on
        // the first call. Later calls reuse readUiPanel.
        if (this.readUiPanel == null) {
            ViewStub stub = (ViewStub) this.activity.findViewById(R.id.stub_listen_setting);
            if (stub != null) {
                stub.setVisibility(View.VISIBLE);
            }
            this.readUiPanel = (LinearLayout) this.activity.findViewById(R.id.read_ui_ll);
        }

        if (this.activity != null && this.readUiPanel != null) {
            // Binds the top panel and mode rows with hide set to true, which keeps readUiPanel
            // GONE until resumePanel.
            this.updateTopPanel(true, true);
            this.updateReadModeViews(true);

            this.exitLayout = (LinearLayout) this.activity.findViewById(R.id.layout_exit_read);
            this.exitLayout.setOnClickListener(this.exitClick);

            this.timerLayout = (LinearLayout) this.activity.findViewById(R.id.ll_newTimer);
            this.timerLayout.setOnClickListener(this.timerLayoutClick);
            this.time30Button = (Button) this.activity.findViewById(R.id.time_30);
            this.time30Button.setOnClickListener(this.timerClick);
            this.time60Button = (Button) this.activity.findViewById(R.id.time_60);
            this.time60Button.setOnClickListener(this.timerClick);
            this.time90Button = (Button) this.activity.findViewById(R.id.time_90);
            this.time90Button.setOnClickListener(this.timerClick);
            this.time120Button = (Button) this.activity.findViewById(R.id.time_120);
            this.time120Button.setOnClickListener(this.timerClick);
            this.timeNoLimitButton = (Button) this.activity.findViewById(R.id.time_notime);
            this.timeNoLimitButton.setOnClickListener(this.timerClick);
            this.timeCustomButton = (Button) this.activity.findViewById(R.id.time_custom);
            this.timeCustomButton.setOnClickListener(this.timerClick);

            this.refreshUi();

            // syncTimerText only restarts the countdown when the activity reports no active timer
            // and time remains. Otherwise the call leaves the labels alone.
            if (this.activity != null && (this.activity.isTimerCounting() || this.activity.isTimerSuspended())) {
                this.syncTimerText();
            }
        }
    }

    /**
     * Chooses one of three mode rows. Row 1 is for speech without real voice. Row 2 is for
     * XunfeiTtsPlayer with real voice. Row 3 is for engine 0, and its real-voice button shows only
     * when a source exists. Views are looked up only when init is true, so the first call must
     * pass true.
     */
    private void updateReadModeViews(boolean init) {
        boolean note = this.ttsEngine == 0;

        if (init) {
            this.readMode1Layout = (LinearLayout) this.activity.findViewById(R.id.read_mode_1);
            this.readMode2Layout = (LinearLayout) this.activity.findViewById(R.id.read_mode_2);
            this.readMode3Layout = (LinearLayout) this.activity.findViewById(R.id.read_mode_3);

            if (this.realVoiceAvailable) {
                this.localButton3 = (Button) this.activity.findViewById(R.id.bt_read_local_3);
                this.realButton3 = (Button) this.activity.findViewById(R.id.bt_read_real_3);
                this.onlineButton2 = (Button) this.activity.findViewById(R.id.bt_read_online_2);
                this.localButton2 = (Button) this.activity.findViewById(R.id.bt_read_local_2);
                this.realButton2 = (Button) this.activity.findViewById(R.id.bt_read_real_2);

                this.onlineButton2.setOnClickListener(this.readModeClick);
                this.localButton2.setOnClickListener(this.readModeClick);
                this.realButton2.setOnClickListener(this.readModeClick);
                this.localButton3.setOnClickListener(this.readModeClick);
                this.realButton3.setOnClickListener(this.readModeClick);
            } else {
                this.localButton3 = (Button) this.activity.findViewById(R.id.bt_read_local_3);
                this.realButton3 = (Button) this.activity.findViewById(R.id.bt_read_real_3);
                // Without a real-voice source the local button in row 3 is the only speech choice
                // shown, so it gets no click listener.
                this.localButton3.setOnClickListener(null);
                this.onlineButton = (Button) this.activity.findViewById(R.id.bt_read_online);
                this.onlineButton.setOnClickListener(this.readModeClick);
                this.localButton = (Button) this.activity.findViewById(R.id.bt_read_local);
                this.localButton.setOnClickListener(this.readModeClick);
                this.realButton3.setOnClickListener(this.readModeClick);
            }
        }

        if (this.realVoiceAvailable) {
            if (note) {
                this.readMode1Layout.setVisibility(View.GONE);
                this.readMode2Layout.setVisibility(View.GONE);
                this.readMode3Layout.setVisibility(View.VISIBLE);
                this.realButton3.setVisibility(View.VISIBLE);
                // In row 3 with real voice, the local button is drawn selected with white text
                // unless MODE_REAL_VOICE is active, in which case it is drawn plain and gray.
                this.localButton3.setBackgroundResource(SkinResources.getResourceId("drawable", this.ttsMode == MODE_REAL_VOICE ? "read_left_nor" : "read_left_select", this.ttsMode == MODE_REAL_VOICE ? R.drawable.dn_day_read_left_nor : R.drawable.dn_day_read_left_select, !SettingContent.getInstance().isNightMode()));
                this.localButton3.setTextColor(this.ttsMode == MODE_REAL_VOICE ? this.activity.getResources().getColor(R.color.common_gray) : this.activity.getResources().getColor(R.color.white));
            } else {
                this.readMode1Layout.setVisibility(View.GONE);
                this.readMode2Layout.setVisibility(View.VISIBLE);
                this.readMode3Layout.setVisibility(View.GONE);
            }
        } else if (note) {
            this.readMode1Layout.setVisibility(View.GONE);
            this.readMode2Layout.setVisibility(View.GONE);
            this.readMode3Layout.setVisibility(View.VISIBLE);
            this.realButton3.setVisibility(View.GONE);
            // Without real voice, row 3 holds just the local button, always drawn with the
            // centre-selected background.
            this.localButton3.setBackgroundResource(R.drawable.dn_day_read_center_sel);
            this.localButton3.setTextColor(this.activity.getResources().getColor(R.color.white));
        } else {
            this.readMode1Layout.setVisibility(View.VISIBLE);
            this.readMode2Layout.setVisibility(View.GONE);
            this.readMode3Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows topPanel2, with the audio progress and transport buttons, for MODE_REAL_VOICE. In
     * other modes it shows topPanel1, with roles, reading progress, volume and speed. Views of
     * each kind are bound once, behind their null checks. The hide flag decides whether
     * readUiPanel ends up GONE or VISIBLE.
     */
    private void updateTopPanel(boolean init, boolean hide) {
        boolean note = this.ttsMode == MODE_REAL_VOICE;

        if (init) {
            this.topPanel1 = (LinearLayout) this.activity.findViewById(R.id.LinearLayouttop1);
            this.topPanel2 = (LinearLayout) this.activity.findViewById(R.id.LinearLayouttop2);
        }

        if (note) {
            // Binds the real-voice controls only once. After a mode switch the already bound views
            // are reused.
            if (this.listenProgressBar == null) {
                this.listenProgressBar = (SeekBar) this.activity.findViewById(R.id.listen_progress_seekBar_1);
                this.currentTimeView = (TextView) this.activity.findViewById(R.id.current_time_tv);
                this.totalTimeView = (TextView) this.activity.findViewById(R.id.total_time_tv);
                this.preButton = (ImageView) this.activity.findViewById(R.id.img_to_pre);
                this.stopButton = (ImageView) this.activity.findViewById(R.id.img_stop);
                this.nextButton = (ImageView) this.activity.findViewById(R.id.img_to_next);

                this.listenProgressBar.setOnSeekBarChangeListener(this.progressSeekListener);
                // The seek listener is registered both directly and through
                // ContentFormatter.bindSeekBar, for each bar bound here.
                ContentFormatter.bindSeekBar(this.listenProgressBar, this.progressSeekListener);
                this.preButton.setOnClickListener(this.ttsControlClick);
                this.stopButton.setOnClickListener(this.ttsControlClick);
                this.nextButton.setOnClickListener(this.ttsControlClick);
            }
        } else {
            if (this.ttsRoleGroup == null) {
                this.ttsRoleGroup = (RadioGroup) this.activity.findViewById(R.id.tts_role_group);
                this.ttsRoleGroup.setOnCheckedChangeListener(this.roleCheckListener);
                this.ttsRoleScroll = (HorizontalScrollView) this.activity.findViewById(R.id.tts_role_hscroll_view);
                this.ttsRoleContainer = (LinearLayout) this.activity.findViewById(R.id.LinearLayout_sdtt);
                this.ttsRoleContainer.setOnClickListener(this.ttsPanelClick);
                this.listenProgressSeek = (SeekBar) this.activity.findViewById(R.id.listen_progress_seekBar);
                this.listenProgressSeek.setOnSeekBarChangeListener(this.listenSeekListener);
                this.volumeSeek = (SeekBar) this.activity.findViewById(R.id.listen_volume_seekBar);
                this.volumeSeek.setOnSeekBarChangeListener(this.volumeSeekListener);
                ContentFormatter.bindSeekBar(this.listenProgressSeek, this.listenSeekListener);
                ContentFormatter.bindSeekBar(this.volumeSeek, this.volumeSeekListener);
                this.volumeLayout = (LinearLayout) this.activity.findViewById(R.id.ll_volume);
            }

            // Engine 0 shows a single tappable role container and hides the scrolling role list
            // and the volume row. Other engines show the list and the volume row.
            if (this.ttsEngine == 0) {
                this.ttsRoleContainer.setVisibility(View.VISIBLE);
                this.ttsRoleScroll.setVisibility(View.GONE);
                this.volumeLayout.setVisibility(View.GONE);
            } else {
                this.ttsRoleContainer.setVisibility(View.GONE);
                this.ttsRoleScroll.setVisibility(View.VISIBLE);
                this.volumeLayout.setVisibility(View.VISIBLE);
            }

            // Refreshes the reading percent from TextDraw, and loads the saved volume and speed
            // into their bars each time the speech panel is laid out.
            this.updateProgressFromReader();
            this.volumeSeek.setProgress(TtsConfig.getVolume());
            ((SeekBar) this.activity.findViewById(R.id.listen_speed_seekBar)).setProgress(TtsConfig.getSpeed());
        }

        // Whenever the real-voice bar is visible it is reset to an empty bar with loading texts.
        // updateMax and updateProgress later put in the player's duration and position.
        if (this.listenProgressBar != null && this.listenProgressBar.getVisibility() == View.VISIBLE) {
            this.listenProgressBar.setMax(6000000);
            this.listenProgressBar.setProgress(0);
            this.listenProgressBar.setSecondaryProgress(0);
            this.totalTimeView.setText(R.string.tag_scroll_loading);
            this.currentTimeView.setText(R.string.read_real_voice_default_begin);
        }

        this.topPanel1.setVisibility(note ? View.GONE : View.VISIBLE);
        this.topPanel2.setVisibility(note ? View.VISIBLE : View.GONE);
        this.readUiPanel.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void setReadPercent(float percent) {
        this.readPercent = percent;
    }

    /**
     * Builds or rebuilds listenPlayer from TtsConfig. With no player it only creates one. With an
     * existing player it relays out the top panel, recreates the player if its class no longer
     * fits the engine or mode, and then puts back the playback state captured beforehand.
     */
    public void switchPlayer(boolean init) {
        this.ttsMode = TtsConfig.getMode();
        this.ttsEngine = TtsConfig.getEngineType();

        if (this.listenPlayer == null) {
            if (this.ttsMode == MODE_REAL_VOICE) {
                this.listenPlayer = new RealVoicePlayer(this.activity, this.bookUrl, this.bookPath, this.timerSeconds);
                // Only a RealVoicePlayer needs uiHandler, so it is created here and cleared on the
                // speech branch.
                this.createHandler();
                if (this.completionListener == null) {
                    this.initCallbacks();
                }
                this.listenPlayer.setOnCompletionListener(this.completionListener);
                this.listenPlayer.setStateListener(this.realVoiceCallback);
            } else {
                this.clearHandler();
                if (this.ttsEngine == 0) {
                    this.listenPlayer = new TingTingTtsPlayer(this.activity);
                } else {
                    this.listenPlayer = new XunfeiTtsPlayer(this.activity);
                    ((XunfeiTtsPlayer) this.listenPlayer).setUiCallback(this);
                    // For XunfeiTtsPlayer, mode 1 selects engine type 0 and any other mode selects
                    // engine type 1.
                    if (this.ttsMode == 1) {
                        this.listenPlayer.setEngineType(0);
                    } else {
                        this.listenPlayer.setEngineType(1);
                    }
                }
                this.listenPlayer.setVolume(TtsConfig.getVolume());
                // Speed is floored at 1, so a saved speed of 0 still plays at rate 1.
                this.listenPlayer.playRate = Math.max(1, TtsConfig.getSpeed());
            }
            this.listenPlayer.setPlayerListener(this.playerCallback);
        } else {
            // The old player's state is kept so that, at the end, the new or reconfigured player
            // is set to the same state.
            int stage = this.listenPlayer.getState();
            // The init argument doubles as the hide flag, so switchPlayer(true) leaves the panel
            // hidden and switchPlayer(false) shows it.
            this.updateTopPanel(false, init);

            // recreate the player when the selected engine no longer matches it
            if (this.listenPlayer instanceof TingTingTtsPlayer && this.ttsEngine == 1
                    || this.listenPlayer instanceof XunfeiTtsPlayer && this.ttsEngine == 0
                    || this.listenPlayer instanceof RealVoicePlayer && this.ttsMode != MODE_REAL_VOICE
                    || !(this.listenPlayer instanceof RealVoicePlayer) && this.ttsMode == MODE_REAL_VOICE) {

                // The old player is released and then detached from the listener and position, so
                // it no longer points at this controller's objects before the field is
                // overwritten.
                this.listenPlayer.release();
                this.listenPlayer.setSynthesizerListener((SynthesizerListener) null);
                this.listenPlayer.setPosition((ListenPosition) null);

                try {
                    if (this.ttsMode == MODE_REAL_VOICE) {
                        this.listenPlayer = new RealVoicePlayer(this.activity, this.bookUrl, this.bookPath, this.timerSeconds);
                        this.createHandler();
                        if (this.completionListener == null) {
                            this.initCallbacks();
                        }
                        this.listenPlayer.setOnCompletionListener(this.completionListener);
                        this.listenPlayer.setStateListener(this.realVoiceCallback);
                    } else if (this.ttsEngine == 0) {
                        this.clearHandler();
                        this.listenPlayer = new TingTingTtsPlayer(this.activity);
                        this.ttsRoleContainer.setVisibility(View.VISIBLE);
                        this.ttsRoleScroll.setVisibility(View.GONE);
                        this.volumeLayout.setVisibility(View.GONE);
                    } else {
                        this.listenPlayer = new XunfeiTtsPlayer(this.activity);
                        this.clearHandler();
                        ((XunfeiTtsPlayer) this.listenPlayer).setUiCallback(this);
                        if (this.ttsMode == 1) {
                            this.listenPlayer.setEngineType(0);
                        } else {
                            this.listenPlayer.setEngineType(1);
                        }
                        ((XunfeiTtsPlayer) this.listenPlayer).initRoles();
                        this.listenPlayer.setAutoPlay(false);
                        this.ttsRoleContainer.setVisibility(View.GONE);
                        this.ttsRoleScroll.setVisibility(View.VISIBLE);
                        this.volumeLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // These three settings are applied whichever branch above ran, including after a
                // caught exception.
                this.listenPlayer.setPlayerListener(this.playerCallback);
                this.listenPlayer.setVolume(TtsConfig.getVolume());
                this.listenPlayer.playRate = Math.max(1, TtsConfig.getSpeed());
            } else if (this.ttsEngine == 1) {
                if (this.ttsMode == 1) {
                    this.listenPlayer.setEngineType(0);
                } else if (this.ttsMode == 0) {
                    this.listenPlayer.setEngineType(1);
                }
                this.refreshRoleList();
            }
            this.listenPlayer.setState(stage);
        }
    }

    public boolean isTimerEnabled() {
        return this.timerEnabled;
    }

    /**
     * Shows the panel after refreshing it. It rebinds views with hide false, restyles buttons and
     * timer, fills real-voice progress or the reading percent, and shows any remaining timer. Any
     * exception is printed and leaves panelHidden unchanged.
     */
    public void resumePanel() {
        try {
            this.updateTopPanel(true, false);
            this.updateReadModeViews(true);
            this.refreshUi();

            if (this.listenPlayer != null && this.listenPlayer instanceof RealVoicePlayer) {
                this.updateMax();
                this.updateProgress();
                this.updateSecondary();

                if (this.listenPlayer.isStreaming()) {
                    // While streaming, message 1 is posted after 2 seconds.
                    this.uiHandler.sendEmptyMessageDelayed(1, 2000L);
                }

                if (this.listenPlayer != null && this.stopButton != null) {
                    // State 1 shows the play drawable on stopButton, and every other state shows
                    // the pause drawable.
                    if (this.listenPlayer.getState() == 1) {
                        this.stopButton.setImageResource(R.drawable.dn_day_real_voice_play);
                    } else {
                        this.stopButton.setImageResource(R.drawable.dn_day_real_voice_pause);
                    }
                }
            } else if (this.listenProgressSeek != null && this.ttsMode != MODE_REAL_VOICE) {
                // readPercent 0.473 gives progress 473. The label shows "47%", because the int
                // cast truncates rather than rounds.
                this.listenProgressSeek.setProgress(Math.round(this.readPercent * 1000.0F));
                int p = (int) (this.readPercent * 100.0F);
                ((TextView) this.activity.findViewById(R.id.TextViewPercent)).setText(String.valueOf(p) + "%");
            }

            if (this.activity.getTimerRemaining() > 0) {
                this.showTimerText(this.activity.getTimerRemaining());
            }

            this.readUiPanel.setVisibility(View.VISIBLE);
            this.panelHidden = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true and swallows the event while the activity is waiting. Otherwise, on a finger
     * lift while the panel is visible, it tells TextDraw whether the tap landed inside the panel,
     * then returns false so the event continues.
     */
    public boolean handleTouch(MotionEvent event) {
        if (this.activity != null && this.activity.isWaiting()) {
            return true;
        } else {
            // a tap inside the panel keeps the listen settings, a tap outside hides them
            if (event.getAction() == MotionEvent.ACTION_UP && this.readUiPanel != null && this.readUiPanel.getVisibility() == View.VISIBLE) {
                int[] xy = new int[2];
                this.readUiPanel.getLocationOnScreen(xy);
                // The panel's on-screen corner is compared with the raw touch point, edges
                // included. For a panel at (0, 1500) sized 1080 by 420, a lift at y 1600 counts as
                // inside and y 1400 as outside.
                if (xy[0] <= event.getRawX() && event.getRawX() <= xy[0] + this.readUiPanel.getWidth()
                        && xy[1] <= event.getRawY() && event.getRawY() <= xy[1] + this.readUiPanel.getHeight()) {
                    this.textDraw.setListenSettingHide(false);
                } else {
                    this.textDraw.setListenSettingHide(true);
                }
            }
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns true only when a resume was pending. In that case it clears the flag, rebuilds the
     * role list and shows the panel.
     */
    public boolean checkPendingResume() {
        if (this.pendingResume) {
            this.pendingResume = false;
            this.refreshRoleList();
            this.resumePanel();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any key hides a visible panel and is consumed. The back key is consumed otherwise only when
     * getPlayState is not 3, which it returns when there is no player. It hides the panel if the
     * view is still visible, or else opens the exit dialog.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!this.panelHidden) {
            this.hidePanel(false);
            return true;
        } else if (this.getPlayState() != 3 && keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.readUiPanel != null && this.readUiPanel.getVisibility() == View.VISIBLE) {
                this.hidePanel(false);
            } else {
                this.showExitDialog();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rereads the saved mode before styling, so buttons follow TtsConfig rather than a stale
     * field. Missing buttons throw into the catch, which skips the remaining styles.
     */
    private void updateButtonStyles() {
        try {
            this.ttsMode = TtsConfig.getMode();
            boolean note = this.ttsEngine == 0;
            boolean day = !SettingContent.getInstance().isNightMode();

            // The panel background follows the day or night setting before the rows are styled.
            if (day) {
                this.readUiPanel.setBackgroundResource(R.drawable.dn_day_text_buttom_bg);
            } else {
                this.readUiPanel.setBackgroundResource(R.drawable.dn_night_text_buttom_bg);
            }

            // Which buttons exist depends on the row chosen by updateReadModeViews. The selected
            // mode gets white text and a select drawable, and the rest get gray text and plain
            // drawables.
            if (this.realVoiceAvailable) {
                if (note) {
                    this.localButton3.setTextColor(this.ttsMode == MODE_REAL_VOICE ? this.activity.getResources().getColor(R.color.common_gray) : this.activity.getResources().getColor(R.color.white));
                    this.realButton3.setTextColor(this.ttsMode == MODE_REAL_VOICE ? this.activity.getResources().getColor(R.color.white) : this.activity.getResources().getColor(R.color.common_gray));
                    this.localButton3.setBackgroundResource(SkinResources.getResourceId("drawable", this.ttsMode == MODE_REAL_VOICE ? "read_left_nor" : "read_left_select", this.ttsMode == MODE_REAL_VOICE ? R.drawable.dn_day_read_left_nor : R.drawable.dn_day_read_left_select, day));
                    this.realButton3.setBackgroundResource(SkinResources.getResourceId("drawable", this.ttsMode == MODE_REAL_VOICE ? "read_right_select" : "read_right_nor", this.ttsMode == MODE_REAL_VOICE ? R.drawable.dn_day_read_right_select : R.drawable.dn_day_read_right_nor, day));
                } else {
                    this.localButton2.setTextColor(this.ttsMode == 1 ? this.activity.getResources().getColor(R.color.white) : this.activity.getResources().getColor(R.color.common_gray));
                    this.onlineButton2.setTextColor(this.ttsMode == 0 ? this.activity.getResources().getColor(R.color.white) : this.activity.getResources().getColor(R.color.common_gray));
                    this.realButton2.setTextColor(this.ttsMode == MODE_REAL_VOICE ? this.activity.getResources().getColor(R.color.white) : this.activity.getResources().getColor(R.color.common_gray));
                    this.onlineButton2.setBackgroundResource(SkinResources.getResourceId("drawable", this.ttsMode == 0 ? "read_left_select" : "read_left_nor", this.ttsMode == 0 ? R.drawable.dn_day_read_left_select : R.drawable.dn_day_read_left_nor, day));
                    this.localButton2.setBackgroundResource(SkinResources.getResourceId("drawable", this.ttsMode == 1 ? "read_center_select" : "read_center_nor", this.ttsMode == 1 ? R.drawable.dn_day_read_center_sel : R.drawable.dn_day_read_center_nor, day));
                    this.realButton2.setBackgroundResource(SkinResources.getResourceId("drawable", this.ttsMode == MODE_REAL_VOICE ? "read_right_select" : "read_right_nor", this.ttsMode == MODE_REAL_VOICE ? R.drawable.dn_day_read_right_select : R.drawable.dn_day_read_right_nor, day));
                }
            } else if (note) {
                this.localButton3.setTextColor(this.ttsMode == MODE_REAL_VOICE ? this.activity.getResources().getColor(R.color.common_gray) : this.activity.getResources().getColor(R.color.white));
                this.localButton3.setBackgroundResource(R.drawable.dn_day_read_center_sel);
            } else {
                this.localButton.setTextColor(this.ttsMode == 1 ? this.activity.getResources().getColor(R.color.white) : this.activity.getResources().getColor(R.color.common_gray));
                this.onlineButton.setTextColor(this.ttsMode == 0 ? this.activity.getResources().getColor(R.color.white) : this.activity.getResources().getColor(R.color.common_gray));
                this.onlineButton.setBackgroundResource(SkinResources.getResourceId("drawable", this.ttsMode == 0 ? "read_left_select" : "read_left_nor", this.ttsMode == 0 ? R.drawable.dn_day_read_left_select : R.drawable.dn_day_read_left_nor, day));
                this.localButton.setBackgroundResource(SkinResources.getResourceId("drawable", this.ttsMode == 1 ? "read_right_select" : "read_right_nor", this.ttsMode == 1 ? R.drawable.dn_day_read_right_select : R.drawable.dn_day_read_right_nor, day));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Styles are applied before the timer state. Passing false lets a stopped timer in night mode
     * reset its buttons to the no-limit choice.
     */
    public void refreshUi() {
        this.updateButtonStyles();
        this.updateTimerState(false);
    }

    /**
     * startPlayback also calls this right after play(), and updateTimerDisplay calls it after
     * resume(), so the host hears from it on every start as well.
     */
    @Override
    public void onListenStopped() {
        if (this.listenHost != null) {
            this.listenHost.onListenStopped();
        }
    }

    /**
     * Rebuilds the role radio group from the XunfeiTtsPlayer's names and values, placing the
     * current role first and checking it. With any other player the group is simply emptied.
     * Nothing happens when the group is not bound yet.
     */
    @Override
    public void refreshRoleList() {
        this.roleLoaded = false;
        if (this.ttsRoleGroup != null) {
            this.ttsRoleGroup.removeAllViews();

            if (this.listenPlayer instanceof XunfeiTtsPlayer) {
                XunfeiTtsPlayer tts = (XunfeiTtsPlayer) this.listenPlayer;
                tts.loadRoles();

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // If either array is missing, the method returns with the group empty, roleLoaded
                // false and no restyle.
                if (tts.getRoleNames() == null || tts.getRoleValues() == null) {
                    return;
                }

                // selected starts past the last index. Until the current role is met, every item
                // gets tag index i+1, because the current role takes slot 0. Afterwards items keep
                // i. With roles A, B, C and B current, the tags are "1:A", "0:B", "2:C".
                int selected = tts.getRoleNames().length;
                String role = tts.getCurrentRole();

                // the current role goes first, the tag holds "position:role"
                for (int i = 0; i < tts.getRoleNames().length; ++i) {
                    RadioButton rb = (RadioButton) LayoutInflater.from(this.activity).inflate(R.layout.tts_role_item, null);
                    CharSequence name = tts.getRoleNames()[i];
                    CharSequence value = tts.getRoleValues()[i];

                    if (name != null && value != null) {
                        rb.setText(name);
                        rb.setWidth(this.roleItemWidth);
                        // The current role is compared case-insensitively, so getCurrentRole must
                        // return a non-null string.
                        if (role.equalsIgnoreCase(value.toString())) {
                            rb.setTag("0:" + value);
                            this.ttsRoleGroup.addView(rb, 0, lp);
                            this.ttsRoleGroup.check(rb.getId());
                            selected = i;
                        } else {
                            if (i > selected) {
                                rb.setTag(i + ":" + value);
                            } else {
                                rb.setTag((i + 1) + ":" + value);
                            }
                            this.ttsRoleGroup.addView(rb, lp);
                        }
                    }
                }

                // Scrolling back to the start keeps the current role, now at index 0, in view.
                this.ttsRoleScroll.scrollTo(0, 0);
            }

            this.roleLoaded = true;
            this.ttsRoleGroup.invalidate();
            this.updateButtonStyles();
        }
    }

    /**
     * In both themes a non-zero minute count shows the selecting icon. Zero shows the idle icon
     * for the day or night theme. Any failure, such as a missing view, is printed and ignored.
     */
    final void updateStopWatchIcon() {
        try {
            if (!SettingContent.getInstance().isNightMode()) {
                if (this.activity != null) {
                    if (this.activity.getTimerMinutes() != 0) {
                        this.activity.findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.dn_day_bt_watch_selecting);
                    } else {
                        this.activity.findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.dn_day_btn_stop_watch);
                    }
                }
            } else if (this.activity != null) {
                if (this.activity.getTimerMinutes() != 0) {
                    this.activity.findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.dn_day_bt_watch_selecting);
                } else {
                    this.activity.findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.dn_night_btn_stop_watch);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the activity's minute count into one highlighted button. The presets are 15, 30, 60
     * and 90, zero with no active timer means no limit, and anything else means custom. In night
     * mode an inactive timer resets the buttons only when keepIfStopped is false. The day branch
     * ignores keepIfStopped.
     */
    final void updateTimerState(boolean keepIfStopped) {
        if (this.activity != null) {
            if (!SettingContent.getInstance().isNightMode()) {
                if (!this.activity.isTimerActive() && this.activity.getTimerMinutes() == 0) {
                    this.updateTimerButtons(0, true);
                } else if (this.activity.getTimerMinutes() == 30) {
                    this.updateTimerButtons(30, true);
                } else if (this.activity.getTimerMinutes() == 60) {
                    this.updateTimerButtons(60, true);
                } else if (this.activity.getTimerMinutes() == 90) {
                    this.updateTimerButtons(90, true);
                } else if (this.activity.getTimerMinutes() == 15) {
                    this.updateTimerButtons(15, true);
                } else {
                    this.updateTimerButtons(-1, true);
                }
            } else if (this.activity.isTimerActive()) {
                if (this.activity.getTimerMinutes() == 30) {
                    this.updateTimerButtons(30, false);
                } else if (this.activity.getTimerMinutes() == 60) {
                    this.updateTimerButtons(60, false);
                } else if (this.activity.getTimerMinutes() == 90) {
                    this.updateTimerButtons(90, false);
                } else if (this.activity.getTimerMinutes() == 15) {
                    this.updateTimerButtons(15, false);
                } else {
                    this.updateTimerButtons(-1, false);
                }
            } else if (!keepIfStopped) {
                this.updateTimerButtons(0, false);
            }
        }

        // The stopwatch icon is refreshed even when activity is null. updateStopWatchIcon checks
        // for null itself.
        this.updateStopWatchIcon();
    }

    /**
     * Switches to the listen mode given. The player is stopped and the listen mark cleared before
     * switching, and playback restarts 800 ms later through restartDelayed.
     */
    void restartPlayback(int mode) {
        // An explicit mode choice replaces the fallback, so releasePlayer will no longer put
        // MODE_REAL_VOICE back.
        this.ttsResumeNeeded = false;

        if (!this.activity.isWaiting()) {
            // The waiting overlay is shown only if it is not already up. stopListen hides it
            // again.
            this.activity.showWaiting(true, 0);
        }

        if (this.listenPlayer != null) {
            this.listenPlayer.stop();
            if (this.textDraw != null) {
                this.textDraw.clearListenMark();
                this.textDraw.invalidate();
            }
        }

        TtsConfig.setVolume(TtsConfig.getVolume());
        TtsConfig.setMode(mode);
        // Passing false rebuilds the player with the panel kept visible.
        this.switchPlayer(false);
        this.refreshUi();
        this.restartDelayed();
    }

    /**
     * Tears down listen mode in order. It resets the timer and the activity's listen state, drops
     * uiHandler, and restores a fallen-back real-voice mode. Then it stops and releases any player
     * and notifies the host three times. Without a player, the host is not notified.
     */
    public void releasePlayer() {
        this.resetTimer();
        this.activity.setListenState(0);
        this.clearHandler();

        if (this.ttsResumeNeeded) {
            TtsConfig.setMode(MODE_REAL_VOICE);
        }

        if (this.listenPlayer != null) {
            // Stopping with exit set takes TextDraw out of play mode and clears ListenStatus
            // before the player is released.
            if (this.listenPlayer.getState() != 0) {
                this.stopListen(true, true);
            }

            // keepState true skips updateTimerDisplay, which would otherwise read the state of the
            // player being released and could start it again.
            this.hidePanel(true);
            this.listenPlayer.release();
            this.listenPlayer.setSynthesizerListener((SynthesizerListener) null);
            this.listenPlayer.setPosition((ListenPosition) null);
            this.listenPlayer = null;

            if (this.textDraw != null) {
                this.textDraw.setPlayBookMode(false);
                this.textDraw.setListenSettingHide(true);
            }

            this.listenHost.onExitListen();
            this.listenHost.refreshReader();
            this.listenHost.onListenReleased();
        }
    }

    /**
     * With keepState false it first calls updateTimerDisplay, which restarts the timer text and
     * also starts, resumes or releases the player according to its state. So hiding the panel this
     * way needs a player and acts on playback. Messages 0 and 1 are removed even when the panel is
     * locked.
     */
    public void hidePanel(boolean keepState) {
        if (!keepState) {
            this.updateTimerDisplay(false);
        }

        if (!this.panelLocked) {
            this.panelHidden = true;
            // Clearing the force-not-fullscreen flag lets the reader go back to fullscreen once
            // the panel is gone.
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            try {
                if (this.readUiPanel != null) {
                    this.readUiPanel.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (this.textDraw != null) {
                this.textDraw.setListenSettingShow(false);
            }
        }

        if (this.uiHandler != null) {
            this.uiHandler.removeMessages(0);
            this.uiHandler.removeMessages(1);
        }
    }

    /**
     * A missing player counts as not ready, so callers fall through to the install dialog.
     */
    private boolean isPlayerReady(ListenPlayer player) {
        return player != null && player.isInstalled();
    }

    /**
     * The confirm listener receives the player, to act on it. A failure while showing the dialog
     * is printed and ignored.
     */
    private void showInstallDialog(ListenPlayer player) {
        CommonDialog.Builder builder = new CommonDialog.Builder(this.activity);
        builder.setTitle(R.string.hite_humoral);
        builder.setMessage(R.string.read_install_guid);
        builder.setPositiveButton(R.string.common_btn_confirm, new InstallConfirmListener(this, player));
        builder.setNegativeButton(R.string.cancel, new InstallCancelListener(this));

        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the waiting overlay is up, the session is stopped without leaving play mode, and
     * ListenStatus is cleared. Otherwise any player not in state 0 is paused. A RealVoicePlayer
     * with a handler also gets message 5 at once.
     */
    public void onHostResume() {
        if (this.activity.isWaiting()) {
            this.stopListen(false, true);
        } else if (this.listenPlayer != null && this.listenPlayer.getState() != 0) {
            this.listenPlayer.pause();
        }

        if (this.listenPlayer instanceof RealVoicePlayer && this.uiHandler != null) {
            this.uiHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Returns true only when the dark layer was showing. It restores window flags, visibility and
     * brightness, so callers can treat the request as consumed.
     */
    public boolean hideDarkLayer() {
        if (this.screenDark) {
            this.screenDark = false;
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.activity.findViewById(R.id.layout_black).setVisibility(View.GONE);
            BrightnessHelper.restoreBrightness(this.activity);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps the screen on at brightness 0.04, on the window's 0-to-1 scale, behind a black layer.
     * hideDarkLayer undoes each of these steps.
     */
    public void showDarkLayer() {
        this.screenDark = true;
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        WindowManager.LayoutParams lp = this.activity.getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        lp.screenBrightness = 0.04F;
        this.activity.getWindow().setAttributes(lp);
        this.activity.findViewById(R.id.layout_black).setVisibility(View.VISIBLE);
    }

    /**
     * 3 doubles as the no-player value, which onKeyDown relies on.
     */
    public int getPlayState() {
        return this.listenPlayer != null ? this.listenPlayer.getState() : 3;
    }

    /**
     * Changes only the live player's rate, not TtsConfig. With no player the call does nothing.
     */
    public void setPlayRate(int rate) {
        if (this.listenPlayer != null) {
            this.listenPlayer.playRate = rate;
        }
    }

    /**
     * Message 0 is always cancelled. Message 1 is kept while streaming, so the buffering refresh
     * continues through a pause.
     */
    public void pausePlayer() {
        if (this.uiHandler != null && this.listenPlayer != null) {
            if (!this.listenPlayer.isStreaming()) {
                this.uiHandler.removeMessages(1);
            }
            this.uiHandler.removeMessages(0);
        }

        if (this.listenPlayer != null) {
            this.listenPlayer.pause();
        }
    }

    /**
     * Messages 0 and, while streaming, 1 are rescheduled 1 second out before the player resumes.
     */
    public void resumePlayer() {
        if (this.uiHandler != null && this.listenPlayer != null) {
            if (this.listenPlayer.isStreaming()) {
                this.uiHandler.sendEmptyMessageDelayed(1, 1000L);
            }
            this.uiHandler.sendEmptyMessageDelayed(0, 1000L);
        }

        if (this.listenPlayer != null) {
            this.listenPlayer.resume();
        }
    }

    /**
     * Unlike releasePlayer, this does not stop playback, reset the timer, or notify the host. It
     * only releases and detaches the player, drops uiHandler and forgets the completion listener.
     */
    public void destroyPlayer() {
        if (this.listenPlayer != null) {
            this.listenPlayer.release();
            this.listenPlayer.setSynthesizerListener((SynthesizerListener) null);
            this.listenPlayer.setPosition((ListenPosition) null);
            this.listenPlayer = null;
        }
        this.clearHandler();
        if (this.completionListener != null) {
            this.completionListener = null;
        }
    }

    /**
     * exit also takes TextDraw out of play mode. refreshReader governs only the ListenStatus
     * reset. The host's refreshReader call runs whenever a player exists, whatever this flag says.
     */
    public void stopListen(boolean exit, boolean refreshReader) {
        this.activity.hideWaiting();
        if (this.textDraw != null) {
            this.textDraw.setWaiting(false);
        }

        if (this.listenPlayer != null) {
            // Fullscreen is turned off before stopping, and the listen mark is cleared so no
            // passage stays highlighted.
            this.setReaderFullscreen(false);
            this.listenPlayer.stop();
            this.textDraw.clearListenMark();

            if (exit) {
                this.textDraw.setPlayBookMode(false);
            }

            try {
                this.textDraw.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.listenHost.refreshReader();
        }

        if (refreshReader) {
            ListenStatus.stop();
            ListenStatus.setListening(false);
        }
    }

    /**
     * Delegates to the player's suspend, which is distinct from pause. onHostResume later pauses
     * or stops instead.
     */
    public void onHostPause() {
        if (this.listenPlayer != null) {
            this.listenPlayer.suspend();
        }
    }

    /**
     * Starts listening only when the player reports it is installed, after logging which kind of
     * player is used. silent and force are passed straight to startPlayback.
     */
    public boolean tryStartListen(boolean silent, boolean force) {
        if (!this.isPlayerReady(this.listenPlayer)) {
            this.showInstallDialog(this.listenPlayer);
            // without its engine the reader stays in reading mode
            this.releasePlayer();
            return false;
        } else {
            this.showListenAnalytics();
            return this.startPlayback(silent, force);
        }
    }

    /**
     * Logs one of four analytics events. The XunfeiTtsPlayer splits by engine mode 1 or other,
     * then come RealVoicePlayer and any other player.
     */
    private void showListenAnalytics() {
        if (this.listenPlayer instanceof XunfeiTtsPlayer) {
            if (((XunfeiTtsPlayer) this.listenPlayer).getEngineMode() == 1) {
                Analytics.onEvent(this.activity, "20026", "\u8baf\u98de\u5728\u7ebf\u6717\u8bfb");
            } else {
                Analytics.onEvent(this.activity, "20027", "\u8baf\u98de\u79bb\u7ebf\u6717\u8bfb");
            }
        } else if (this.listenPlayer instanceof RealVoicePlayer) {
            Analytics.onEvent(this.activity, "20029", "\u771f\u4eba\u542c\u4e66");
        } else {
            Analytics.onEvent(this.activity, "20028", "\u542c\u542c\u6717\u8bfb");
        }
    }

    /**
     * Does the same as setTextDraw.
     */
    public void attachTextDraw(TextDraw textDraw) {
        this.textDraw = textDraw;
    }

    /**
     * Applies a new real-voice source using the same test as the constructor. With a usable source
     * it updates the player and schedules handler messages 1, 2 and 4 after 1 second. If a
     * fallback was active it also restores MODE_REAL_VOICE. Without a source, a real-voice mode is
     * dropped to local and the player is rebuilt.
     */
    public void updateBookSource(String url, String path, int timeLimit) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)
                || !TextUtils.isEmpty(path) && new File(path) != null && new File(path).exists()) {
            this.bookUrl = url;
            this.bookPath = path;
            this.timerSeconds = timeLimit * 1000;
            this.realVoiceAvailable = true;

            if (this.listenPlayer != null) {
                this.listenPlayer.setPath(path);
                this.listenPlayer.setUrl(url);
                // The player receives timeLimit as given, while timerSeconds keeps it times 1000.
                this.listenPlayer.setTotalTime(timeLimit);
            }

            if (this.uiHandler != null) {
                this.uiHandler.sendEmptyMessageDelayed(1, 1000L);
                this.uiHandler.sendEmptyMessageDelayed(2, 1000L);
                this.uiHandler.sendEmptyMessageDelayed(4, 1000L);
            }

            if (this.ttsResumeNeeded) {
                TtsConfig.setMode(MODE_REAL_VOICE);
                // switchPlayer(true) rebuilds the player with the panel hidden.
                this.switchPlayer(true);
            }
        } else {
            this.realVoiceAvailable = false;
            if (this.ttsMode == MODE_REAL_VOICE) {
                this.resetToLocalMode();
                this.switchPlayer(true);
            }
        }
    }

    /**
     * Returns false with no player, when music keeps playing, or when TextDraw cannot locate a
     * start (at the end of the book TextDraw also leaves play mode). It returns true when playback
     * is blocked and the host is told, or when play() is called. With forceSetup the locate step
     * is skipped.
     */
    public boolean startPlayback(boolean silent, boolean forceSetup) {
        boolean ok = false;

        if (this.listenPlayer != null) {
            if (silent) {
                // give another app's music a moment to stop before giving up
                AudioManager am = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
                // The check runs only when the player is not in state 1, 2 or 4. The 200 ms sleep
                // happens on the calling thread, once, before music is checked again.
                if (am.isMusicActive() && this.listenPlayer.getState() != 1 && this.listenPlayer.getState() != 2 && this.listenPlayer.getState() != 4) {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (am.isMusicActive()) {
                        this.listenHost.onMusicActive();
                        return false;
                    }
                }
            }

            if (this.textDraw != null && this.textDraw.isPlaybackBlocked()) {
                if (this.exitDialog != null) {
                    // The host is asked to show its prompt only when the exit dialog is not
                    // already showing.
                    this.listenHost.onPlayBlocked(!this.exitDialog.isShowing());
                } else {
                    this.listenHost.onPlayBlocked(true);
                }
                ok = true;
            } else {
                // One position is created per player and then reused. releasePlayer and
                // destroyPlayer null it, so the next start after them begins from a fresh
                // position.
                ListenPosition data = this.listenPlayer.getPosition();
                if (data == null) {
                    data = new ListenPosition();
                    data.reset();
                    if (this.textDraw != null) {
                        this.textDraw.setPlayBookMode(true);
                    }
                    this.listenPlayer.setPosition(data);
                    this.listenPlayer.setSynthesizerListener(this.synthesizerListener);
                }

                if (this.textDraw != null) {
                    // When no start can be located and the book is not at its end, ListenStatus is
                    // still marked listening even though nothing plays and false is returned.
                    if (!forceSetup && !this.textDraw.locateListenPosition(data)) {
                        if (this.textDraw.isEndOfBook()) {
                            this.textDraw.setPlayBookMode(false);
                            return false;
                        }

                        ListenStatus.start();
                        ListenStatus.setListening(true);
                        return false;
                    }

                    this.setReaderFullscreen(true);
                    this.textDraw.setPlayBookMode(true);

                    if (this.listenPlayer instanceof RealVoicePlayer) {
                        // A RealVoicePlayer needs uiHandler here, which switchPlayer creates when
                        // it builds one.
                        this.uiHandler.sendEmptyMessageDelayed(4, 1000L);
                    }

                    this.listenPlayer.play();
                    this.onListenStopped();
                }

                ListenStatus.start();
                ListenStatus.setListening(true);
                ok = true;
            }
        }

        return ok;
    }

    /**
     * Reads the fraction from TextDraw rather than from readPercent. 0.4567 gives seek progress
     * 457 (rounded) and the label "45.7%" (one decimal). Missing views are skipped and other
     * exceptions are printed.
     */
    final void updateProgressFromReader() {
        try {
            if (this.activity != null) {
                SeekBar sk = (SeekBar) this.activity.findViewById(R.id.listen_progress_seekBar);
                if (sk != null) {
                    sk.setProgress(Math.round(this.textDraw.getReadPercent() * 1000.0F));
                }

                TextView tv = (TextView) this.activity.findViewById(R.id.TextViewPercent);
                if (tv != null) {
                    DecimalFormat fmt = new DecimalFormat("###0.0");
                    tv.setText(String.valueOf(fmt.format(this.textDraw.getReadPercent() * 100.0F)) + "%");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on a non-null player that reports it is not installed, by starting its install. An
     * installed player is left alone.
     */
    void pausePlayerIfPlaying(ListenPlayer player) {
        if (player != null && !this.isPlayerReady(player)) {
            player.startInstall();
        }
    }

    /**
     * The dialog is built once and reused, so later calls show the same confirm and cancel
     * listeners.
     */
    private void showExitDialog() {
        if (this.exitDialog == null) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this.activity);
            builder.setTitle(R.string.title_listen_dialog);

            ScrollView scroll = new ScrollView(this.activity);
            TextView tv = new TextView(this.activity);
            tv.setTextColor(this.activity.getResources().getColor(R.color.common_black));
            tv.setTextSize(20.0F);
            tv.setPadding(10, 10, 10, 10);
            tv.setText(this.activity.getString(R.string.confirm_exit_listenmode));
            tv.setScrollContainer(true);
            scroll.addView(tv);
            builder.setView(scroll);

            builder.setPositiveButton(R.string.common_btn_confirm, new ExitConfirmListener(this));
            builder.setNegativeButton(R.string.cancel, new ExitCancelListener(this));

            this.exitDialog = builder.create();
        }

        this.exitDialog.show();
    }

    /**
     * Only a TextReaderActivity receives the fullscreen change. Other activities are left alone.
     */
    private void setReaderFullscreen(boolean full) {
        if (this.activity != null && this.activity instanceof TextReaderActivity) {
            this.activity.setReaderFullscreen(full);
        }
    }

    /**
     * Splits seconds into minutes and seconds, padding each below 10 with a zero: 125 shows "02",
     * ":" and "05". Minutes are not capped, so 6000 shows "100". Zero or less shows the no-time
     * text. A missing view throws the caught NullPointerException.
     */
    public void showTimerText(int total) {
        TextView h = (TextView) this.activity.findViewById(R.id.currentTime);
        TextView min = (TextView) this.activity.findViewById(R.id.currentTimemh);
        TextView sec = (TextView) this.activity.findViewById(R.id.currentTime2);

        try {
            if (total > 0) {
                min.setText(":");
                if (total / 60 < 10) {
                    h.setText("0" + total / 60);
                } else {
                    h.setText(String.valueOf(total / 60));
                }

                if (total % 60 < 10) {
                    sec.setText("0" + total % 60);
                } else {
                    sec.setText(String.valueOf(total % 60));
                }
            } else {
                min.setText(R.string.read_time_notime_show);
                h.setText("");
                sec.setText("");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the activity timer from seconds chosen in the panel. With no active timer, a positive
     * value is stored, shown, and started only if the player is in state 1. An active timer is
     * reset by 0, or stopped and replaced by another value. -1 changes no stored value. Then a
     * button is highlighted and the time list hidden.
     */
    void applyTimer(int seconds) {
        if (this.activity != null) {
            TextView h = (TextView) this.activity.findViewById(R.id.currentTime);
            TextView min = (TextView) this.activity.findViewById(R.id.currentTimemh);
            TextView sec = (TextView) this.activity.findViewById(R.id.currentTime2);

            // Minutes are stored as seconds / 60, so 1800 stores 30 minutes and 90 stores 1
            // minute.
            if (!this.activity.isTimerActive()) {
                if (seconds <= 0) {
                    if (seconds != -1) {
                        this.activity.setTimerSeconds(0);
                        this.activity.setTimerMinutes(0);
                        min.setText(R.string.read_time_notime_show);
                        h.setText("");
                        sec.setText("");
                    }
                } else {
                    this.activity.setTimerSeconds(seconds);
                    this.activity.setTimerMinutes(seconds / 60);
                    min.setText(":");
                    if (seconds / 60 < 10) {
                        h.setText("0" + seconds / 60);
                    } else {
                        h.setText(String.valueOf(seconds / 60));
                    }

                    if (seconds % 60 < 10) {
                        sec.setText("0" + seconds % 60);
                    } else {
                        sec.setText(String.valueOf(seconds % 60));
                    }

                    if (this.listenPlayer.getState() == 1) {
                        this.activity.startTimer(seconds);
                    }
                }
            } else if (seconds == 0) {
                if (!SettingContent.getInstance().isNightMode()) {
                    this.time30Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    this.time60Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    this.time90Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    this.time120Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                    this.timeNoLimitButton.setBackgroundResource(R.drawable.dn_day_reset_time_select);
                    this.timeCustomButton.setBackgroundResource(R.drawable.dn_day_reset_time_nor);
                } else {
                    this.time30Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    this.time60Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    this.time90Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    this.time120Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    this.timeNoLimitButton.setBackgroundResource(R.drawable.dn_night_reset_time_select);
                    this.timeCustomButton.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                }

                this.resetTimer();
                this.activity.findViewById(R.id.ll_time_list).setVisibility(View.GONE);
            } else if (seconds != -1) {
                this.activity.setTimerRunning(false);
                this.activity.setTimerSuspended(false);
                if (seconds <= 0) {
                    this.activity.setTimerSeconds(0);
                    this.activity.setTimerMinutes(0);
                    min.setText(R.string.read_time_notime_show);
                    h.setText("");
                    sec.setText("");
                } else {
                    this.activity.setTimerSeconds(seconds);
                    this.activity.setTimerMinutes(seconds / 60);
                    min.setText(":");
                    if (seconds / 60 < 10) {
                        h.setText("0" + seconds / 60);
                    } else {
                        h.setText(String.valueOf(seconds / 60));
                    }

                    if (seconds % 60 < 10) {
                        sec.setText("0" + seconds % 60);
                    } else {
                        sec.setText(String.valueOf(seconds % 60));
                    }

                    if (this.listenPlayer.getState() == 1) {
                        this.activity.startTimer(seconds);
                    }
                }
            }

            // The case is chosen by seconds / 60 with integer division toward zero: 1800 selects
            // 30 and 5400 selects 90. Values matching no case leave the buttons unchanged.
            if (!SettingContent.getInstance().isNightMode()) {
                switch (seconds / 60) {
                    case -1:
                        this.updateTimerButtons(seconds / 60, true);
                        this.showCustomTimerDialog();
                        break;
                    case 0:
                        this.updateTimerButtons(seconds / 60, true);
                        this.resetTimer();
                        break;
                    case 15:
                    case 30:
                    case 60:
                    case 90:
                        this.updateTimerButtons(seconds / 60, true);
                        break;
                }
            } else {
                switch (seconds / 60) {
                    case -1:
                        this.updateTimerButtons(seconds / 60, false);
                        this.showCustomTimerDialog();
                        break;
                    case 0:
                        this.updateTimerButtons(seconds / 60, false);
                        this.resetTimer();
                        break;
                    case 15:
                    case 30:
                    case 60:
                    case 90:
                        this.updateTimerButtons(seconds / 60, false);
                        break;
                }
            }

            // The list is hidden again in every path. updateTimerState(true) then aligns the
            // buttons with the stored minutes without resetting a stopped night timer.
            this.activity.findViewById(R.id.ll_time_list).setVisibility(View.GONE);
            this.updateTimerState(true);
        }
    }

    /**
     * -1 highlights custom, 0 no-limit, and 15, 30, 60 or 90 one preset each, in day or night
     * drawables. Any other value changes nothing. Exceptions, such as unbound buttons before
     * showPanel, are printed.
     */
    private void updateTimerButtons(int mode, boolean day) {
        try {
            if (day) {
                switch (mode) {
                    case -1:
                        this.time30Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.time60Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.time90Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.time120Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.timeNoLimitButton.setBackgroundResource(R.drawable.dn_day_reset_time_nor);
                        this.timeCustomButton.setBackgroundResource(R.drawable.dn_day_reset_time_select);
                        break;
                    case 0:
                        this.time30Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.time60Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.time90Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.time120Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.timeNoLimitButton.setBackgroundResource(R.drawable.dn_day_reset_time_select);
                        this.timeCustomButton.setBackgroundResource(R.drawable.dn_day_reset_time_nor);
                        break;
                    case 15:
                        this.time30Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.time60Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.time90Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.time120Button.setBackgroundResource(R.drawable.dn_day_stop_time_select);
                        this.timeNoLimitButton.setBackgroundResource(R.drawable.dn_day_reset_time_nor);
                        this.timeCustomButton.setBackgroundResource(R.drawable.dn_day_reset_time_nor);
                        break;
                    case 30:
                        this.time30Button.setBackgroundResource(R.drawable.dn_day_stop_time_select);
                        this.time60Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.time90Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.time120Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.timeNoLimitButton.setBackgroundResource(R.drawable.dn_day_reset_time_nor);
                        this.timeCustomButton.setBackgroundResource(R.drawable.dn_day_reset_time_nor);
                        break;
                    case 60:
                        this.time30Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.time60Button.setBackgroundResource(R.drawable.dn_day_stop_time_select);
                        this.time90Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.time120Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.timeNoLimitButton.setBackgroundResource(R.drawable.dn_day_reset_time_nor);
                        this.timeCustomButton.setBackgroundResource(R.drawable.dn_day_reset_time_nor);
                        break;
                    case 90:
                        this.time30Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.time60Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.time90Button.setBackgroundResource(R.drawable.dn_day_stop_time_select);
                        this.time120Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        this.timeNoLimitButton.setBackgroundResource(R.drawable.dn_day_reset_time_nor);
                        this.timeCustomButton.setBackgroundResource(R.drawable.dn_day_reset_time_nor);
                }
            } else {
                switch (mode) {
                    case -1:
                        this.time30Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.time60Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.time90Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.time120Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.timeNoLimitButton.setBackgroundResource(R.drawable.dn_night_reset_time_nor);
                        this.timeCustomButton.setBackgroundResource(R.drawable.dn_night_reset_time_select);
                        break;
                    case 0:
                        this.time30Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.time60Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.time90Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.time120Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.timeNoLimitButton.setBackgroundResource(R.drawable.dn_night_reset_time_select);
                        this.timeCustomButton.setBackgroundResource(R.drawable.dn_night_reset_time_nor);
                        break;
                    case 15:
                        this.time30Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.time60Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.time90Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.time120Button.setBackgroundResource(R.drawable.dn_night_stop_time_select);
                        this.timeNoLimitButton.setBackgroundResource(R.drawable.dn_night_reset_time_nor);
                        this.timeCustomButton.setBackgroundResource(R.drawable.dn_night_reset_time_nor);
                        break;
                    case 30:
                        this.time30Button.setBackgroundResource(R.drawable.dn_night_stop_time_select);
                        this.time60Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.time90Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.time120Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.timeNoLimitButton.setBackgroundResource(R.drawable.dn_night_reset_time_nor);
                        this.timeCustomButton.setBackgroundResource(R.drawable.dn_night_reset_time_nor);
                        break;
                    case 60:
                        this.time30Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.time60Button.setBackgroundResource(R.drawable.dn_night_stop_time_select);
                        this.time90Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.time120Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.timeNoLimitButton.setBackgroundResource(R.drawable.dn_night_reset_time_nor);
                        this.timeCustomButton.setBackgroundResource(R.drawable.dn_night_reset_time_nor);
                        break;
                    case 90:
                        this.time30Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.time60Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.time90Button.setBackgroundResource(R.drawable.dn_night_stop_time_select);
                        this.time120Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        this.timeNoLimitButton.setBackgroundResource(R.drawable.dn_night_reset_time_nor);
                        this.timeCustomButton.setBackgroundResource(R.drawable.dn_night_reset_time_nor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does two jobs in sequence. First it restarts the activity timer from its remaining seconds,
     * or cancels it and shows empty time. Then it acts on the player: state 0 starts playback
     * after the install check, 2 resumes it, 3 releases everything, and others do nothing.
     */
    public void updateTimerDisplay(boolean keepTimer) {
        TextView h;
        TextView min;
        TextView sec;
        if (this.activity != null) {
            h = (TextView) this.activity.findViewById(R.id.currentTime);
            min = (TextView) this.activity.findViewById(R.id.currentTimemh);
            sec = (TextView) this.activity.findViewById(R.id.currentTime2);

            if (h != null && min != null && sec != null) {
                int total;
                // With no active timer, remaining seconds above 0 restart the countdown. Otherwise
                // the timer is cancelled and the no-time text shown.
                if (!this.activity.isTimerActive()) {
                    total = this.activity.getTimerRemaining();
                    if (total > 0) {
                        this.activity.setTimerRunning(true);
                        this.activity.setTimerSuspended(false);
                        this.activity.startTimer(total);
                        min.setText(":");
                        if (total / 60 < 10) {
                            h.setText("0" + total / 60);
                        } else {
                            h.setText(String.valueOf(total / 60));
                        }

                        if (total % 60 < 10) {
                            sec.setText("0" + total % 60);
                        } else {
                            sec.setText(String.valueOf(total % 60));
                        }
                    } else {
                        this.activity.setTimerRunning(false);
                        this.activity.setTimerSuspended(false);
                        this.activity.cancelTimer();
                        h.setText("");
                        sec.setText("");
                        min.setText(R.string.read_time_notime_show);
                    }
                } else if (this.activity.hasPendingTimer()) {
                    total = this.activity.getTimerRemaining();
                    if (total > 0) {
                        this.activity.startTimer(total);
                        if (total / 60 < 10) {
                            h.setText("0" + total / 60);
                        } else {
                            h.setText(String.valueOf(total / 60));
                        }

                        if (total % 60 < 10) {
                            sec.setText("0" + total % 60);
                        } else {
                            sec.setText(String.valueOf(total % 60));
                        }

                        this.activity.setTimerRunning(true);
                        this.activity.setTimerSuspended(false);
                    } else {
                        this.activity.setTimerRunning(false);
                        this.activity.setTimerSuspended(false);
                        this.activity.cancelTimer();
                        h.setText("00");
                        sec.setText("00");
                    }
                }
            }
        }

        // listenPlayer is read here without a null check, so every caller, hidePanel included,
        // needs a player.
        switch (this.listenPlayer.getState()) {
            case 0:
            case 2:
                if (this.listenPlayer.getState() == 0) {
                    if (!this.isPlayerReady(this.listenPlayer)) {
                        this.showInstallDialog(this.listenPlayer);
                        break;
                    }

                    // In turn-page mode 0, a fractional scroll offset is cut to whole pixels
                    // before playback starts.
                    if (SettingContent.getInstance().getTurnPageMode() == 0 && !this.textDraw.isOffsetAligned()) {
                        this.textDraw.setScrollOffset((int) this.textDraw.getScrollOffset());
                    }

                    this.showListenAnalytics();
                    // keepTimer is passed as startPlayback's silent flag, so true enables the
                    // music-playing check.
                    this.startPlayback(keepTimer, false);
                    this.listenHost.onPlayStarted(0);
                } else if (this.listenPlayer != null) {
                    this.listenPlayer.resume();
                    this.onListenStopped();
                }

                // For real voice, message 6 is sent at once and the button shows the play
                // drawable. Refreshes follow: message 1 at 1.5 s if streaming, messages 0 and 2 at
                // 2 s, and message 4 at 20 s.
                if (this.listenPlayer != null && this.listenPlayer instanceof RealVoicePlayer
                        && this.uiHandler != null && this.stopButton != null) {
                    this.uiHandler.sendEmptyMessage(6);
                    this.stopButton.setImageResource(R.drawable.dn_day_real_voice_play);
                    if (this.listenPlayer.isStreaming()) {
                        this.uiHandler.sendEmptyMessageDelayed(1, 1500L);
                    }
                    this.uiHandler.sendEmptyMessageDelayed(0, 2000L);
                    this.uiHandler.sendEmptyMessageDelayed(2, 2000L);
                    this.uiHandler.sendEmptyMessageDelayed(4, 20000L);
                }
                break;
            case 3:
                this.releasePlayer();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the running and suspended flags, seconds and minutes, cancels the countdown and shows
     * the no-time text. The labels are skipped if any of them is not bound yet.
     */
    public void resetTimer() {
        if (this.activity != null) {
            this.activity.setTimerRunning(false);
            this.activity.setTimerSuspended(false);
            this.activity.setTimerSeconds(0);
            this.activity.setTimerMinutes(0);
            this.activity.cancelTimer();

            TextView h = (TextView) this.activity.findViewById(R.id.currentTime);
            TextView min = (TextView) this.activity.findViewById(R.id.currentTimemh);
            TextView sec = (TextView) this.activity.findViewById(R.id.currentTime2);

            if (h != null && min != null && sec != null) {
                h.setText("");
                sec.setText("");
                min.setText(R.string.read_time_notime_show);
            }
        }
    }

    /**
     * Opens a single-line, numbers-only field. The confirm and cancel listeners receive the
     * EditText to read or close. The soft keyboard is requested right after the dialog shows.
     */
    private void showCustomTimerDialog() {
        if (this.activity != null) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this.activity);
            builder.setTitle(R.string.read_timing_title);

            LinearLayout layout = new LinearLayout(this.activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(DisplayUtil.dipToPx(5.0F), DisplayUtil.dipToPx(10.0F),
                    DisplayUtil.dipToPx(5.0F), DisplayUtil.dipToPx(10.0F));

            EditText et = new EditText(this.activity);
            et.setBackgroundResource(R.drawable.search_word);
            et.setText("");
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            et.setMaxLines(1);
            et.setTextColor(this.activity.getResources().getColor(R.color.common_black));
            et.setTextSize(18.0F);
            et.setGravity(Gravity.CENTER);
            layout.addView(et);

            builder.setView(layout);
            builder.setPositiveButton(R.string.common_btn_confirm, new CustomTimerConfirmListener(this, et));
            builder.setNegativeButton(R.string.cancel, new CustomTimerCancelListener(this, et));

            builder.show();
            DisplayUtil.showSoftInput(et, 0L);
        }
    }

    /**
     * Restyles the mode buttons only, and only while an activity is attached.
     */
    public void refreshButtons() {
        if (this.activity != null) {
            this.updateButtonStyles();
        }
    }

    /**
     * Acts only when the activity reports no active timer and seconds remain: it restarts the
     * countdown and shows the time. Unlike updateTimerDisplay it never touches the player or
     * cancels a timer.
     */
    public void syncTimerText() {
        if (this.activity != null) {
            TextView h = (TextView) this.activity.findViewById(R.id.currentTime);
            TextView min = (TextView) this.activity.findViewById(R.id.currentTimemh);
            TextView sec = (TextView) this.activity.findViewById(R.id.currentTime2);

            if (!this.activity.isTimerActive()) {
                int total = this.activity.getTimerRemaining();
                if (total > 0) {
                    this.activity.setTimerRunning(true);
                    this.activity.setTimerSuspended(false);
                    this.activity.startTimer(total);
                    min.setText(":");
                    if (total / 60 < 10) {
                        h.setText("0" + total / 60);
                    } else {
                        h.setText(String.valueOf(total / 60));
                    }

                    if (total % 60 < 10) {
                        sec.setText("0" + total % 60);
                    } else {
                        sec.setText(String.valueOf(total % 60));
                    }
                }
            }
        }
    }

    /**
     * Decided by the player's class, not by ttsMode, so it is false before switchPlayer has run.
     */
    public boolean isRealVoiceMode() {
        return this.listenPlayer != null && this.listenPlayer instanceof RealVoicePlayer;
    }

    public void setTimerEnabled(boolean enabled) {
        this.timerEnabled = enabled;
    }

    /**
     * Formats up to 3600 seconds as mm:ss: 125 gives "02:05" and 3600 gives "60:00"; longer times
     * as h:mm:ss (3725 gives "1:02:05"). Negative input gives "00:00".
     */
    String formatTime(int totalSeconds) {
        int secondsOfHour = totalSeconds % 3600;
        String text = "";
        if (totalSeconds > 3600) {
            int hour = totalSeconds / 3600;
            int minute = secondsOfHour / 60;
            int second = secondsOfHour % 60;
            text = hour + ":" + (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? "0" + second : second);
        } else if (totalSeconds < 0) {
            text = "00:00";
        } else {
            int min = totalSeconds / 60;
            int secs = 0;
            if (totalSeconds % 60 != 0) {
                secs = totalSeconds % 60;
            }

            text = (min < 10 ? "0" + min : min) + ":" + (secs < 10 ? "0" + secs : secs);
        }

        return text;
    }

    /**
     * Positions are in milliseconds. 125400 shows "02:05", because the label divides by 1000
     * before formatting. A position past the duration leaves both the bar and the label as they
     * were.
     */
    final void updateProgress() {
        if (this.listenPlayer.getCurrentPosition() <= this.listenPlayer.getDuration()) {
            if (this.listenProgressBar != null) {
                this.listenProgressBar.setProgress(this.listenPlayer.getCurrentPosition());
            }

            if (this.currentTimeView != null) {
                this.currentTimeView.setText(this.formatTime(this.listenPlayer.getCurrentPosition() / 1000));
            }
        }
    }

    /**
     * The bar's maximum becomes the duration in milliseconds, replacing the value updateTopPanel
     * set, and the total label shows the same time in seconds.
     */
    final void updateMax() {
        if (this.listenProgressBar != null) {
            this.listenProgressBar.setMax(this.listenPlayer.getDuration());
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(this.formatTime(this.listenPlayer.getDuration() / 1000));
        }
    }

    /**
     * The secondary bar is updated only when the buffered position is neither 0 nor equal to the
     * duration.
     */
    final void updateSecondary() {
        if (this.listenProgressBar != null && this.listenPlayer.getBufferedPosition() != 0 && this.listenPlayer.getBufferedPosition() != this.listenPlayer.getDuration()) {
            this.listenProgressBar.setSecondaryProgress(this.listenPlayer.getBufferedPosition());
        }
    }

    private void initCallbacks() {
        this.completionListener = new RealVoiceCompletionListener(this);
        this.realVoiceCallback = new RealVoiceStateHandler(this);
    }

    final boolean isPlayerNull() {
        return this.listenPlayer == null;
    }

    /**
     * Reuses an existing handler, so repeated real-voice builds share one handler until
     * clearHandler drops it.
     */
    private void createHandler() {
        if (this.uiHandler == null) {
            this.uiHandler = new RealVoiceHandler(this);
        }
    }

    /**
     * Removes every message code from 0 to 7 before dropping the handler, so no queued refresh
     * runs after a switch away from real voice.
     */
    private void clearHandler() {
        if (this.uiHandler != null) {
            this.uiHandler.removeMessages(0);
            this.uiHandler.removeMessages(1);
            this.uiHandler.removeMessages(2);
            this.uiHandler.removeMessages(3);
            this.uiHandler.removeMessages(4);
            this.uiHandler.removeMessages(5);
            this.uiHandler.removeMessages(6);
            this.uiHandler.removeMessages(7);
            this.uiHandler = null;
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread with one,
     * such as the main thread.
     */
    final void restartDelayed() {
        (new Handler()).postDelayed(new RestartRunnable(this), 800L);
    }

    /**
     * True only for a RealVoicePlayer that is both streaming and prepared.
     */
    public boolean isRealVoiceActive() {
        return this.listenPlayer != null && this.listenPlayer instanceof RealVoicePlayer && this.listenPlayer.isStreaming() && this.listenPlayer.isPrepared();
    }

    /**
     * Stays true after a hidePanel call made while panelLocked is set, since that path leaves
     * panelHidden unchanged.
     */
    public boolean isPanelVisible() {
        return !this.panelHidden;
    }
}
