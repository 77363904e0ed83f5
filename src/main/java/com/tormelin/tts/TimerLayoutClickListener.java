/*
 * Shows or hides the preset list on each tap.
 */
package com.tormelin.tts;

import android.view.View;

import com.fuchun.reader.R;

/**
 * Opens and closes the sleep timer's presets.
 */
class TimerLayoutClickListener implements View.OnClickListener {

    private final ListenModeController controller;

    TimerLayoutClickListener(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        View list = controller.activity.findViewById(R.id.ll_time_list);
        // Any state other than VISIBLE, including INVISIBLE, opens the list; GONE also frees the
        // list's space.
        list.setVisibility(list.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
