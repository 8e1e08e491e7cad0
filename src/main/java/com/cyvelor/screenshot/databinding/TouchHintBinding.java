/*
 * Gives typed access to the touch_hint layout: a title, a don't-show text with a checkbox image,
 * and two more images, all under a ConstraintLayout root. Both inflate overloads pass the view to
 * bind, which requires all five child IDs. bind stops at the first ID that is absent and throws a
 * NullPointerException that names it by its resource name.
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

public final class TouchHintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView checkbox;

  @NonNull
  public final TextView dontshowText;

  @NonNull
  public final TextView hintTitle;

  @NonNull
  public final AppCompatImageView shot;

  @NonNull
  public final AppCompatImageView touch;

  private TouchHintBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView checkbox, @NonNull TextView dontshowText,
      @NonNull TextView hintTitle, @NonNull AppCompatImageView shot,
      @NonNull AppCompatImageView touch) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.dontshowText = dontshowText;
    this.hintTitle = hintTitle;
    this.shot = shot;
    this.touch = touch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TouchHintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TouchHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is built with parent's layout parameters but is added to parent only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.touch_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TouchHintBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order (checkbox, dontshow_text, hint_title, shot, touch), and id is
    // updated before each one. The error therefore names the first missing view in that order, and
    // no later view is checked once an earlier one is absent.
    missingId: {
      id = R.id.checkbox;
      AppCompatImageView checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.dontshow_text;
      TextView dontshowText = ViewBindings.findChildViewById(rootView, id);
      if (dontshowText == null) {
        break missingId;
      }

      id = R.id.hint_title;
      TextView hintTitle = ViewBindings.findChildViewById(rootView, id);
      if (hintTitle == null) {
        break missingId;
      }

      id = R.id.shot;
      AppCompatImageView shot = ViewBindings.findChildViewById(rootView, id);
      if (shot == null) {
        break missingId;
      }

      id = R.id.touch;
      AppCompatImageView touch = ViewBindings.findChildViewById(rootView, id);
      if (touch == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all five children are found, so a wrong
      // root type surfaces as a ClassCastException rather than as the missing-view error.
      return new TouchHintBinding((ConstraintLayout) rootView, checkbox, dontshowText, hintTitle,
          shot, touch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
