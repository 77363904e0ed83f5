/*
 * Receives a parse result and, only when it is true, starts the login screen for a result. The
 * reader's auto-scroll, playbook and jump-state values given at construction are passed to it as
 * extras. A null or false result does nothing.
 */
package com.tormelin.bookread.text;

import android.content.Intent;

import com.tormelin.changdulib.parser.ndb.ParseCallback;
import com.tormelin.zone.sessionmanage.UserLoginActivity;

class LoginCheckCallback extends ParseCallback<Boolean> {
    final TextViewerActivity activity;
    private final boolean autoScroll;
    private final int autoPlaybook;
    private final int jumpState;
    private final int requestCode;

    LoginCheckCallback(TextViewerActivity activity, boolean autoScroll, int autoPlaybook, int jumpState, int requestCode) {
        this.activity = activity;
        this.autoScroll = autoScroll;
        this.autoPlaybook = autoPlaybook;
        this.jumpState = jumpState;
        this.requestCode = requestCode;
    }

    @Override
    public void onParsed(Boolean needResume) {
        if (needResume != null && needResume.booleanValue()) {
            Intent newIntent = new Intent(activity, UserLoginActivity.class);
            // The extra named request is set to the fixed value ro for the login screen to read.
            newIntent.putExtra("request", "ro");
            newIntent.putExtra("key_auto_scroll", autoScroll);
            newIntent.putExtra("key_auto_playbook", autoPlaybook);
            newIntent.putExtra("key_jump_state", jumpState);
            // The result returns to the activity under the requestCode given at construction.
            activity.startActivityForResult(newIntent, requestCode);
        }
    }
}
