/*
 * Binds the permission screen's views through Butter Knife. The constructor fills the info text
 * field and points all three click targets at the target's onClick; unbind undoes this, and it may
 * run only once.
 */
package com.ellavia.freebroadcasters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Fills the permission screen's text field and sends the clicks of its three targets to onClick.
 */
public class XRadioGrantActivity_ViewBinding implements Unbinder {
  private XRadioGrantActivity target;
  private View viewAllow;
  private View viewPolicy;
  private View viewTos;

  /**
   * findRequiredView throws when the layout lacks an id, and its error names the field or method
   * from the description string.
   */
  public XRadioGrantActivity_ViewBinding(final XRadioGrantActivity target, View source) {
    this.target = target;

    target.mTvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'mTvInfo'", TextView.class);
    viewAllow = Utils.findRequiredView(source, R.id.btn_allow, "method 'onClick'");
    viewPolicy = Utils.findRequiredView(source, R.id.tv_policy, "method 'onClick'");
    viewTos = Utils.findRequiredView(source, R.id.tv_tos, "method 'onClick'");
    // One listener instance is shared, so onClick must tell the three targets apart by the view it
    // receives.
    View.OnClickListener listener = target::onClick;
    viewAllow.setOnClickListener(listener);
    viewPolicy.setOnClickListener(listener);
    viewTos.setOnClickListener(listener);
  }

  @Override
  public void unbind() {
    XRadioGrantActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvInfo = null;
    // Clearing the listeners drops the views' references to the activity, so the views no longer
    // hold it.
    viewAllow.setOnClickListener(null);
    viewAllow = null;
    viewPolicy.setOnClickListener(null);
    viewPolicy = null;
    viewTos.setOnClickListener(null);
    viewTos = null;
  }
}
