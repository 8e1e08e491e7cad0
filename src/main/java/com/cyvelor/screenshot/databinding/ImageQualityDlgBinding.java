/*
 * Wraps the image_quality_dlg layout, exposing a format spinner, a quality spinner, a title for
 * each and the root ConstraintLayout as typed final fields. The inflate overloads inflate the
 * layout and pass its root to bind. bind looks up each child in a fixed order and either returns
 * the binding or throws a NullPointerException naming the first id it could not find.
 */
package com.cyvelor.screenshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyvelor.common.widget.MaterialSpinner;
import com.cyvelor.screenshot.R;

public final class ImageQualityDlgBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as MaterialSpinner from com.cyvelor.common.widget, so a view of another type under
   * format_spinner throws ClassCastException during bind.
   */
  @NonNull
  public final MaterialSpinner formatSpinner;

  @NonNull
  public final TextView formatTitle;

  @NonNull
  public final MaterialSpinner qualitySpinner;

  @NonNull
  public final TextView qualityTitle;

  /**
   * Called only from bind after all four lookups succeed, so every field is non-null.
   */
  private ImageQualityDlgBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialSpinner formatSpinner, @NonNull TextView formatTitle,
      @NonNull MaterialSpinner qualitySpinner, @NonNull TextView qualityTitle) {
    this.rootView = rootView;
    this.formatSpinner = formatSpinner;
    this.formatTitle = formatTitle;
    this.qualitySpinner = qualitySpinner;
    this.qualityTitle = qualityTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageQualityDlgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageQualityDlgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; the parent only supplies layout params, and a true
    // attachToParent with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.image_quality_dlg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageQualityDlgBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in the order format_spinner, format_title, quality_spinner, quality_title, and
    // id is set before each, so after a break it holds the first id that was absent.
    missingId: {
      id = R.id.format_spinner;
      MaterialSpinner formatSpinner = ViewBindings.findChildViewById(rootView, id);
      if (formatSpinner == null) {
        break missingId;
      }

      id = R.id.format_title;
      TextView formatTitle = ViewBindings.findChildViewById(rootView, id);
      if (formatTitle == null) {
        break missingId;
      }

      id = R.id.quality_spinner;
      MaterialSpinner qualitySpinner = ViewBindings.findChildViewById(rootView, id);
      if (qualitySpinner == null) {
        break missingId;
      }

      id = R.id.quality_title;
      TextView qualityTitle = ViewBindings.findChildViewById(rootView, id);
      if (qualityTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, so a root of another type throws
      // ClassCastException even when all four children exist.
      return new ImageQualityDlgBinding((ConstraintLayout) rootView, formatSpinner, formatTitle,
          qualitySpinner, qualityTitle);
    }
    // For example, if only quality_title is missing, the first three lookups pass and the message
    // names quality_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
