/*
 * Extends ShadowHostedActivity so that a group, itself an activity, keeps that shadow's parent and
 * finish handling, while its current child comes from the group's local activity manager.
 */
package com.tormelin;
import android.app.Activity;
import android.app.ActivityGroup;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
/** Host shadow: a group's current child is the one its LocalActivityManager resumed, as on a device. */
@Implements(ActivityGroup.class)
public class ShadowHostGroup extends ShadowHostedActivity {
  @RealObject ActivityGroup group;
  @Implementation
  protected Activity getCurrentActivity() {
    return group.getLocalActivityManager().getCurrentActivity();
  }
}
