/*
 * Binds the six views of a radio row into a RadioHolder's fields when ButterKnife.bind runs in the
 * holder's constructor, and sets them back to null on unbind.
 */
package com.ellavia.freebroadcasters.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellavia.freebroadcasters.R;
import com.like.LikeButton;

/**
 * The name is the holder's binary class name plus _ViewBinding, which is how ButterKnife.bind
 * finds this class by reflection.
 */
public class RadioAdapter$RadioHolder_ViewBinding implements Unbinder {
  private RadioAdapter.RadioHolder target;

  public RadioAdapter$RadioHolder_ViewBinding(RadioAdapter.RadioHolder target, View source) {
    this.target = target;

    // Each lookup throws if item_radio lacks the id or the view has another type, so a layout
    // change must keep these ids and types.
    target.layoutRoot = Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'layoutRoot'", RelativeLayout.class);
    target.imgRadio = Utils.findRequiredViewAsType(source, R.id.img_radio, "field 'imgRadio'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_radio_name, "field 'tvName'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_radio_desc, "field 'tvDescription'", TextView.class);
    target.btnFavourite = Utils.findRequiredViewAsType(source, R.id.btn_favourite, "field 'btnFavourite'", LikeButton.class);
    target.mAdLayout = Utils.findRequiredViewAsType(source, R.id.layout_radioad, "field 'mAdLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RadioAdapter.RadioHolder target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutRoot = null;
    target.imgRadio = null;
    target.tvName = null;
    target.tvDescription = null;
    target.btnFavourite = null;
    target.mAdLayout = null;
  }
}
