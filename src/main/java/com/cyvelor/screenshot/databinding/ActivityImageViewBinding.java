/*
 * Wraps the activity_image_view layout so callers reach its app bar, toolbar, two RecyclerViews,
 * empty-state TextView and root ConstraintLayout as typed fields instead of repeated id lookups.
 * Both inflate overloads end in bind, which resolves each child by id in a fixed order and either
 * builds the binding or throws naming the first absent id. The private constructor sets each
 * reference once, so getRoot and the fields return the same views for the object's whole life.
 */
package com.cyvelor.screenshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.screenshot.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ActivityImageViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appbarLayout;

  @NonNull
  public final RecyclerView bottomButtonsList;

  @NonNull
  public final RecyclerView imagesGird;

  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvNoImages;

  /**
   * Only bind calls this, and only after every looked-up argument has passed its null check, so
   * each public field is non-null.
   */
  private ActivityImageViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appbarLayout, @NonNull RecyclerView bottomButtonsList,
      @NonNull RecyclerView imagesGird, @NonNull ConstraintLayout parentLayout,
      @NonNull Toolbar toolbar, @NonNull TextView tvNoImages) {
    this.rootView = rootView;
    this.appbarLayout = appbarLayout;
    this.bottomButtonsList = bottomButtonsList;
    this.imagesGird = imagesGird;
    this.parentLayout = parentLayout;
    this.toolbar = toolbar;
    this.tvNoImages = tvNoImages;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so it can build matching layout params; attaching
    // is done separately below, and with attachToParent true a null parent makes addView throw.
    View root = inflater.inflate(R.layout.activity_image_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImageViewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each lookup stores its id in id before searching, so when a break leaves the block, id still
    // holds the id of the view that was not found.
    missingId: {
      id = R.id.appbar_layout;
      AppBarLayout appbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appbarLayout == null) {
        break missingId;
      }

      id = R.id.bottom_buttons_list;
      RecyclerView bottomButtonsList = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtonsList == null) {
        break missingId;
      }

      id = R.id.images_gird;
      RecyclerView imagesGird = ViewBindings.findChildViewById(rootView, id);
      if (imagesGird == null) {
        break missingId;
      }

      // parentLayout is the root itself, and findChildViewById skips the view it is given, so the
      // root is cast rather than searched; a root of another type fails here with
      // ClassCastException.
      ConstraintLayout parentLayout = (ConstraintLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_no_images;
      TextView tvNoImages = ViewBindings.findChildViewById(rootView, id);
      if (tvNoImages == null) {
        break missingId;
      }

      return new ActivityImageViewBinding((ConstraintLayout) rootView, appbarLayout,
          bottomButtonsList, imagesGird, parentLayout, toolbar, tvNoImages);
    }
    // For example, a layout without the toolbar leaves id at R.id.toolbar, and getResourceName
    // yields a name of the form package:id/toolbar for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
