/*
 * Generated ButterKnife binding: the constructor fills mLayoutBg from layout_bg and fails if that
 * view is missing. unbind nulls both the field and the target, so a second unbind throws
 * IllegalStateException.
 */
package com.ellavia.freebroadcasters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class XRadioFragmentActivity_ViewBinding implements Unbinder {
  private XRadioFragmentActivity target;

  public XRadioFragmentActivity_ViewBinding(XRadioFragmentActivity target, View source) {
    this.target = target;

    target.mLayoutBg = Utils.findRequiredViewAsType(source, R.id.layout_bg, "field 'mLayoutBg'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    XRadioFragmentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutBg = null;
  }
}
