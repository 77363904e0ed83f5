/*
 * Lets a player tell the listen panel that it stopped, or that its role list needs redrawing.
 */
package com.tormelin.tts;

/**
 * What a player asks of the listen panel.
 */
public interface ListenUiCallback {

    void onListenStopped();

    void refreshRoleList();
}
