/*
 * Binds the five ButterKnife-annotated views of a RadiosByCityHolder by id from the holder's item
 * view, and nulls them again on unbind. The constructor does all the lookups at once. unbind may
 * run only once per binding.
 */
package com.ellavia.freebroadcasters.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ellavia.freebroadcasters.R;

import butterknife.internal.Utils;

public class RadiosByCityAdapter$RadiosByCityHolder_ViewBinding implements Unbinder {
  private RadiosByCityAdapter.RadiosByCityHolder target;

  /**
   * @param target Target view for binding.
   * @param source Source on which the binding rules will be executed.
   */
  public RadiosByCityAdapter$RadiosByCityHolder_ViewBinding(
      RadiosByCityAdapter.RadiosByCityHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or has the wrong type, and
    // the quoted field name goes into that error, so a layout without one of these five ids fails
    // while the holder is built.
    target.cityName = Utils.findRequiredViewAsType(source, R.id.tv_city_name, "field 'cityName'", TextView.class);
    target.cityImage = Utils.findRequiredViewAsType(source, R.id.city_img, "field 'cityImage'", ImageView.class);
    target.tarjeta_radio = Utils.findRequiredViewAsType(source, R.id.tarjeta_radio, "field 'tarjeta_radio'", RelativeLayout.class);
    target.tabCountryName = Utils.findRequiredViewAsType(source, R.id.tabCountryName, "field 'tabCountryName'", TextView.class);
    target.tabCityName = Utils.findRequiredViewAsType(source, R.id.tabCityName, "field 'tabCityName'", TextView.class);
  }

  @Override
  public void unbind() {
    RadiosByCityAdapter.RadiosByCityHolder target = this.target;
    // The first unbind nulls target, so a second call reaches this check and throws instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cityName = null;
    target.cityImage = null;
    target.tarjeta_radio = null;
    target.tabCountryName = null;
    target.tabCityName = null;
  }
}
