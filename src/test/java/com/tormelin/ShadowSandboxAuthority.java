/*
 * Shadows a framework class outside the public SDK, looked up by name. Its check always answers
 * false, so no intent is handled as an SDK sandbox activity.
 */
package com.tormelin;
import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSandboxAuthority {
  @Implementation
  protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) { return false; }
}
