/*
 * Fills a CountryHolder's four view fields from its row view by id, failing through ButterKnife
 * when a view is missing or has another type, and clears them again on unbind.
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

public class CountryAdapter$CountryHolder_ViewBinding implements Unbinder {
  private CountryAdapter.CountryHolder holder;

  /**
   * Each lookup passes a field description that ButterKnife uses in its error message if the view
   * is absent.
   */
  public CountryAdapter$CountryHolder_ViewBinding(CountryAdapter.CountryHolder holder, View view) {
    this.holder = holder;

    holder.countryName = Utils.findRequiredViewAsType(view, R.id.tv_country_name, "field 'countryName'",TextView.class);
    holder.imageCountry = Utils.findRequiredViewAsType(view, R.id.img_country, "field 'imageCountry'",ImageView.class);
    holder.layoutRoot = Utils.findRequiredViewAsType(view, R.id.layout_root, "field 'layoutRoot'",RelativeLayout.class);
    holder.mAdLayout = Utils.findRequiredViewAsType(view, R.id.layout_countryad, "field 'mAdLayout'",LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The holder reference doubles as the bound flag: a second unbind finds it null and throws
    // instead of clearing twice.
    CountryAdapter.CountryHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.countryName = null;
    holder.imageCountry = null;
    holder.layoutRoot = null;
    holder.mAdLayout = null;
  }
}
