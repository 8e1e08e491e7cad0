/*
 * Wraps the row_bottom_button layout, one icon and title pair on a ConstraintLayout root, as typed
 * final fields. The inflate overloads inflate it, optionally attaching it to a parent, and hand
 * the root to bind, which finds the icon and then the title, throwing a NullPointerException that
 * names whichever is missing first.
 */
package com.cyvelor.screenshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.screenshot.R;

public final class RowBottomButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView galleryButtonIcon;

  @NonNull
  public final TextView galleryButtonTitle;

  /**
   * Reached only from bind after both lookups return non-null.
   */
  private RowBottomButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView galleryButtonIcon, @NonNull TextView galleryButtonTitle) {
    this.rootView = rootView;
    this.galleryButtonIcon = galleryButtonIcon;
    this.galleryButtonTitle = galleryButtonTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowBottomButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the row detached and without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowBottomButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build matching layout params while attachToRoot stays
    // false; attaching happens only through addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.row_bottom_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowBottomButtonBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is set before each lookup, so a break leaves it naming the view that was not found.
    missingId: {
      // The icon is searched first, so if both views are absent the message names
      // gallery_button_icon.
      id = R.id.gallery_button_icon;
      AppCompatImageView galleryButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (galleryButtonIcon == null) {
        break missingId;
      }

      id = R.id.gallery_button_title;
      TextView galleryButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (galleryButtonTitle == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new RowBottomButtonBinding((ConstraintLayout) rootView, galleryButtonIcon,
          galleryButtonTitle);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
