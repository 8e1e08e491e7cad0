/*
 * Wraps the activity_settings layout, exposing its app bar, separator views, scroll view, toolbar
 * and three settings rows as typed final fields. The image-format and save-directory rows each
 * have a container, right arrow, title and value; the miui_not_working row has a container, arrow
 * and title but no value. Both inflate overloads end in bind, which looks up every child in
 * alphabetical order of id name and throws a NullPointerException naming the first absent one. The
 * result holds only references set once by the private constructor.
 */
package com.cyvelor.screenshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.screenshot.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Each field is final and non-null once bind returns, so callers can use them without null checks.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appbarLayout;

  /**
   * The separators are typed as plain View, so any view type carrying those ids satisfies bind.
   */
  @NonNull
  public final View appbarSep;

  @NonNull
  public final View imageFormatSep;

  /**
   * The row containers are looked up as RelativeLayout, so a row of another view type throws
   * ClassCastException during bind rather than returning null.
   */
  @NonNull
  public final RelativeLayout imageFormatSettings;

  @NonNull
  public final AppCompatImageView imageFormatSettingsRightArrow;

  @NonNull
  public final TextView imageFormatSettingsTitle;

  /**
   * Only the image-format and save-directory rows have a value TextView; the miui_not_working row
   * ends at its title.
   */
  @NonNull
  public final TextView imageFormatSettingsValue;

  @NonNull
  public final AppCompatImageView miuiNotWorkingRightArrow;

  @NonNull
  public final View miuiNotWorkingSep;

  @NonNull
  public final RelativeLayout miuiNotWorkingSettings;

  @NonNull
  public final TextView miuiNotWorkingTitle;

  /**
   * Holds the same object as rootView, under a public name.
   */
  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final View saveDirSep;

  @NonNull
  public final RelativeLayout saveDirSettings;

  @NonNull
  public final AppCompatImageView saveDirSettingsRightArrow;

  @NonNull
  public final TextView saveDirSettingsTitle;

  @NonNull
  public final TextView saveDirSettingsValue;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so the only way to get an instance is through bind, which has already confirmed every
   * argument is non-null.
   */
  private ActivitySettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appbarLayout, @NonNull View appbarSep, @NonNull View imageFormatSep,
      @NonNull RelativeLayout imageFormatSettings,
      @NonNull AppCompatImageView imageFormatSettingsRightArrow,
      @NonNull TextView imageFormatSettingsTitle, @NonNull TextView imageFormatSettingsValue,
      @NonNull AppCompatImageView miuiNotWorkingRightArrow, @NonNull View miuiNotWorkingSep,
      @NonNull RelativeLayout miuiNotWorkingSettings, @NonNull TextView miuiNotWorkingTitle,
      @NonNull ConstraintLayout parentLayout, @NonNull View saveDirSep,
      @NonNull RelativeLayout saveDirSettings,
      @NonNull AppCompatImageView saveDirSettingsRightArrow, @NonNull TextView saveDirSettingsTitle,
      @NonNull TextView saveDirSettingsValue, @NonNull ScrollView scrollView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbarLayout = appbarLayout;
    this.appbarSep = appbarSep;
    this.imageFormatSep = imageFormatSep;
    this.imageFormatSettings = imageFormatSettings;
    this.imageFormatSettingsRightArrow = imageFormatSettingsRightArrow;
    this.imageFormatSettingsTitle = imageFormatSettingsTitle;
    this.imageFormatSettingsValue = imageFormatSettingsValue;
    this.miuiNotWorkingRightArrow = miuiNotWorkingRightArrow;
    this.miuiNotWorkingSep = miuiNotWorkingSep;
    this.miuiNotWorkingSettings = miuiNotWorkingSettings;
    this.miuiNotWorkingTitle = miuiNotWorkingTitle;
    this.parentLayout = parentLayout;
    this.saveDirSep = saveDirSep;
    this.saveDirSettings = saveDirSettings;
    this.saveDirSettingsRightArrow = saveDirSettingsRightArrow;
    this.saveDirSettingsTitle = saveDirSettingsTitle;
    this.saveDirSettingsValue = saveDirSettingsValue;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is not attached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; the parent, when given, only shapes the root's layout params,
    // and attaching happens through addView below, which throws if attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is assigned before each search so that, after any break, it still names the view that was
    // not found.
    missingId: {
      // The order is alphabetical by id name, so if both appbar_layout and toolbar are absent, the
      // exception reports appbar_layout.
      id = R.id.appbar_layout;
      AppBarLayout appbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appbarLayout == null) {
        break missingId;
      }

      id = R.id.appbar_sep;
      View appbarSep = ViewBindings.findChildViewById(rootView, id);
      if (appbarSep == null) {
        break missingId;
      }

      id = R.id.image_format_sep;
      View imageFormatSep = ViewBindings.findChildViewById(rootView, id);
      if (imageFormatSep == null) {
        break missingId;
      }

      id = R.id.image_format_settings;
      RelativeLayout imageFormatSettings = ViewBindings.findChildViewById(rootView, id);
      if (imageFormatSettings == null) {
        break missingId;
      }

      id = R.id.image_format_settings_right_arrow;
      AppCompatImageView imageFormatSettingsRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageFormatSettingsRightArrow == null) {
        break missingId;
      }

      id = R.id.image_format_settings_title;
      TextView imageFormatSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (imageFormatSettingsTitle == null) {
        break missingId;
      }

      id = R.id.image_format_settings_value;
      TextView imageFormatSettingsValue = ViewBindings.findChildViewById(rootView, id);
      if (imageFormatSettingsValue == null) {
        break missingId;
      }

      id = R.id.miui_not_working_right_arrow;
      AppCompatImageView miuiNotWorkingRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (miuiNotWorkingRightArrow == null) {
        break missingId;
      }

      id = R.id.miui_not_working_sep;
      View miuiNotWorkingSep = ViewBindings.findChildViewById(rootView, id);
      if (miuiNotWorkingSep == null) {
        break missingId;
      }

      id = R.id.miui_not_working_settings;
      RelativeLayout miuiNotWorkingSettings = ViewBindings.findChildViewById(rootView, id);
      if (miuiNotWorkingSettings == null) {
        break missingId;
      }

      id = R.id.miui_not_working_title;
      TextView miuiNotWorkingTitle = ViewBindings.findChildViewById(rootView, id);
      if (miuiNotWorkingTitle == null) {
        break missingId;
      }

      // The root is cast rather than searched because findChildViewById looks only below the view
      // it is given; a root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout parentLayout = (ConstraintLayout) rootView;

      id = R.id.save_dir_sep;
      View saveDirSep = ViewBindings.findChildViewById(rootView, id);
      if (saveDirSep == null) {
        break missingId;
      }

      id = R.id.save_dir_settings;
      RelativeLayout saveDirSettings = ViewBindings.findChildViewById(rootView, id);
      if (saveDirSettings == null) {
        break missingId;
      }

      id = R.id.save_dir_settings_right_arrow;
      AppCompatImageView saveDirSettingsRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (saveDirSettingsRightArrow == null) {
        break missingId;
      }

      id = R.id.save_dir_settings_title;
      TextView saveDirSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (saveDirSettingsTitle == null) {
        break missingId;
      }

      id = R.id.save_dir_settings_value;
      TextView saveDirSettingsValue = ViewBindings.findChildViewById(rootView, id);
      if (saveDirSettingsValue == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView and parentLayout end up as the same view.
      return new ActivitySettingsBinding((ConstraintLayout) rootView, appbarLayout, appbarSep,
          imageFormatSep, imageFormatSettings, imageFormatSettingsRightArrow,
          imageFormatSettingsTitle, imageFormatSettingsValue, miuiNotWorkingRightArrow,
          miuiNotWorkingSep, miuiNotWorkingSettings, miuiNotWorkingTitle, parentLayout, saveDirSep,
          saveDirSettings, saveDirSettingsRightArrow, saveDirSettingsTitle, saveDirSettingsValue,
          scrollView, toolbar);
    }
    // For example, a missing scroll view leaves id at R.id.scroll_view, and the message ends in
    // the resource name for scroll_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
