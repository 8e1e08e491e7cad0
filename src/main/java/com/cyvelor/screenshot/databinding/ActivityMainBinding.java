/*
 * Wraps the activity_main layout, exposing its ad container, app bar, toolbar and title, scroll
 * view, switch text, and two buttons that each have an icon and a label, plus the root
 * ConstraintLayout, as typed final fields. The inflate overloads inflate the layout and hand the
 * root to bind. bind looks up each child in a fixed order and either returns a fully populated
 * binding or throws a NullPointerException naming the first id it could not find. Once built, the
 * object only hands out the same view references.
 */
package com.cyvelor.screenshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.screenshot.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up with a LinearLayout target type, so a view of another type under adContainer throws
   * ClassCastException during bind.
   */
  @NonNull
  public final LinearLayout adContainer;

  @NonNull
  public final AppBarLayout appbarLayout;

  @NonNull
  public final AppCompatImageView icImagesButton;

  @NonNull
  public final AppCompatImageView icSettingsButton;

  /**
   * imagesButton and settingsButton are typed as plain View, so any view type carrying those ids
   * satisfies bind; their icons and labels are bound separately.
   */
  @NonNull
  public final View imagesButton;

  /**
   * Holds the same object as rootView, exposed under a public name.
   */
  @NonNull
  public final ConstraintLayout mainLayoutContent;

  @NonNull
  public final NestedScrollView mainScroll;

  @NonNull
  public final TextView mainSwitch;

  @NonNull
  public final View settingsButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvImagesButton;

  @NonNull
  public final TextView tvSettingsButton;

  /**
   * Reached only from bind, after every lookup has returned non-null.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout adContainer,
      @NonNull AppBarLayout appbarLayout, @NonNull AppCompatImageView icImagesButton,
      @NonNull AppCompatImageView icSettingsButton, @NonNull View imagesButton,
      @NonNull ConstraintLayout mainLayoutContent, @NonNull NestedScrollView mainScroll,
      @NonNull TextView mainSwitch, @NonNull View settingsButton, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle, @NonNull TextView tvImagesButton,
      @NonNull TextView tvSettingsButton) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.appbarLayout = appbarLayout;
    this.icImagesButton = icImagesButton;
    this.icSettingsButton = icSettingsButton;
    this.imagesButton = imagesButton;
    this.mainLayoutContent = mainLayoutContent;
    this.mainScroll = mainScroll;
    this.mainSwitch = mainSwitch;
    this.settingsButton = settingsButton;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvImagesButton = tvImagesButton;
    this.tvSettingsButton = tvSettingsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent for layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater never attaches; the parent only supplies
    // layout params, and addView below does the attaching, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in alphabetical order of id name, and id is set before each search, so with
    // several views absent the exception names the alphabetically earliest one, such as
    // adContainer over toolbar.
    missingId: {
      id = R.id.adContainer;
      LinearLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.appbar_layout;
      AppBarLayout appbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appbarLayout == null) {
        break missingId;
      }

      id = R.id.ic_images_button;
      AppCompatImageView icImagesButton = ViewBindings.findChildViewById(rootView, id);
      if (icImagesButton == null) {
        break missingId;
      }

      id = R.id.ic_settings_button;
      AppCompatImageView icSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (icSettingsButton == null) {
        break missingId;
      }

      id = R.id.images_button;
      View imagesButton = ViewBindings.findChildViewById(rootView, id);
      if (imagesButton == null) {
        break missingId;
      }

      // The root is not searched because findChildViewById skips the view passed to it; the cast
      // throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout mainLayoutContent = (ConstraintLayout) rootView;

      id = R.id.main_scroll;
      NestedScrollView mainScroll = ViewBindings.findChildViewById(rootView, id);
      if (mainScroll == null) {
        break missingId;
      }

      id = R.id.main_switch;
      TextView mainSwitch = ViewBindings.findChildViewById(rootView, id);
      if (mainSwitch == null) {
        break missingId;
      }

      id = R.id.settings_button;
      View settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.tv_images_button;
      TextView tvImagesButton = ViewBindings.findChildViewById(rootView, id);
      if (tvImagesButton == null) {
        break missingId;
      }

      id = R.id.tv_settings_button;
      TextView tvSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsButton == null) {
        break missingId;
      }

      // The root is cast a second time for rootView, so rootView and mainLayoutContent refer to
      // the same view.
      return new ActivityMainBinding((ConstraintLayout) rootView, adContainer, appbarLayout,
          icImagesButton, icSettingsButton, imagesButton, mainLayoutContent, mainScroll, mainSwitch,
          settingsButton, toolbar, toolbarTitle, tvImagesButton, tvSettingsButton);
    }
    // Reached only through a break, when id holds the id of the view that was not found;
    // getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
