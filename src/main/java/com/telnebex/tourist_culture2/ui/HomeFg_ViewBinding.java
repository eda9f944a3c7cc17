/*
 * Wires HomeFg's annotated fields to views found in the inflated layout. Each lookup throws if the
 * id is missing or has the wrong type. Debounced click listeners on the search and shop views
 * forward to HomeFg.onClick, and those two views are kept so unbind can detach their listeners.
 * unbind nulls every bound field and the target, and a second call throws IllegalStateException.
 */
package com.telnebex.tourist_culture2.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telnebex.tourist_culture2.R;
import com.youth.banner.Banner;

public class HomeFg_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private HomeFg target;

  /**
   * The btn_search view, kept only so unbind can clear its click listener.
   */
  private View view2131230772;

  /**
   * The tv_shop view, kept for the same reason.
   */
  private View view2131230965;

  @UiThread
  public HomeFg_ViewBinding(final HomeFg target, View source) {
    this.target = target;

    View view;
    target.tvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", EditText.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", RelativeLayout.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    target.recyclerNav = Utils.findRequiredViewAsType(source, R.id.recycler_nav, "field 'recyclerNav'", RecyclerView.class);
    target.recyclerOptimization = Utils.findRequiredViewAsType(source, R.id.recycler_optimization, "field 'recyclerOptimization'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_shop, "field 'tvShop' and method 'onClick'");
    target.tvShop = Utils.castView(view, R.id.tv_shop, "field 'tvShop'", TextView.class);
    view2131230965 = view;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it, so a
    // rapid double tap produces one onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.llBack = Utils.findRequiredViewAsType(source, R.id.ll_back, "field 'llBack'", LinearLayout.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'btnSearch' and method 'onClick'");
    target.btnSearch = Utils.castView(view, R.id.btn_search, "field 'btnSearch'", ImageView.class);
    view2131230772 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.banner2 = Utils.findRequiredViewAsType(source, R.id.banner2, "field 'banner2'", Banner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFg target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so any later unbind fails fast instead of running
    // the cleanup twice.
    this.target = null;

    target.tvSearch = null;
    target.titleBar = null;
    target.banner = null;
    target.recyclerNav = null;
    target.recyclerOptimization = null;
    target.tvShop = null;
    target.llBack = null;
    target.refresh = null;
    target.btnSearch = null;
    target.banner2 = null;

    // Clearing the listeners stops these views from holding the target through the anonymous
    // listeners that capture it.
    view2131230965.setOnClickListener(null);
    view2131230965 = null;
    view2131230772.setOnClickListener(null);
    view2131230772 = null;
  }
}
