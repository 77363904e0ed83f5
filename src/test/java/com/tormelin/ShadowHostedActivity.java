/*
 * getParent prefers Robolectric's own answer and falls back to the framework's mParent field, read
 * by reflection. finish runs the normal finish first and then reports to that parent through
 * finishFromChild.
 */
package com.tormelin;
import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
/** Host shadow: a hosted child sees its parent, and its finish goes to the parent as on a device. */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {
  @RealObject Activity real;
  @Implementation
  protected Activity getParent() {
    Activity p = super.getParent();
    return p != null ? p : ReflectionHelpers.getField(real, "mParent");
  }
  @Implementation
  protected void finish() {
    super.finish();
    // A top-level activity has no mParent, so its finish ends here.
    Activity p = ReflectionHelpers.getField(real, "mParent");
    if (p != null) {
      p.finishFromChild(real);
    }
  }
}
