/*
 * Gives typed access to the touch_icon layout: one image inside a RelativeLayout root. Both
 * inflate overloads hand the new view to bind, which requires the normal_icon child and otherwise
 * throws a NullPointerException naming it. The root doubles as touchIconParent.
 */
package com.cyvelor.screenshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.screenshot.R;

public final class TouchIconBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView normalIcon;

  @NonNull
  public final RelativeLayout touchIconParent;

  private TouchIconBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView normalIcon, @NonNull RelativeLayout touchIconParent) {
    this.rootView = rootView;
    this.normalIcon = normalIcon;
    this.touchIconParent = touchIconParent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TouchIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TouchIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters during inflation; the view joins it only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.touch_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TouchIconBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.normal_icon;
      AppCompatImageView normalIcon = ViewBindings.findChildViewById(rootView, id);
      if (normalIcon == null) {
        break missingId;
      }

      // touchIconParent and getRoot return the same view, so a root that is not a RelativeLayout
      // fails here with a ClassCastException.
      RelativeLayout touchIconParent = (RelativeLayout) rootView;

      return new TouchIconBinding((RelativeLayout) rootView, normalIcon, touchIconParent);
    }
    // This is reached only when normal_icon is absent, because id is set just once before the
    // block can break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
