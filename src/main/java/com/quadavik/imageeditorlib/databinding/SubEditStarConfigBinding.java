/*
 * Binds the star configuration sub-panel layout to typed view references: two BubbleSeekBar
 * sliders with their titles, a close button and a separator. The inflate overloads inflate
 * sub_edit_star_config and pass its root to bind. bind resolves each child by ID and either builds
 * the binding or throws and names the first ID it could not find.
 */
package com.quadavik.imageeditorlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.common.seekbar.BubbleSeekBar;
import com.quadavik.imageeditorlib.R;

public final class SubEditStarConfigBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BubbleSeekBar anglesCountSlider;

  @NonNull
  public final TextView anglesCountTitle;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final BubbleSeekBar innderRadiusSlider;

  @NonNull
  public final TextView innderRadiusTitle;

  @NonNull
  public final ImageView middleSeparator;

  /**
   * Private, so instances exist only after bind has found all six children.
   */
  private SubEditStarConfigBinding(@NonNull ConstraintLayout rootView,
      @NonNull BubbleSeekBar anglesCountSlider, @NonNull TextView anglesCountTitle,
      @NonNull ImageView closeButton, @NonNull BubbleSeekBar innderRadiusSlider,
      @NonNull TextView innderRadiusTitle, @NonNull ImageView middleSeparator) {
    this.rootView = rootView;
    this.anglesCountSlider = anglesCountSlider;
    this.anglesCountTitle = anglesCountTitle;
    this.closeButton = closeButton;
    this.innderRadiusSlider = innderRadiusSlider;
    this.innderRadiusTitle = innderRadiusTitle;
    this.middleSeparator = middleSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubEditStarConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubEditStarConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only so it can generate LayoutParams, and attachment is
    // deferred so that the returned view is the layout root that bind expects.
    View root = inflater.inflate(R.layout.sub_edit_star_config, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubEditStarConfigBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // Because id is set before each lookup, a break exits with id naming the view that was not
    // found. For example, a missing close_button leaves id at R.id.close_button even though both
    // angles_count views were found.
    missingId: {
      id = R.id.angles_count_slider;
      BubbleSeekBar anglesCountSlider = ViewBindings.findChildViewById(rootView, id);
      if (anglesCountSlider == null) {
        break missingId;
      }

      id = R.id.angles_count_title;
      TextView anglesCountTitle = ViewBindings.findChildViewById(rootView, id);
      if (anglesCountTitle == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.innder_radius_slider;
      BubbleSeekBar innderRadiusSlider = ViewBindings.findChildViewById(rootView, id);
      if (innderRadiusSlider == null) {
        break missingId;
      }

      id = R.id.innder_radius_title;
      TextView innderRadiusTitle = ViewBindings.findChildViewById(rootView, id);
      if (innderRadiusTitle == null) {
        break missingId;
      }

      id = R.id.middle_separator;
      ImageView middleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (middleSeparator == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws a ClassCastException after all
      // lookups have succeeded.
      return new SubEditStarConfigBinding((ConstraintLayout) rootView, anglesCountSlider,
          anglesCountTitle, closeButton, innderRadiusSlider, innderRadiusTitle, middleSeparator);
    }
    // getResourceName turns the numeric ID back into its package:id/name form so the exception
    // message shows which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
