/*
 * Binds the splash screen's progress indicator and background layout into the activity's fields,
 * and clears both again on unbind.
 */
package com.ellavia.freebroadcasters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wang.avi.AVLoadingIndicatorView;

/**
 * Fills the splash's bound view fields and clears them again on unbind.
 */
public class XRadioSplashActivity_ViewBinding implements Unbinder {
  private XRadioSplashActivity target;

  public XRadioSplashActivity_ViewBinding(XRadioSplashActivity target, View source) {
    this.target = target;

    // A missing id, or a view of another type, makes the lookup throw while the splash view is
    // bound.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", AVLoadingIndicatorView.class);
    target.mLayoutBg = Utils.findRequiredViewAsType(source, R.id.layout_bg, "field 'mLayoutBg'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    XRadioSplashActivity target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mLayoutBg = null;
  }
}
