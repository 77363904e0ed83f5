package com.tormelin;
import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {
  @RealObject Activity real;
  @Implementation
  protected Activity getParent() {
    Activity p = super.getParent();
    return p != null ? p : ReflectionHelpers.getField(real, "mParent");
  }
}
