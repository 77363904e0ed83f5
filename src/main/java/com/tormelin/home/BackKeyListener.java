/*
 * Forwards key callbacks to the owning Changdu. Back shows the shelf through onShelfReady, while
 * exit and a key-down with code 4 (KeyEvent.KEYCODE_BACK) finish the activity.
 */
package com.tormelin.home;

import android.view.KeyEvent;

class BackKeyListener implements com.tormelin.input.BackKeyCallback {
  final Changdu home;

  BackKeyListener(Changdu owner) {
    this.home = owner;
  }

  @Override
  public void onBack() {
    home.onShelfReady();
  }

  @Override
  public void onExit() {
    home.finish();
  }

  @Override
  public void onKeyDown(final int keyCode, final KeyEvent event) {
    switch (keyCode) {
      case 4:
        home.finish();
        break;
    }
  }
}
