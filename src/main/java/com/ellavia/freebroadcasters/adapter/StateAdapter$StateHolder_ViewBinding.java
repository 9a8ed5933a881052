/*
 * Binds the four view fields of a StateAdapter holder to views found by id in the row, and clears
 * them again on unbind. The constructor fills the fields, and unbind nulls them and drops its
 * holder reference.
 */
package com.ellavia.freebroadcasters.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ellavia.freebroadcasters.R;

import butterknife.internal.Utils;

public class StateAdapter$StateHolder_ViewBinding implements Unbinder {
  private StateAdapter.StateHolder target;

  /**
   * Each lookup throws if the id is missing or the view has another type, and the quoted field
   * name goes into that error.
   */
  public StateAdapter$StateHolder_ViewBinding(StateAdapter.StateHolder target, View source) {
    this.target = target;

    target.stateName = Utils.findRequiredViewAsType(source, R.id.tv_state_name, "field 'stateName'", TextView.class);
    target.imageState = Utils.findRequiredViewAsType(source, R.id.img_state, "field 'imageState'", ImageView.class);
    target.layoutRoot = Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'layoutRoot'", RelativeLayout.class);
    target.mAdLayout = Utils.findRequiredViewAsType(source, R.id.layout_statead, "field 'mAdLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    StateAdapter.StateHolder target = this.target;
    // A second call fails here, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stateName = null;
    target.imageState = null;
    target.layoutRoot = null;
    target.mAdLayout = null;
  }
}
