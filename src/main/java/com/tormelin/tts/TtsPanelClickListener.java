/*
 * Keeps the listen settings panel open when the engine panel is tapped, by passing false to
 * setListenSettingHide.
 */
package com.tormelin.tts;

import android.view.View;

/**
 * The TingTing engine's panel: a tap on it stays in the panel (it has no roles to choose).
 */
class TtsPanelClickListener implements View.OnClickListener {

    private final ListenModeController controller;

    TtsPanelClickListener(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.textDraw.setListenSettingHide(false);
    }
}
