package com.tormelin;
import android.app.Activity;
import android.app.ActivityGroup;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
/** Host shadow: a group's current child is the one its LocalActivityManager resumed, as on a device. */
@Implements(ActivityGroup.class)
public class ShadowHostGroup extends ShadowActivityGroup {
  @RealObject ActivityGroup real;
  @Implementation
  protected Activity getCurrentActivity() {
    return real.getLocalActivityManager().getCurrentActivity();
  }
}
