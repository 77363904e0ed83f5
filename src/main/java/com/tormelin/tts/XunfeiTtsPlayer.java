/*
 * Speaks sentences through the iFlytek SpeechSynthesizer, which relies on a separate speech
 * service app installed as a plug-in. Each play sets the engine type, role, speed and volume
 * before speaking, so any change takes effect on the next sentence or restart. Finished sentences
 * come back through the shared synthesizer listener, and stop tells the panel through the UI
 * callback. Roles are read from resources into parallel name and value arrays for the panel's
 * list; the chosen role itself lives in TtsConfig.
 */
package com.tormelin.tts;

import android.os.RemoteException;

import com.fuchun.reader.R;
import com.iflytek.speech.SpeechSynthesizer;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.common.UrlProcessor;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadUtils;
import com.tormelin.netprotocol.NdPlugInData;
import com.tormelin.plugin.PluginManager;

/**
 * Speaks the position's sentence through the iFlytek synthesizer, online (engine type 1) or local
 * (0), with the chosen voice role, speed and volume.
 */
public class XunfeiTtsPlayer extends ListenPlayer {

    private final SpeechSynthesizer synthesizer;
    private ListenUiCallback uiCallback;
    /**
     * Parallel to roleValues, so index i names the role whose value is roleValues[i]; both are
     * null until loadRoles runs.
     */
    private CharSequence[] roleNames;
    private CharSequence[] roleValues;

    /** The speech service app the synthesizer talks to, the listen plug-in (type 3, an app). */
    public static final String ENGINE_PACKAGE = "com.iflytek.speech";

    public XunfeiTtsPlayer(TextViewerActivity activity) {
        super(activity);
        synthesizer = new SpeechSynthesizer(activity);
    }

    public void setUiCallback(ListenUiCallback uiCallback) {
        this.uiCallback = uiCallback;
    }

    public int getEngineMode() {
        // Returns engineType as the controller set it: 1 for cloud, anything else local.
        return engineType;
    }

    public void loadRoles() {
        roleNames = activity.getResources().getTextArray(R.array.tts_role_names);
        roleValues = activity.getResources().getTextArray(R.array.tts_role_values);
    }

    /** Loads the roles and has the panel show them. */
    public void initRoles() {
        loadRoles();
        if (uiCallback != null) {
            uiCallback.refreshRoleList();
        }
    }

    public CharSequence[] getRoleNames() {
        return roleNames;
    }

    public CharSequence[] getRoleValues() {
        return roleValues;
    }

    public String getCurrentRole() {
        // Read from preferences each time, so a role saved anywhere applies on the next play.
        return TtsConfig.getRole();
    }

    public void setRole(String role) {
        // Only saves the role; speech already under way keeps the old role until play runs again.
        TtsConfig.setRole(role);
    }

    @Override
    public void play() {
        // Engine type 1 selects the cloud engine; every other value selects the local one.
        synthesizer.setParameter("engine_type", engineType == 1 ? "cloud" : "local");
        synthesizer.setParameter("voice_name", getCurrentRole());
        // The 0..100 rate is passed unchanged, so 50 is sent as the text 50.
        synthesizer.setParameter("speed", String.valueOf(playRate));
        synthesizer.setParameter("volume", String.valueOf(volume));
        // The state is set to playing before the call, so a remote failure leaves reportError to
        // set it back to stopped.
        state = 1;
        try {
            synthesizer.startSpeaking(position == null ? null : position.text, synthesizerListener);
        } catch (RemoteException e) {
            reportError(-1);
        }
    }

    @Override
    public void pause() {
        try {
            synthesizer.pauseSpeaking();
            // The state changes only when the call succeeds; a remote failure stops the player
            // instead.
            state = 2;
        } catch (RemoteException e) {
            reportError(-1);
        }
    }

    @Override
    public void resume() {
        try {
            synthesizer.resumeSpeaking();
            state = 1;
        } catch (RemoteException e) {
            reportError(-1);
        }
    }

    @Override
    public void stop() {
        synthesizer.stopSpeaking();
        state = 0;
        if (uiCallback != null) {
            // Unlike release, stop notifies the panel.
            uiCallback.onListenStopped();
        }
    }

    @Override
    public void release() {
        synthesizer.destroy();
        state = 0;
    }

    @Override
    public boolean isInstalled() {
        // True only when the plug-in manager reports type 3 with this package as ready; a package
        // that is loaded but not installed counts as not installed.
        return PluginManager.getPluginStatus(3, ENGINE_PACKAGE) == PluginManager.PluginState.STATE_READY;
    }

    /** A downloaded engine is installed; else the listen plug-in is downloaded, and installed when done. */
    @Override
    public void startInstall() {
        // In the loaded state the package is already on the device, so only installation runs.
        if (PluginManager.getPluginStatus(3, ENGINE_PACKAGE) == PluginManager.PluginState.STATE_LOADED) {
            PluginManager.installPlugin(3, null);
            return;
        }
        DownloadData data = new DownloadData();
        data.setType(DownloadData.TYPE_PLUGIN);
        data.setTitle(NdPlugInData.PlugInInfo.PLUGIN_LISTEN + ".apk");
        // The plug-in name gives both the file title and the download path, which is passed
        // through UrlProcessor.
        data.setUrl(UrlProcessor.process("/file/" + NdPlugInData.PlugInInfo.PLUGIN_LISTEN + ".apk"));
        DownloadUtils.startDownload(activity, data);
    }
}
