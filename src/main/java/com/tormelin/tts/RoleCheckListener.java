/*
 * Applies a role chosen in the panel's radio list by parsing the checked button's tag and
 * restarting playback in the current mode.
 */
package com.tormelin.tts;

import android.widget.RadioGroup;

/**
 * A voice role picked in the role list (tag "position:role"): the iFlytek player takes it and the
 * sentence is spoken again in it.
 */
class RoleCheckListener implements RadioGroup.OnCheckedChangeListener {

    private final ListenModeController controller;

    RoleCheckListener(ListenModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checks are ignored before the roles are loaded, when the player is not the iFlytek
        // player, or when the id is not in the group.
        if (!controller.roleLoaded || !(controller.listenPlayer instanceof XunfeiTtsPlayer) || group.findViewById(checkedId) == null) {
            return;
        }
        String tag = String.valueOf(group.findViewById(checkedId).getTag());
        int colon = tag.indexOf(':');
        // The text after the first colon is the role: the tag "3:xiaoyan" gives position 3 and
        // role xiaoyan.
        String role = tag.substring(colon + 1);
        // Choosing the current role again, compared without regard to case, does nothing.
        if (role.equalsIgnoreCase(((XunfeiTtsPlayer) controller.listenPlayer).getCurrentRole())) {
            return;
        }
        // The list position is kept so the panel can show the same choice again.
        controller.lastRole = Integer.parseInt(tag.substring(0, colon));
        ((XunfeiTtsPlayer) controller.listenPlayer).setRole(role);
        controller.restartPlayback(TtsConfig.getMode());
    }
}
